// Stand-in for the Facebook SDK's LoginResult (com.facebook.android:facebook-login).
package unnamed;

/**
 * The result of a successful Facebook login.
 */
public class FacebookLoginResult {

    private final FacebookToken token;

    FacebookLoginResult(FacebookToken token) {
        this.token = token;
    }

    /**
     * @return the login's access token
     */
    public FacebookToken getFacebookToken() {
        return token;
    }
}
