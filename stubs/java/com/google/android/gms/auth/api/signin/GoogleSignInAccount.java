// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * The Google account the user picked. Its id token carries the account's claims (id, email, name)
 * as query parameters, as a real id token carries them in its payload.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.idToken = new Uri.Builder().scheme("idtoken").authority("accounts.google.com")
                .appendQueryParameter("sub", id).appendQueryParameter("email", email)
                .appendQueryParameter("name", displayName).build().toString();
    }

    /**
     * @return the account's id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the id token that signs this account in elsewhere (Firebase)
     */
    public String getIdToken() {
        return idToken;
    }
}
