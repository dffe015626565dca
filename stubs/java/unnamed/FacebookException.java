// Stand-in for the Facebook SDK's FacebookException (com.facebook.android:facebook-core).
package unnamed;

/**
 * A Facebook login error.
 */
public class FacebookException extends RuntimeException {

    /**
     * @param message what went wrong
     */
    public FacebookException(String message) {
        super(message);
    }
}
