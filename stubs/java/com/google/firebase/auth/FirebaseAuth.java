// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth): no Firebase service here.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AuthCredential;
import unnamed.FirebaseUser;

/**
 * Signs users in with provider credentials. The accounts it has seen live in this process: an
 * email first signed in through Google can't then sign in through Facebook (the collision Firebase
 * reports when one account per email is enforced).
 */
public class FirebaseAuth {

    /**
     * Firebase's message for a sign-in whose email belongs to an account of another provider.
     */
    private static final String COLLISION_MESSAGE = "An account already exists with the same email address"
            + " but different sign-in credentials. Sign in using a provider associated with this email address.";

    private static FirebaseAuth instance;

    /**
     * Provider each known email first signed in with.
     */
    private final Map<String, String> providerByEmail = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    /**
     * @return the one instance
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /**
     * @return the signed-in user, or null
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in with a provider's credential; the outcome is in the returned, completed task.
     *
     * @param credential the credential
     * @return the signed-in user, or the failure
     */
    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        Uri claims = credential.getToken() == null ? null : Uri.parse(credential.getToken());
        String uid = claims == null || claims.isOpaque() ? null : claims.getQueryParameter("sub");
        if (uid == null) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed or has expired."));
        }
        String email = claims.getQueryParameter("email");
        if (email != null) {
            String key = email.toLowerCase(Locale.ROOT);
            String known = providerByEmail.get(key);
            if (known != null && !known.equals(credential.getProvider())
                    && !credential.getProvider().equals("google.com")) {
                return Tasks.forException(new Exception(COLLISION_MESSAGE));
            }
            providerByEmail.put(key, credential.getProvider());
        }
        currentUser = new FirebaseUser(uid, email, claims.getQueryParameter("name"), credential.getProvider());
        return Tasks.forResult(currentUser);
    }

    /**
     * Signs the current user out.
     */
    public void signOut() {
        currentUser = null;
    }
}
