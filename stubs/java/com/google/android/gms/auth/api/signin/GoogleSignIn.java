// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth): the account comes from the sign-in result's extras.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Entry point of Google sign-in. No Google service is reachable here: the sign-in screen's result
 * carries the account the user picked as extras, an email ({@link #EXTRA_EMAIL}, required), a name
 * ({@link #EXTRA_NAME}) and an id ({@link #EXTRA_ID}); a missing name is the email's local part and
 * a missing id is derived from the email.
 */
public final class GoogleSignIn {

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
    /**
     * Google's status code for a cancelled sign-in.
     */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    /**
     * @param activity the activity that signs in
     * @param options  what the sign-in asks for
     * @return a client for the sign-in
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Reads the account from the sign-in screen's result.
     *
     * @param data the result intent, null when the screen was cancelled
     * @return a completed task: the account, or an {@link ApiException} when no account was picked
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        String name = data.getStringExtra(EXTRA_NAME);
        if (name == null) name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        String id = data.getStringExtra(EXTRA_ID);
        if (id == null) {
            id = Long.toString(UUID.nameUUIDFromBytes(email.toLowerCase().getBytes()).getMostSignificantBits()
                    & Long.MAX_VALUE);
        }
        return Tasks.forResult(new GoogleSignInAccount(id, email, name));
    }
}
