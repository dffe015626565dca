// Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login): no Facebook service here.
package unnamed;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Collection;
import java.util.UUID;

/**
 * Logs in to Facebook. No Facebook service is reachable here: the login screen is the platform's
 * account picker, and its result carries the account the user picked as extras: an email
 * ({@link #EXTRA_EMAIL}), a name ({@link #EXTRA_NAME}) and an id ({@link #EXTRA_ID}), at least
 * an email or an id. A missing name is the email's local part (or the id); a missing id is derived
 * from the email. A cancelled or empty result is a cancel.
 */
public class FacebookManager {

    /**
     * Request code of the login screen, the real SDK's (0xface).
     */
    public static final int REQUEST_CODE = 64206;
    /**
     * Result extra: the picked email (the account picker's own key).
     */
    public static final String EXTRA_EMAIL = AccountManager.KEY_ACCOUNT_NAME;
    /**
     * Result extra: the account's display name.
     */
    public static final String EXTRA_NAME = "displayName";
    /**
     * Result extra: the account's id.
     */
    public static final String EXTRA_ID = "id";

    private static FacebookManager instance;

    private FacebookManager() {
    }

    /**
     * @return the one instance
     */
    public static synchronized FacebookManager getInstance() {
        if (instance == null) instance = new FacebookManager();
        return instance;
    }

    /**
     * Makes the manager's login results reach the callback.
     *
     * @param callbackManager the activity's callback manager
     * @param callback        hears the login's end
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<FacebookLoginResult> callback) {
        callbackManager.loginCallback = callback;
    }

    /**
     * Opens the login screen; its result must be passed to the callback manager.
     *
     * @param activity    the activity that logs in
     * @param permissions the read permissions asked for
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                new String[]{"com.facebook.auth.login"}, null, null, null, null), REQUEST_CODE);
    }

    /**
     * Ends a login with the login screen's result.
     *
     * @param resultCode the result code
     * @param data       the result
     * @param callback   hears the login's end
     */
    void finishLogin(int resultCode, Intent data, FacebookCallback<FacebookLoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return;
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        String id = data.getStringExtra(EXTRA_ID);
        if (email == null && id == null) {
            callback.onError(new FacebookException("The login result holds no account"));
            return;
        }
        if (id == null) {
            id = Long.toString(UUID.nameUUIDFromBytes(email.toLowerCase().getBytes()).getMostSignificantBits()
                    & Long.MAX_VALUE);
        }
        String name = data.getStringExtra(EXTRA_NAME);
        if (name == null) name = email == null ? id : email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        Uri.Builder token = new Uri.Builder().scheme("fbtoken").authority("graph.facebook.com")
                .appendQueryParameter("sub", id).appendQueryParameter("name", name);
        if (email != null) token.appendQueryParameter("email", email);
        callback.onSuccess(new FacebookLoginResult(new FacebookToken(token.build().toString())));
    }

    /**
     * Logs out of Facebook: no session is kept here, so there is nothing to end.
     */
    public void logOut() {
    }

    /**
     * Logs out of Facebook; the same as {@link #logOut()}.
     */
    public void signOut() {
        logOut();
    }
}
