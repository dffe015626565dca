// Stand-in for Firebase Auth's FacebookAuthProvider (com.google.firebase:firebase-auth).
package unnamed;

/**
 * Makes credentials from Facebook access tokens.
 */
public class FacebookAuthProvider {

    /**
     * @param accessToken the Facebook access token
     * @return the credential
     */
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
