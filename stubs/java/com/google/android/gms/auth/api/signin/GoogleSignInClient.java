// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth): no Google service here.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Starts a Google sign-in and signs out.
 */
public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /**
     * The sign-in screen is the platform's account picker for Google accounts. Its result carries
     * the picked email under {@link GoogleSignIn#EXTRA_EMAIL}; {@link GoogleSignIn} reads it.
     *
     * @return the intent to start for a result
     */
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
    }

    /**
     * Signs the account out of this app: nothing is kept here, so it completes at once.
     *
     * @return a completed task
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
