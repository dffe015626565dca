// Stand-in for the Facebook SDK's FacebookCallback (com.facebook.android:facebook-core).
package unnamed;

/**
 * Hears how a Facebook login ended.
 *
 * @param <T> the result type
 */
public interface FacebookCallback<T> {

    /**
     * @param result the login's result
     */
    void onSuccess(T result);

    /**
     * Called when the user cancelled the login.
     */
    void onCancel();

    /**
     * @param error what went wrong
     */
    void onError(FacebookException error);
}
