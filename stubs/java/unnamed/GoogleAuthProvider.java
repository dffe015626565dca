// Stand-in for Firebase Auth's GoogleAuthProvider (com.google.firebase:firebase-auth).
package unnamed;

/**
 * Makes credentials from Google sign-in tokens.
 */
public class GoogleAuthProvider {

    /**
     * @param idToken     the Google account's id token
     * @param accessToken an access token, unused
     * @return the credential
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
