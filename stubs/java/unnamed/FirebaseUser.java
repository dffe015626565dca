// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth).
package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * A user signed in to Firebase through one provider.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;
    private final List<ProviderInfo> providerData;

    /**
     * @param uid         the user's id
     * @param email       the email, null when the provider gave none
     * @param displayName the name
     * @param providerId  the provider the user signed in with
     */
    public FirebaseUser(String uid, String email, String displayName, String providerId) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.providerData = Collections.singletonList(new ProviderInfo(providerId));
    }

    /**
     * @return the user's id
     */
    public String getUid() {
        return uid;
    }

    /**
     * @return the email, or null
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return the name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the providers linked to the user
     */
    public List<? extends ProviderInfo> getProviderData() {
        return providerData;
    }
}
