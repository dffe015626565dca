// Stand-in for Firebase Auth's UserInfo (com.google.firebase:firebase-auth): one sign-in provider linked to a user.
package unnamed;

/**
 * A sign-in provider linked to a {@link FirebaseUser}.
 */
public class ProviderInfo {

    private final String providerId;

    ProviderInfo(String providerId) {
        this.providerId = providerId;
    }

    /**
     * @return the provider's id, such as "google.com" or "facebook.com"
     */
    public String getProviderId() {
        return providerId;
    }
}
