// Stand-in for Firebase Auth's AuthCredential (com.google.firebase:firebase-auth).
package unnamed;

/**
 * A provider's token that signs a user in to Firebase.
 */
public class AuthCredential {

    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    /**
     * @return the provider's id, such as "google.com"
     */
    public String getProvider() {
        return provider;
    }

    /**
     * @return the provider's token; it carries the account's claims as query parameters
     */
    public String getToken() {
        return token;
    }
}
