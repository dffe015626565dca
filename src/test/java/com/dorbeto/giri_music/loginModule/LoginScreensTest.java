/*
 * The tests drive each screen only through its views. Outcomes are read from the activity's result
 * code and intent, the default BookmarkManager store, the server's user records, dialogs and
 * snackbars. A screen opened for a result is answered with receiveResult, so the second activity
 * never runs, and a result intent is handed back by hand where a test needs one. State that
 * outlives a test is reset in setUp: the static AppUtils.progressDialog, the process-wide snackbar
 * manager and the server. The login and signIn helpers build a new screen on each call, so one
 * test can make several attempts in a row.
 */
package com.dorbeto.giri_music.loginModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dorbeto.giri_music.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.TestSupport;
import com.google.android.material.textfield.TextInputLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BookmarkManager;

/**
 * The jobs of the login, sign-up, login-help, change-password and publisher screens, against the
 * backend stand-in (a copy of its data) and the sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    private BackendServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AppUtils.progressDialog is static and survives from one test to the next. Clearing it
        // here makes the later assertNull checks reflect only what the current test did.
        AppUtils.progressDialog = null;
        letSnackbarsGo();
        // A BindException is retried once a second, and the 121st failure is rethrown. This comes
        // on top of the three-minute wait inside startServer itself.
        for (int i = 0; server == null; i++) {
            try {
                server = TestSupport.startServer();
            } catch (java.net.BindException e) { // another build's tests hold the port for a while
                if (i == 120) throw e;
                Thread.sleep(1000);
            }
        }
    }

    @After
    public void tearDown() {
        // server is still null when setUp gave up, so there is nothing to stop.
        if (server != null) server.stop();
    }

    @Test
    public void emailLoginSavesUserAndAlbumsAndReturnsMessage() {
        // The helper has already tapped login, so the request is running when the call returns.
        // isFinishing marks the point where its reply has been handled.
        LoginActivity a = login("asha@example.com", "asha12345");
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Welcome, Asha!", shadowOf(a).getResultIntent().getStringExtra(AppConstants.ExtraKeys.EXTRA_MESSAGE));
        BookmarkManager store = new BookmarkManager(app);
        assertTrue(store.isLoggedIn());
        assertEquals("1001", store.getSavedUserInfo().getUserId());
        // Finding "Temple Bells" shows that the login stores the user's albums together with the
        // user.
        assertNotNull(store.getAlbumInfo("Temple Bells", false));
    }

    @Test
    public void loginRulesRefusalsAndNoNetwork() {
        // Both values fail the screen's own checks, so an error shows under each field. No
        // progress dialog appears, because the check stops the login before it.
        LoginActivity a = login("asha@", "short");
        assertEquals(a.getString(R.string.errorCode_Email), error(a, R.id.text_input_layout_email));
        assertEquals(a.getString(R.string.errorCode_Password), error(a, R.id.text_input_layout_password));
        assertNull(AppUtils.progressDialog);

        // The server's refusal text reaches the user word for word as a snackbar.
        assertSnackbar(login("asha@example.com", "wrong1234"), "The password is wrong.");
        assertSnackbar(login("zed@example.com", "zed123456"), "No account is registered for zed@example.com.");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection. network is kept so the connection
        // can be restored further down.
        shadowOf(cm).setActiveNetworkInfo(null);
        a = login("asha@example.com", "asha12345");
        assertSnackbar(a, a.getString(R.string.toast_event_list_no_interNet_connection));
        assertNull(AppUtils.progressDialog);
        shadowOf(cm).setActiveNetworkInfo(network);
        // The screen still holds the typed email and password. With the network back, a second tap
        // on the same screen logs in.
        a.findViewById(R.id.btn_login).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void googleSignInLogsInTheAccountAndCancelChangesNothing() {
        // The picker for the google_button is opened with request code 100. signIn answers it with
        // "authAccount" and "displayName" extras, and the display name "Gita Shah" comes out with
        // "Shah" as the last name.
        LoginActivity a = signIn(R.id.google_button, 100, "gita@example.com", "Gita Shah");
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        BookmarkManager store = new BookmarkManager(app);
        assertEquals("gita@example.com", store.getSavedUserInfo().getEmail());
        assertEquals("Shah", store.getSavedUserInfo().getLastName());
        // Signing in this way also creates the account on the server.
        assertNotNull(server.userByEmail("gita@example.com"));

        // A null email makes signIn answer RESULT_CANCELED with no data. The screen stays open,
        // shows no progress dialog and keeps the user saved before.
        a = signIn(R.id.google_button, 100, null, null);
        assertFalse(a.isFinishing());
        assertNull(AppUtils.progressDialog);
        assertEquals("gita@example.com", store.getSavedUserInfo().getEmail());
    }

    @Test
    public void facebookSignInLogsInAndCancelChangesNothing() {
        // The login_button picker uses request code 64206. It is cancelled first, while no user is
        // saved yet, and afterwards nothing is saved.
        LoginActivity a = signIn(R.id.login_button, 64206, null, null);
        assertFalse(a.isFinishing());
        assertNull(AppUtils.progressDialog);
        assertNull(new BookmarkManager(app).getSavedUserInfo());

        a = signIn(R.id.login_button, 64206, "farah@example.com", "Farah Ali");
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The status of the saved user holds the provider string of the sign-in used.
        assertEquals("facebook.com", new BookmarkManager(app).getSavedUserInfo().getStatus());
    }

    @Test
    public void facebookWithAGoogleEmailOffersGoogle() {
        // kiran is first registered through the request-100 sign-in. The same email through the
        // request-64206 sign-in then brings up a dialog instead of logging in, and its positive
        // button opens the request-100 picker.
        LoginActivity a = signIn(R.id.google_button, 100, "kiran@example.com", "Kiran Pal");
        waitFor(a::isFinishing);
        a = signIn(R.id.login_button, 64206, "kiran@example.com", "Kiran Pal");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.txt_facebook_already_login_error), text(d, R.id.download_dialog_msg));
        d.findViewById(R.id.btn_positive).performClick();
        assertEquals(100, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void switchAccountWipesOldUserAndCancelKeepsIt() {
        LoginActivity a = login("asha@example.com", "asha12345");
        waitFor(a::isFinishing);
        BookmarkManager store = new BookmarkManager(app);

        // A second email while a user is logged in brings up a warning dialog first. Its negative
        // button keeps user 1001 and that user's albums.
        a = login("ravi@example.com", "ravi12345");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertEquals("1001", store.getSavedUserInfo().getUserId());
        assertNotNull(store.getAlbumInfo("Temple Bells", false));

        // Tapping login again on the same screen shows the same warning. This time the positive
        // button is pressed, so the old user is replaced by 1002.
        a.findViewById(R.id.btn_login).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.txt_warning_message), text(d, R.id.download_dialog_msg));
        d.findViewById(R.id.btn_positive).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("1002", store.getSavedUserInfo().getUserId());
        assertTrue(store.isLoggedIn());
        // The old user's album does not survive the switch.
        assertNull(store.getAlbumInfo("Temple Bells", false));
    }

    @Test
    public void switchFromAGoogleAccountToAnEmailLoginSendsTheEmailProvider() {
        LoginActivity a = signIn(R.id.google_button, 100, "gita@example.com", "Gita Shah");
        waitFor(a::isFinishing);
        a = login("asha@example.com", "asha12345");
        // Accepting the switch saves DEFAULT_PROVIDER as the status, not the provider of the
        // earlier Google sign-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitFor(a::isFinishing);
        BookmarkManager store = new BookmarkManager(app);
        assertEquals("1001", store.getSavedUserInfo().getUserId());
        assertEquals(AppConstants.Social.DEFAULT_PROVIDER, store.getSavedUserInfo().getStatus());
    }

    @Test
    public void signUpStoresTheUserWhoCanThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        login.findViewById(R.id.link_signup).performClick();
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // 444 is the request code for sign-up. SignUpActivity is built from the exact intent that
        // was started, so it gets any extras the login screen passed along.
        assertEquals(444, started.requestCode);
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class, started.intent).setup().get();
        Button signUp = s.findViewById(R.id.btn_signup);
        CheckBox terms = s.findViewById(R.id.checkBox_Agree_TermsConditions);
        // Whether the sign-up button is enabled follows the terms checkbox in both directions,
        // starting from disabled.
        assertFalse(signUp.isEnabled());
        terms.setChecked(true);
        assertTrue(signUp.isEnabled());
        terms.setChecked(false);
        assertFalse(signUp.isEnabled());
        terms.setChecked(true);

        // A valid form opens a confirmation dialog that shows the entered values. Only its
        // positive button sends the sign-up.
        fillSignUp(s, "Nila", "Menon", "nila@example.com", "nila12345", "nila12345");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("First name: Nila", text(d, R.id.textViewFirstName));
        d.findViewById(R.id.btn_positive).performClick();
        waitFor(s::isFinishing);
        // The result intent of the sign-up is delivered to the login screen as if that screen had
        // returned. This puts up the snackbar about the new account.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertSnackbar(login, "Your account nila@example.com is ready. You can sign in now.");

        // The new account is now stored in the server's data copy, so it can log in at once.
        LoginActivity again = login("nila@example.com", "nila12345");
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void signUpRulesAndRegisteredEmail() throws Exception {
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class, new Intent(app, SignUpActivity.class)).setup().get();
        ((CheckBox) s.findViewById(R.id.checkBox_Agree_TermsConditions)).setChecked(true);
        // Each bad field gets its own error. A digit in a name gives errorCodeNumber, as "R2d2"
        // here and "Rao7" below show, an empty last name gives errorCode_LastName, and a
        // confirmation that differs gives errorCode_match_password.
        fillSignUp(s, "R2d2", "", "nila@", "short", "other");
        assertEquals(s.getString(R.string.errorCode_Email), error(s, R.id.textInputLayoutEmail));
        assertEquals(s.getString(R.string.errorCode_Password), error(s, R.id.textInputLayoutPassword));
        assertEquals(s.getString(R.string.errorCodeNumber), error(s, R.id.textInputLayoutFirstName));
        assertEquals(s.getString(R.string.errorCode_LastName), error(s, R.id.textInputLayoutLastName));
        assertEquals(s.getString(R.string.errorCode_match_password), error(s, R.id.textInputLayoutConfirmPassword));
        assertNull(ShadowDialog.getLatestDialog());
        // With only the last name still wrong, the form is still refused and no confirmation
        // dialog opens.
        fillSignUp(s, "Asha", "Rao7", "asha@example.com", "asha12345", "asha12345");
        assertEquals(s.getString(R.string.errorCodeNumber), error(s, R.id.textInputLayoutLastName));
        assertNull(ShadowDialog.getLatestDialog());

        // The form passes the local checks, so the dialog opens. The server then refuses the
        // registered email, and the screen stays open with a snackbar.
        fillSignUp(s, "Asha", "Rao", "asha@example.com", "asha12345", "asha12345");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertSnackbar(s, "asha@example.com is already registered. Sign in instead.");
        assertFalse(s.isFinishing());
    }

    @Test
    public void forgotPasswordAndResendLinkAnswerTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.input_Loginemail)).setText("asha@example.com");
        login.findViewById(R.id.link_problems_with_login).performClick();
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // 666 is the request code for the login-help screen. The email typed on the login screen
        // arrives already filled in there.
        assertEquals(666, started.requestCode);

        ProblemWithLoginActivity p = Robolectric.buildActivity(ProblemWithLoginActivity.class, started.intent).setup().get();
        assertEquals("asha@example.com", ((EditText) p.findViewById(R.id.input_EnterEmail)).getText().toString());
        p.findViewById(R.id.btn_forgotPassword).performClick();
        waitFor(p::isFinishing);
        // Handing the help screen's result back to the login screen shows the server's reply as a
        // snackbar.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        assertSnackbar(login, "Password reset requested for asha@example.com. This local server sends no mail; the account stays as it is.");

        // A second help screen built from the same intent checks the resend link. Its message is
        // read only by its start, under AppConstants.Keys.MESSAGE.
        p = Robolectric.buildActivity(ProblemWithLoginActivity.class, started.intent).setup().get();
        p.findViewById(R.id.btn_ResendLink).performClick();
        waitFor(p::isFinishing);
        assertTrue(shadowOf(p).getResultIntent().getStringExtra(AppConstants.Keys.MESSAGE).startsWith("Verification requested"));

        // Without the login screen's extras, the email field starts empty. "asha" fails the local
        // email check before any progress dialog appears, and an unknown email is refused by the
        // server.
        p = Robolectric.buildActivity(ProblemWithLoginActivity.class, new Intent(app, ProblemWithLoginActivity.class)).setup().get();
        ((EditText) p.findViewById(R.id.input_EnterEmail)).setText("asha");
        p.findViewById(R.id.btn_forgotPassword).performClick();
        assertEquals(p.getString(R.string.errorCode_Email), error(p, R.id.textInputLayoutEmail));
        assertNull(AppUtils.progressDialog);
        ((EditText) p.findViewById(R.id.input_EnterEmail)).setText("zed@example.com");
        p.findViewById(R.id.btn_ResendLink).performClick();
        assertSnackbar(p, "No account is registered for zed@example.com.");
    }

    @Test
    public void changePasswordChangesTheStoredPassword() {
        LoginActivity a = login("asha@example.com", "asha12345");
        waitFor(a::isFinishing);
        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(app, ChangePasswordActivity.class)).setup().get();
        // New passwords that do not match are caught on the screen, before any request or progress
        // dialog.
        fillPasswords(c, "asha12345", "asha67890", "asha67899");
        assertEquals(c.getString(R.string.errorCode_match_password), error(c, R.id.textInputLayoutreenterPasssword));
        assertNull(AppUtils.progressDialog);
        // The fields match, so the request is sent, and the server refuses the wrong current
        // password.
        fillPasswords(c, "wrong1234", "asha67890", "asha67890");
        assertSnackbar(c, "The current password is wrong.");

        fillPasswords(c, "asha12345", "asha67890", "asha67890");
        waitFor(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals("Your password has been changed.", shadowOf(c).getResultIntent().getStringExtra(AppConstants.ExtraKeys.EXTRA_MESSAGE));
        // The old password is refused after the change, and the new one logs in.
        assertSnackbar(login("asha@example.com", "asha12345"), "The password is wrong.");
        a = login("asha@example.com", "asha67890");
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void publisherPageLoadsWithProgressAndBackStepsThroughHistory() throws Exception {
        PublisherLoginActivity p = Robolectric.buildActivity(PublisherLoginActivity.class,
                new Intent(app, PublisherLoginActivity.class)).setup().get();
        WebView web = p.findViewById(R.id.webview_published_login);
        // The shadowed WebView only records the URL it was asked to load. The page is therefore
        // fetched directly over HttpURLConnection to check that the server serves it.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(AppConstants.publisherLoginUrl, url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Publisher login"));
        }

        // The client callbacks are called by hand. The progress bar shows on page start and hides
        // on page finish.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, p.findViewById(R.id.progressBar).getVisibility());
        client.onPageFinished(web, url);
        assertEquals(View.GONE, p.findViewById(R.id.progressBar).getVisibility());

        // With two history entries, the first back press makes one goBack call and the screen
        // stays open. The second back press finishes the activity.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(url + "?step=2");
        p.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(p.isFinishing());
        p.onBackPressed();
        assertTrue(p.isFinishing());

        // shouldOverrideUrlLoading loads the new URL in the same WebView.
        client.shouldOverrideUrlLoading(web, url + "?step=2");
        assertEquals(url + "?step=2", shadowOf(web).getLastLoadedUrl());
        List<Uri[]> answers = new ArrayList<>();
        // The file-chooser callback collects its answers in a list. Cancelling the chooser result
        // answers it exactly once, with null.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        IntentForResult chooser = shadowOf(p).getNextStartedActivityForResult();
        shadowOf(p).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    /** Opens the login screen, types the email and password and taps login. */
    private LoginActivity login(String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        ((EditText) a.findViewById(R.id.input_Loginemail)).setText(email);
        ((EditText) a.findViewById(R.id.input_Loginpassword)).setText(password);
        // The tap happens before the method returns, so callers only wait for or check the
        // outcome.
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    /** Taps a sign-in button and answers its picker with the account, or cancels it when email is null. */
    private LoginActivity signIn(int button, int requestCode, String email, String name) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        View tapped = a.findViewById(button);
        if (tapped instanceof ViewGroup) tapped = ((ViewGroup) tapped).getChildAt(0); // Google's button inside its frame
        tapped.performClick();
        // The picker must have been opened with the expected request code before it is answered.
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        // The extras "authAccount" and "displayName" carry the picked account's email and name.
        Intent account = email == null ? null : new Intent().putExtra("authAccount", email).putExtra("displayName", name);
        shadowOf(a).receiveResult(picker.intent, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
        // Idling runs the work that handling the result posted to the main looper, such as the
        // sign-in request or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void fillSignUp(SignUpActivity s, String first, String last, String email, String pw, String confirm) {
        ((EditText) s.findViewById(R.id.input_Firstname)).setText(first);
        ((EditText) s.findViewById(R.id.input_LastName)).setText(last);
        ((EditText) s.findViewById(R.id.input_email)).setText(email);
        ((EditText) s.findViewById(R.id.input_password)).setText(pw);
        ((EditText) s.findViewById(R.id.input_confirmpassword)).setText(confirm);
        // Every call ends with a tap, so each call is a full sign-up attempt.
        s.findViewById(R.id.btn_signup).performClick();
    }

    private static void fillPasswords(ChangePasswordActivity c, String current, String next, String again) {
        ((EditText) c.findViewById(R.id.inputChangePassword)).setText(current);
        ((EditText) c.findViewById(R.id.inputNewPassword)).setText(next);
        ((EditText) c.findViewById(R.id.inputReEnterPassword)).setText(again);
        // Every call ends with a tap on submit, so each call is a full attempt.
        c.findViewById(R.id.btn_submit).performClick();
    }

    private static String error(Activity a, int layout) {
        CharSequence e = ((TextInputLayout) a.findViewById(layout)).getError();
        // A field with no error gives null, which is what a check for a cleared error compares
        // against.
        return e == null ? null : e.toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that a snackbar with the text is (or comes) up on the activity, moving the clock on
     * while it waits, then lets it go so that the next message does not queue behind it.
     */
    private static void assertSnackbar(Activity a, String message) {
        waitFor(() -> {
            // Snackbars appear through delayed looper messages, and waitFor's own idle runs only
            // tasks already due. So each check also moves the clock on by 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return snackbars(a.getWindow().getDecorView()).contains(message);
        });
        letSnackbarsGo();
    }

    /**
     * Empties the snackbar manager, which is one per process and outlives each test's looper. It holds its
     * snackbars only weakly, so one queued behind another can be collected before its turn and never shows:
     * with none up, the next message shows at once.
     */
    private static void letSnackbarsGo() {
        try {
            // SnackbarManager's getInstance and its two record fields are not public, so they are
            // reached by name. If the library renames any of them, this throws AssertionError and
            // every test fails in setUp.
            Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            java.lang.reflect.Method getInstance = manager.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object instance = getInstance.invoke(null);
            for (String record : new String[] {"currentSnackbar", "nextSnackbar"}) {
                java.lang.reflect.Field f = manager.getDeclaredField(record);
                f.setAccessible(true);
                f.set(instance, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The whole view tree is walked depth-first. Any view with the snackbar_text id adds its text,
     * so a snackbar anywhere under the decor view is found.
     */
    private static List<String> snackbars(View v) {
        List<String> texts = new ArrayList<>();
        if (v.getId() == com.google.android.material.R.id.snackbar_text) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts.addAll(snackbars(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }
}
