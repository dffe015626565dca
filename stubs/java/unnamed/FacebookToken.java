// Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core).
package unnamed;

/**
 * The access token of a Facebook login.
 */
public class FacebookToken {

    private final String token;

    FacebookToken(String token) {
        this.token = token;
    }

    /**
     * @return the token; it carries the account's claims (id, email, name) as query parameters
     */
    public String getToken() {
        return token;
    }
}
