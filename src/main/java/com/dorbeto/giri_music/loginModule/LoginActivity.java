/*
 * Drives the login screen: an email and password form, Google and Facebook buttons, and links to
 * the sign-up and login-help screens. Google and Facebook sign-ins first authenticate with
 * Firebase, then onFirebaseUserReady turns the Firebase user into a login request, so each
 * successful sign-in path ends in sendLoginRequest, which runs LoginRequestTask against the login
 * API. A successful response is stored through userPreferences and EventUpdater and handed back to
 * the calling screen with setResult before the activity finishes. When the email being used
 * differs from the saved one, showSwitchAccountDialog asks first, and on confirmation
 * CacheClearTask wipes saved data and image caches before repeating the login. One progress
 * dialog, managed through AppUtils, is shared across these steps, and each step creates it only
 * when none is showing.
 */
package com.dorbeto.giri_music.loginModule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.login.widget.LoginButton;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.tab.AlbumDetailsActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BookmarkManager;
import unnamed.FacebookCallback;
import unnamed.FacebookManager;
import unnamed.FileDeleter;
import unnamed.GoogleAuthProvider;
import unnamed.FacebookException;
import unnamed.FacebookLoginResult;
import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.AuthCredential;
import unnamed.EventUpdater;
import unnamed.AlbumInfo;
import unnamed.FacebookAuthProvider;
import unnamed.BaseActivity;
import unnamed.SessionManager;
import unnamed.ProviderInfo;
import unnamed.UserInfo;
import com.bumptech.glide.Glide;
import unnamed.FacebookToken;
import unnamed.AppConstants;
import unnamed.AlertDialogBuilder;
import unnamed.FirebaseUser;
import unnamed.CallbackManager;

/**
 * Acts as the click listener for its own views, so every view registered in onCreate is dispatched
 * by its id in onClick.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Used as the log tag and returned by the static getTag accessor.
     */
    public static final String TAG = LoginActivity.class.getName();

    //general declarations
    public AppUtils dialogUtils;
    /**
     * Holds this activity once onCreate runs; every progress dialog, network check and dialog
     * builder below uses it, so none of them may be called before onCreate.
     */
    public Context context;

    //views
    public SignInButton googleButton;
    public Button loginSubmitButton;
    public Button facebookButton;
    public EditText emailEditText;
    public EditText passwordEditText;
    public TextView signUpLink;
    public TextView problemsLink;
    public TextInputLayout emailLayout;
    public TextInputLayout passwordLayout;
    public LoginButton facebookLoginButton;

    /**
     * Stores the signed-in user: read with getSavedUserInfo and getLoginType, written by
     * handleLoginResponse, and wiped by CacheClearTask before an account switch.
     */
    public BookmarkManager userPreferences;

    //FACEBOOK
    public CallbackManager callbackManager;

    //AUTH
    public GoogleSignInClient googleSignInClient;
    /**
     * Shared Firebase instance; the Google and Facebook flows sign in here and later read
     * getCurrentUser for the provider list.
     */
    public FirebaseAuth firebaseAuth;

    public SessionManager sessionHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        emailEditText = findViewById(R.id.input_Loginemail);
        passwordEditText = findViewById(R.id.input_Loginpassword);
        loginSubmitButton = findViewById(R.id.btn_login);
        signUpLink = findViewById(R.id.link_signup);
        problemsLink = findViewById(R.id.link_problems_with_login);
        emailLayout = findViewById(R.id.text_input_layout_email);
        passwordLayout = findViewById(R.id.text_input_layout_password);
        facebookLoginButton = findViewById(R.id.login_button1);
        facebookButton = findViewById(R.id.login_button);
        userPreferences = new BookmarkManager(this);
        dialogUtils = new AppUtils();
        firebaseAuth = FirebaseAuth.getInstance();
        // Requesting the ID token is what makes acct.getIdToken() available in
        // firebaseAuthWithGoogle, where it becomes the Firebase credential; requestEmail lets the
        // Firebase user carry an email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.google_request_token))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        googleButton = findViewById(R.id.google_button);
        googleButton.setSize(SignInButton.SIZE_WIDE);
        // Must exist before registerCallback below, and onActivityResult hands it every result so
        // the Facebook SDK can complete its login and reach the callback.
        callbackManager = CallbackManager.Factory.create();
        context = this;
        sessionHelper = new SessionManager();

        signUpLink.setOnClickListener(this);
        problemsLink.setOnClickListener(this);
        loginSubmitButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);

        // The same two permissions are requested when the custom facebookButton starts the login
        // in onClick.
        facebookLoginButton.setReadPermissions(Arrays.asList("email","public_profile"));


        // Callback registration
        FacebookManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<FacebookLoginResult>() {
            @Override
            public void onSuccess(FacebookLoginResult loginResult) {

                // A successful Facebook login is turned into a Firebase sign-in; the progress
                // dialog opened in onClick stays up through that step.
                signInWithFacebook(loginResult.getFacebookToken());

            }

            @Override
            public void onCancel() {
                // Closes the dialog opened by the facebookButton click, since no sign-in follows a
                // cancel.
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onError(FacebookException exception) {

                AppUtils.dismissProgressDialog();
                Toast.makeText(getApplicationContext(),"Error. failed to Sign in",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        firebaseAuth.getCurrentUser();
    }

    /**
     * Start Google signIn module.
     */
    public final void startGoogleSignIn()
    {
        AppUtils.createProgressDialog(context, getResources().getString(R.string.alert_initializing));
        AppUtils.showProgressDialog();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Request code 100 routes the result to the first case in onActivityResult, which also
        // closes this progress dialog.
        startActivityForResult(signInIntent,100);
    }


    /**
     * Signs in to Firebase with the ID token of the given Google account.
     */
    public final void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // Creates a dialog only when none is showing, so a dialog already raised by an earlier
        // step is kept rather than replaced.
        if(!dialogUtils.isProgressDialogShowing())
        {
            AppUtils.createProgressDialog(context, getResources().getString(R.string.alert_authenticate));
            AppUtils.showProgressDialog();
        }

        // Firebase receives only the Google ID token; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(LoginActivity.this, new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "signInWithCredential:success");
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    // Success and failure both end in onFirebaseUserReady; passing null on failure
                    // makes it show the empty-user toast and go no further.
                    onFirebaseUserReady(user);
                }
                else {
                    Toast.makeText(getApplicationContext(),"Authentication Failed "+task.getException().getMessage(),Toast.LENGTH_SHORT).show();
                    onFirebaseUserReady(null);
                }
                // Runs after either branch, once onFirebaseUserReady has returned.
                AppUtils.dismissProgressDialog();

            }
        });
    }

    /**
     * Attempt to signOut current google user.
     */
    public final void signOutGoogle()
    {
        // Signs out of the Google client only; the Firebase session is left as it is, and the
        // toast appears whatever the task's result.
        googleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Toast.makeText(getApplicationContext(),getString(R.string.txt_signout_success),Toast.LENGTH_SHORT).show();

                    }
                });
    }

    public final void signInWithFacebook(FacebookToken token)
    {
        if(!dialogUtils.isProgressDialogShowing())
        {
            AppUtils.createProgressDialog(context, getResources().getString(R.string.alert_authenticate));
            AppUtils.showProgressDialog();
        }

        // Only the token string from the Facebook result is passed to the Firebase credential.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            onFirebaseUserReady(user);

                        }
                        else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // The error text decides the branch: if it contains the
                            // facebook_login_error string resource, the account is treated as
                            // already linked to Google and the user is offered Google sign-in
                            // instead.
                            String message = task.getException().getMessage();
                            //Condition if user has already login using google and trying to continue with facebook.
                            if(message.contains(getString(R.string.facebook_login_error))){
                                final AlertDialogBuilder dialogBuilderHelper = new AlertDialogBuilder(context);
                                final Dialog dialog = new Dialog(context);
                                // Arguments in order are title, message, positive label, an unused
                                // label, negative label, the positive listener, an unused
                                // listener, the negative listener and the dialog to show.
                                dialogBuilderHelper.showDialog(
                                        getString(R.string.txt_sign_inerror),
                                        getString(R.string.txt_facebook_already_login_error),
                                        getString(R.string.btn_continue),
                                        null,
                                        getString(R.string.button_cancel),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Continue starts Google sign-in with request code
                                                // 100; cancel does nothing beyond what the dialog
                                                // helper does.
                                                startGoogleSignIn();
                                                dialog.dismiss();
                                            }
                                        },
                                        null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        },dialog
                                );
                            }else {
                                Toast.makeText(getApplicationContext(), "Authentication failed.\n" + task.getException().getMessage(),
                                        Toast.LENGTH_SHORT).show();
                                // Passing null leads onFirebaseUserReady to show its empty-user
                                // toast.
                                onFirebaseUserReady(null);
                            }

                        }
                        // Closes the progress dialog for both outcomes once the listener has
                        // finished its branch.
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    /*
        Login with the given emailid and password via the API
     */
    public final void sendLoginRequest(String emailid,String password,String loginType,UserInfo userInfo,String providerId)
    {
        if(!dialogUtils.isProgressDialogShowing())
        {
            AppUtils.createProgressDialog(context, getResources().getString(R.string.alert_authenticate));
            AppUtils.showProgressDialog();
        }

        // Names are only filled from userInfo; for an email login with no saved user they stay
        // null and are not sent.
        String firstName = null;String lastName = null;
        if (userInfo != null) {
            firstName = userInfo.getFirstName();
            lastName = userInfo.getLastName();
        }
        // Without a network connection the dialog is closed and an indefinite snackbar with an OK
        // button is shown instead of a request.
        if(dialogUtils.isNetworkConnected(context))
        {
            LoginRequestTask loginRequestTask = new LoginRequestTask();
            // The argument order must match LoginRequestTask.doInBackground: index 0 email, 1
            // password, 2 login type, 3 provider id, and for social logins 4 first name, 5 last
            // name, 6 provider uid.
            if(loginType.equalsIgnoreCase(AppConstants.Login.EMAIL_LOGIN_TYPE)){
                loginRequestTask.execute(emailid,password,loginType,providerId);
            } else if(loginType.equalsIgnoreCase(AppConstants.Social.LOGIN_TYPE)){
                // Social logins send an empty password; a login type matching neither constant
                // starts no task and leaves the progress dialog open.
                loginRequestTask.execute(emailid,"",loginType,providerId,firstName,lastName,userInfo.getProviderId());
            }


        }else {
            AppUtils.dismissProgressDialog();
            dialogUtils.showSnackbar(this, getResources().getString(R.string.toast_event_list_no_interNet_connection), getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            },Snackbar.LENGTH_INDEFINITE,R.id.layout_main);
        }

    }


    /**
     *
     * @return
     * validate login inputs.
     */
    public final boolean validateInputs()
    {
        // Read once and used for both the emptiness and the length checks below.
        String password = passwordEditText.getText().toString();
        Pattern PASSWORD_PATTERN =
                Pattern.compile("^" +
                        "(?=.*[A-Za-z])" +      //any letter
                        "(?=.*\\d)" +           //at least 1 digit// 0-9
                        "(?=.*[$@$!%*#?&])" +   //at least 1 special character
                        "[A-Za-z\\d$@$!%*#?&]" +
                        "{8,}" +                //at least 8 characters
                        "$");

         boolean validate =  PASSWORD_PATTERN.matcher(password).matches();
        String email = emailEditText.getText().toString();
        boolean inputsValid = true;
        // An email must be non-empty and match the platform EMAIL_ADDRESS pattern; otherwise the
        // layout shows an error and the result becomes false.
        if(email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            emailLayout.setError(getResources().getString(R.string.errorCode_Email));
            inputsValid = false;
        } else {
            emailLayout.setError(null);
        }

        // Exactly one space counts as empty here; any longer run of spaces falls through to the
        // length check.
        if(password.isEmpty() || password.equalsIgnoreCase(" ")){
            passwordLayout.setError(getResources().getString(R.string.errorCode_passwordMust));
            inputsValid = false;
        }else {
            passwordLayout.setError(null);
        }

        // This check runs last, so it decides which error stays on passwordLayout: an empty
        // password ends with errorCode_Password, and any password of eight or more characters
        // clears the error.
        if (password.length() < 8){
            passwordLayout.setError(getResources().getString(R.string.errorCode_Password));
            inputsValid = false;
        }
        else {
            passwordLayout.setError(null);
        }
        // False if either field failed; both layouts are updated on every call, so stale errors
        // from an earlier attempt disappear.
        return inputsValid;
    }

    /**
     * Handles the login response: saves the user and the albums and returns to the caller,
     * or shows the returned message.
     */
    public void handleLoginResponse(JSONObject jsonObject)
    {
        try {
            EventUpdater myDatabase = new EventUpdater(context);
            // Status and response code arrive as strings and are parsed to integers; both must
            // equal their success constants for the success branch.
            String status = jsonObject.getString(AppConstants.Login.STATUS);
            String messageString = jsonObject.getString(AppConstants.Login.MESSAGE);
            Integer responseCode = Integer.parseInt(jsonObject.getString(AppConstants.Login.RESPONSE_CODE));
            Integer responseStatus  = Integer.parseInt(status);
            if (responseCode == AppConstants.ResponseCodes.SUCCESS_CODE && responseStatus == AppConstants.ResponseCodes.SUCCESS_STATUS)
            {
                // Builds the user from the details object, using the constant session key rather
                // than a value from the response.
                JSONObject details = jsonObject.getJSONObject(AppConstants.UserKeys.DETAILS);
                UserInfo user = new UserInfo(details.getString(AppConstants.UserKeys.UID),
                        details.getString(AppConstants.UserKeys.FIRST_NAME),
                        details.getString(AppConstants.UserKeys.LAST_NAME),
                        details.getString(AppConstants.UserKeys.EMAIL),
                        details.getString(AppConstants.UserKeys.SOURCE),
                        details.getString(AppConstants.UserKeys.ACCOUNT_TYPE),
                        AppConstants.Login.SESSION_KEY,
                        Integer.parseInt((details.getString(AppConstants.UserKeys.ROLE))),
                        details.getString(AppConstants.UserKeys.STATUS),
                        details.getString(AppConstants.UserKeys.AVATAR_URL),
                        details.getString(AppConstants.UserKeys.SECRET),
                        details.getString(AppConstants.UserKeys.PROVIDER_ID));

                // Persists the user so later logins can compare emails through getSavedUserInfo.
                userPreferences.saveUserInfo(user.getUserId(),
                        user.getFirstName(),
                        user.getLastName(),
                        user.getEmail(),
                        user.getSource(),
                        user.getAccountType(),
                        user.getSessionKey(),
                        user.getRole(),
                        user.getStatus(),
                        user.getAvatarUrl(),
                        user.getSecret(),
                        user.getProviderId()
                        );

                // getJSONArray throws a JSONException when the albums key is missing, which lands
                // in the catch below; an empty array just skips the loop.
                JSONArray albumsList = jsonObject.getJSONArray(AppConstants.UserKeys.ALBUMS);
                if(albumsList != null && albumsList.length() != 0)
                {
                    // Each album object becomes one AlbumInfo saved through EventUpdater; the
                    // three version fields are each read twice to fill six constructor positions.
                    for(int i = 0; i < albumsList.length(); i++)
                    {
                        JSONObject albumJson = albumsList.getJSONObject(i);
                        AlbumInfo albumInfo = new AlbumInfo(
                                Integer.parseInt(albumJson.getString("id")),
                                albumJson.getString("albumName"),
                                albumJson.getString("authorName"),
                                albumJson.getString("releaseDate"),
                                albumJson.getString("category"),
                                albumJson.getString("smallImageUrl"),
                                albumJson.getString("largeImageUrl"),
                                albumJson.getString("information"),
                                albumJson.getString("type"),
                                albumJson.getString("fullTracksDownloadUrl"),
                                albumJson.getString("sampleTracksDownloadUrl"),
                                albumJson.getString("googleInAppSKU"),
                                albumJson.getString("buyCDLink"),
                                Integer.parseInt(albumJson.getString("imagesAvailable")),
                                albumJson.getString("imagesUrl"),
                                albumJson.getString("imagesXmlVersion"),
                                albumJson.getString("fullXmlVersion"),
                                albumJson.getString("demoXmlVersion"),
                                albumJson.getString("imagesXmlVersion"),
                                albumJson.getString("fullXmlVersion"),
                                albumJson.getString("demoXmlVersion"),
                                albumJson.getString("adUnitId"),
                                albumJson.getString("narratorName"),
                                albumJson.getString("keywords"),
                                albumJson.getString("albumDisplayName"),
                                albumJson.getString("mrpAndroid"),
                                albumJson.getString("mrpIos")

                        );

                        // One saveBook call per album, in the array's order.
                        myDatabase.saveBook(context,albumInfo);
                    }
                }


                AppUtils.dismissProgressDialog();
                // The intent is used only as a result carrying the server message under
                // AppConstants.Keys.MESSAGE; setResult with RESULT_OK then finish returns it to
                // the screen that started this one.
                Intent returnIntent = new Intent(getApplicationContext(),AlbumDetailsActivity.class);
                returnIntent.putExtra(AppConstants.Keys.MESSAGE,messageString);
                setResult(RESULT_OK,returnIntent);
                finish();


            }else {
                AppUtils.dismissProgressDialog();

                // A non-success status keeps the user here and shows the server's own message in
                // an indefinite snackbar.
                dialogUtils.showSnackbar(this, messageString, getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                },Snackbar.LENGTH_INDEFINITE,R.id.layout_main);
            }
        } catch (JSONException exception) {
            // A missing key or malformed field closes the dialog and shows the exception message
            // in a toast.
            AppUtils.dismissProgressDialog();
            Toast.makeText(context,"Exception "+exception.getMessage(),Toast.LENGTH_SHORT).show();
            exception.printStackTrace();
        }
    }


    /**
     * Handles the results of Google sign in, the sign up screen and the login help screen,
     * and forwards every result to the Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 is the Google sign-in, 444 the sign-up screen and 666 the login-help screen, as set
        // in startGoogleSignIn and onClick.
        switch (requestCode)
        {
            // Closes the dialog from startGoogleSignIn first; firebaseAuthWithGoogle opens a new
            // one if it gets that far.
            case 100:
                AppUtils.dismissProgressDialog();
                if(!dialogUtils.isNetworkConnected(context)){
                    dialogUtils.showSnackbar(this, getResources().getString(R.string.toast_event_list_no_interNet_connection), getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    },Snackbar.LENGTH_INDEFINITE,R.id.layout_main);

                }else
                {
                    // getResult throws ApiException when the user cancels or Google sign-in fails,
                    // in which case only a warning is logged.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        // Google Sign In was successful, authenticate with Firebase
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        firebaseAuthWithGoogle(account);
                    } catch (ApiException e) {
                        // Google Sign In failed
                        Log.w(TAG, "Google sign in failed", e);
                    }
                }
                break;

            // Shows the message returned by the sign-up screen, and only when it finished with
            // RESULT_OK.
            case 444:
                if(resultCode == RESULT_OK) {
                    String messageString = data.getStringExtra(AppConstants.Keys.MESSAGE);
                    dialogUtils.showSnackbar(this, messageString, getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    },Snackbar.LENGTH_INDEFINITE,R.id.layout_main);
                }
                break;

            // Same handling for the login-help screen's returned message.
            case 666:
                if(resultCode == RESULT_OK) {
                    String messageString = data.getStringExtra(AppConstants.Keys.MESSAGE);
                    dialogUtils.showSnackbar(this, messageString, getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    },Snackbar.LENGTH_INDEFINITE,R.id.layout_main);
                }
                break;
        }

        // Reached for every request code, including those above, so the Facebook SDK sees its own
        // login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the Firebase user after sign in: logs in through the API, or asks to switch
     * accounts when another account is saved.
     */
    public final void onFirebaseUserReady(FirebaseUser user)
    {
       if(user == null){
           Toast.makeText(getApplicationContext(),getString(R.string.txt_firebase_user_empty),Toast.LENGTH_SHORT).show();
       }else {
           String useremailid = user.getEmail();
           // The display name is split on single spaces; first and last tokens become the names,
           // so "Ana Maria Lopez" gives "Ana" and "Lopez", and a one-word name fills both with the
           // same word.
           String[] names = user.getDisplayName().split(" ");
           String userUid = user.getUid();
           String fname = names[0];
           String lname = names[names.length-1];
           String email;
           String password = "";
           String secret = "";
           String newemail = "";
           String newPassword = "";
           String providerId = "";
           String loginType = AppConstants.Social.LOGIN_TYPE;
           // providerId ends up as the id of the last non-null provider entry, and any Facebook
           // entry also logs out of the Facebook SDK, leaving only the Firebase session.
           if(firebaseAuth.getCurrentUser().getProviderData().size() != 0) {
               for (ProviderInfo profile : firebaseAuth.getCurrentUser().getProviderData()) {
                   // Id of the provider
                   if (profile != null) {
                       providerId = profile.getProviderId();
                       if (profile.getProviderId().equalsIgnoreCase(AppConstants.Social.FACEBOOK_PROVIDER)) {
                           FacebookManager.getInstance().logOut();
                       }
                   }
               }
           }

           // An account without an email cannot log in, so the Firebase session is signed out and
           // a dialog explains that an email is required.
           if (useremailid == null) {
               FirebaseAuth.getInstance().signOut();
               final AlertDialogBuilder dialogBuilderHelper = new AlertDialogBuilder(this);
               final Dialog dialog = new Dialog(this);
                       dialogBuilderHelper.showDialog(getString(R.string.txt_email_required_title),
                               getString(R.string.hyper_link),
                               getString(R.string.btn_ok),
                               null,
                               null,
                               new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       dialog.dismiss();
                                   }
                               },
                               null,
                               new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                   }
                               },dialog);
           } else {

               email = useremailid;
               // With no saved user, a new UserInfo is built from the Firebase user; following the
               // order used in handleLoginResponse, providerId is passed in the position where
               // that call passes the status field.
               UserInfo userInfo = userPreferences.getSavedUserInfo();
               if (userInfo == null) {
                   userInfo = new UserInfo(
                           user.getUid(),
                           fname,
                           lname,
                           email,
                           password,
                           secret,
                           AppConstants.Login.SESSION_KEY,
                           AppConstants.Social.DEFAULT_ROLE,
                           providerId,
                           newemail,
                           newPassword,
                           userUid
                   );
               } else {
                   //user pref existing
                   String sharedPreemail = userInfo.getEmail();
                   // Built the same way as the new-user case, so a confirmed switch logs in with
                   // the Firebase account rather than the saved one.
                   UserInfo freshUpdatedUserInfo = new UserInfo(
                           user.getUid(),
                           fname,
                           lname,
                           email,
                           password,
                           secret,
                           AppConstants.Login.SESSION_KEY,
                           AppConstants.Social.DEFAULT_ROLE,
                           providerId,
                           newemail,
                           newPassword,
                           userUid);
                   // A different saved email stops here and asks to switch; the comparison ignores
                   // case, so a change of case alone logs in directly.
                   if (!sharedPreemail.equalsIgnoreCase(email)) {
                       showSwitchAccountDialog(email, password, freshUpdatedUserInfo, loginType);
                       return;
                   }
               }
               // Reached for a first login or the same email; in the same-email case the saved
               // UserInfo, not the Firebase data, supplies the names and provider uid.
               sendLoginRequest(email, password, loginType, userInfo, providerId);
           }
       }
    }

    /**
     * Asks whether to switch to the given account; switching clears the saved data and logs in again.
     */
    public final void showSwitchAccountDialog(final String email, final String password, final UserInfo newUserInfo,final String type )
    {
        final AlertDialogBuilder dialogBuilderHelper = new AlertDialogBuilder(this);
        final Dialog dialog = new Dialog(this);
        dialogBuilderHelper.showDialog(getResources().getString(R.string.txt_warining_title),
                getResources().getString(R.string.txt_warning_message),
                getResources().getString(R.string.btn_switch),
                null,
                getResources().getString(R.string.button_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The profile request uses the uid of newUserInfo; from the email button
                        // this is the saved user's info, from the social flow the freshly built
                        // one.
                        ProfileRequestTask profileRequestTask = new ProfileRequestTask();
                        profileRequestTask.execute(newUserInfo.getUserId());
                        // The cache task receives the same UserInfo and repeats the login once the
                        // saved data and caches are gone.
                        CacheClearTask cacheClearTask = new CacheClearTask(newUserInfo);
                        cacheClearTask.execute(email,password,type);
                        dialog.dismiss();
                    }
                },
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /* if loggedin using facebook if proceed cancel, then we need to logout from firebase and facebook,
                        else if loggedin using gmail if proceed cancel, then we need to logout from firebase and google*/
                        if(userPreferences.getLoginType().equalsIgnoreCase(AppConstants.Social.DEFAULT_PROVIDER)) {
                            // Runs only when the saved login type equals DEFAULT_PROVIDER; each
                            // provider entry is signed out in its own SDK, Facebook or otherwise
                            // Google, before the Firebase sign-out.
                            if(getFirebaseAuth(LoginActivity.this).getCurrentUser() != null) {
                                if(getFirebaseAuth(LoginActivity.this).getCurrentUser().getProviderData().size()!= 0){
                                    for (ProviderInfo profile : getFirebaseAuth(LoginActivity.this).getCurrentUser().getProviderData()) {
                                        if (profile != null) {
                                            if (profile.getProviderId().equalsIgnoreCase(AppConstants.Social.FACEBOOK_PROVIDER)) {
                                                FacebookManager.getInstance().logOut();
                                            } else {
                                                signOutGoogle();
                                            }
                                        }
                                    }
                                }
                            }
                            // Signs out of Firebase whether or not a current user was found above.
                            FirebaseAuth.getInstance().signOut();
                        }
                    }
                },dialog);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int requestCode;
        // Sign-up and login-help fall through to the shared startActivityForResult call at the
        // end; every other case returns early.
        switch (view.getId())
        {
            case R.id.link_signup :
                // 444 matches the sign-up case in onActivityResult.
                requestCode = 444;
                intent = new Intent(getApplicationContext(),SignUpActivity.class);
                break;

            case R.id.google_button:
                startGoogleSignIn();
                return;

            case R.id.link_problems_with_login :
                // 666 matches the login-help case in onActivityResult.
                requestCode = 666;
                intent = new Intent(getApplicationContext(),ProblemWithLoginActivity.class);
                // Passes whatever is typed in the email field, which may be empty.
                intent.putExtra(AppConstants.Login.EXTRA_EMAIL,emailEditText.getText().toString());
                break;

            case R.id.btn_login:
                String emailString = emailEditText.getText().toString();
                String passwordString = passwordEditText.getText().toString();
                // Nothing is sent unless validateInputs passes, and its errors stay on the input
                // layouts.
                if(validateInputs())
                {
                    UserInfo userInfo = userPreferences.getSavedUserInfo();
                    // Logs in directly when no user is saved or the saved email matches, ignoring
                    // case; a different saved email goes through the switch dialog.
                    if(userInfo == null || userInfo.getEmail().equalsIgnoreCase(emailString))
                    {
                        sendLoginRequest(emailString,passwordString,AppConstants.Login.EMAIL_LOGIN_TYPE,userInfo, AppConstants.Social.DEFAULT_PROVIDER);

                    }
                    else {
                        // Here the saved UserInfo is passed, not one for the typed email.
                        showSwitchAccountDialog(emailString,passwordString,userInfo,AppConstants.Login.EMAIL_LOGIN_TYPE);
                    }

                }
                return;

            case R.id.login_button:
                // The dialog is opened before the network check so the offline branch can close
                // it; on success it is closed by the Facebook callback or by the Firebase step.
                AppUtils.createProgressDialog(context, getResources().getString(R.string.alert_initializing));
                AppUtils.showProgressDialog();
                if(dialogUtils.isNetworkConnected(context))
                {
                    // Login with the same permissions as the LoginButton; the result arrives
                    // through onActivityResult and callbackManager.
                    FacebookManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));

                }else {
                    AppUtils.dismissProgressDialog();
                    dialogUtils.showSnackbar(this, getResources().getString(R.string.toast_event_list_no_interNet_connection), getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    },Snackbar.LENGTH_INDEFINITE,R.id.layout_main);
                }
                return;

            default:return;
        }
        // Both screens are started for a result so their messages come back to onActivityResult.
        startActivityForResult(intent,requestCode);
    }



    /*
    Sends the login request to the API and handles its response.
     */
    public class LoginRequestTask extends AsyncTask<String ,String,JSONObject>
    {
        /**
         * Set from the arguments on the background thread and read only there.
         */
        public String loginType;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if(!dialogUtils.isProgressDialogShowing())
            {
                AppUtils.createProgressDialog(context, getResources().getString(R.string.alert_authenticate));
                AppUtils.showProgressDialog();
            }

        }

        @Override
        public JSONObject doInBackground(String... strings) {
            ApiClient apiClient = new ApiClient();
            // Arguments follow the layout built in sendLoginRequest; a social login needs all
            // seven and an email login the first four.
            loginType = strings[2];
            HashMap<String,String> params = new HashMap<String, String>();
            params.put(AppConstants.Request.TYPE,loginType);
            params.put(AppConstants.Login.EMAIL,strings[0]);
            // Social logins send names and provider uid but no password; email logins send the
            // password; other types send neither.
            if(loginType.equalsIgnoreCase(AppConstants.Social.LOGIN_TYPE)){
                params.put(AppConstants.Login.FIRST_NAME,strings[4]);
                params.put(AppConstants.Login.LAST_NAME,strings[5]);
                params.put(AppConstants.Login.PROVIDER_UID,strings[6]);
            } else if(loginType.equalsIgnoreCase(AppConstants.Login.EMAIL_LOGIN_TYPE)){
                params.put(AppConstants.Login.PASSWORD,strings[1]);
            }
            // Provider id and the fixed flag "1" are sent for every login type.
            params.put(AppConstants.Login.PROVIDER_ID,strings[3]);
            params.put(AppConstants.Keys.FLAG,"1");
           // The blocking HTTP call runs here, off the main thread; its JSON reply, or null, goes
           // to onPostExecute.
           return apiClient.makeHttpRequest(AppConstants.LOGIN_URL,params);
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // Null means no usable reply, shown as a generic error snackbar; otherwise
            // handleLoginResponse checks the status codes.
            if(jsonObject != null)
            {

                handleLoginResponse(jsonObject);

            }else {
                AppUtils.dismissProgressDialog();
                dialogUtils.showSnackbar(LoginActivity.this, getResources().getString(R.string.toast_something_went_wrong), getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                },Snackbar.LENGTH_INDEFINITE,R.id.layout_main);

            }

        }
    }

    /*
    Clears the saved data and the cached images, then sends the login request again.
     */
    public class CacheClearTask extends AsyncTask<String,String,String>{
        /**
         * Filled in onPreExecute on the main thread and read in doInBackground.
         */
        public File cacheDir;

        public String email;
        public String password;
        public String loginType;
        public UserInfo userProfile;
        /**
         * The UserInfo passed here is given to the repeated login request once clearing is done.
         */
        public CacheClearTask(UserInfo newUserInfo) {
            this.userProfile = newUserInfo;
        }



        @Override
        public String doInBackground(String... strings) {
            Log.d("ClearImageCacheAsync","doInBackground");
            email = strings[0];
            password = strings[1];
            loginType = strings[2];
            // Saved user data is cleared first, so the next login starts without a saved email and
            // skips the switch check.
            userPreferences.clearSavedData();

            // The directory is deleted recursively only when it exists.
            if(cacheDir.exists())
            {
                FileDeleter deleter = new FileDeleter();
                deleter.deleteRecursively(cacheDir);
            }

            // Glide's disk cache is cleared here on the background thread, while its memory cache
            // is cleared in onPreExecute on the main thread, as Glide requires for each.
            Glide.get(getApplicationContext()).clearDiskCache();

            return null;
        }

        @Override
        public void onPostExecute(String s) {
            Log.d("ClearImageCacheAsync","onPostExecute");

            super.onPostExecute(s);
           AppUtils.dismissProgressDialog();

            // For an email login the provider is DEFAULT_PROVIDER; for any other type it is read
            // from userProfile.getStatus(), the position onFirebaseUserReady fills with the
            // provider id.
            forwardSignInRequest(LoginActivity.this, email, password, loginType, userProfile,
                    loginType.equalsIgnoreCase(AppConstants.Login.EMAIL_LOGIN_TYPE) ? AppConstants.Social.DEFAULT_PROVIDER : userProfile.getStatus());


        }

        @Override
        public void onPreExecute() {
            Log.d("ClearImageCacheAsync","onPreExecute");

            super.onPreExecute();
            if(!dialogUtils.isProgressDialogShowing())
            {
                AppUtils.createProgressDialog(context, getResources().getString(R.string.alert_authenticate));
                AppUtils.showProgressDialog();
            }
            // Resolved on the main thread before the background work starts.
            cacheDir = getExternalFilesDir(".system data/SO/android/secured");
            Glide.get(getApplicationContext()).clearMemory();
        }
    }

    /**
     * Requests the profile for the uid passed to execute.
     */
    public class ProfileRequestTask extends AsyncTask<String,String,JSONObject>{
        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public JSONObject doInBackground(String... strings) {
            ApiClient apiClient = new ApiClient();
            String uid = strings[0];
            HashMap<String,String> params = new HashMap<String, String>();
            // Sends the profile request type, the uid and the same fixed flag "1" used by the
            // login request.
            params.put(AppConstants.Request.TYPE,AppConstants.Login.PROFILE_REQUEST_TYPE);
            params.put(AppConstants.UserKeys.UID,uid);
            params.put(AppConstants.Keys.FLAG,"1");
            return apiClient.makeHttpRequest(AppConstants.PROFILE_URL,params);
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
                if(jsonObject != null)
                {

                    try {
                        // Reads the status and message from a non-null reply; a reply missing
                        // either key is only printed as a stack trace.
                        String status = jsonObject.getString(AppConstants.Login.STATUS);
                        String message = jsonObject.getString(AppConstants.Login.MESSAGE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Static accessors to the activity's members.
     */

    public static FirebaseAuth getFirebaseAuth(LoginActivity loginActivity)
    {
        // Static accessors that forward to the given activity's field or methods.
        return loginActivity.firebaseAuth;
    }
    /**
     * Forwards to startGoogleSignIn on the given activity.
     */
    public static void launchGoogleSignIn(LoginActivity loginActivity) {
        loginActivity.startGoogleSignIn();
    }
    /**
     * Forwards the token to signInWithFacebook on the given activity.
     */
    public static void forwardFacebookLogin(LoginActivity activity, FacebookToken facebookToken){
        activity.signInWithFacebook(facebookToken);
    }
    /**
     * Forwards all arguments unchanged to sendLoginRequest; CacheClearTask uses this path to
     * repeat a login.
     */
    public static void forwardSignInRequest(LoginActivity loginActivity,String email,String password,String type,UserInfo userInfo,String providerId){
        loginActivity.sendLoginRequest(email,password,type,userInfo,providerId);
    }
    /**
     * Forwards to signOutGoogle on the given activity.
     */
    public static void forwardSignOut(LoginActivity activity){
        activity.signOutGoogle();
    }
    /**
     * Forwards to onFirebaseUserReady, so null gets the same empty-user handling.
     */
    public static void forwardUserReady(LoginActivity activity, FirebaseUser user){
        activity.onFirebaseUserReady(user);
    }
    /**
     * Returns the class-name tag used for logging.
     */
    public static String getTag() {
        return TAG;
    }
}
