// Stand-in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-core).
package unnamed;

import android.content.Intent;

/**
 * Routes the Facebook login screen's result to the registered callback.
 */
public class CallbackManager {

    /**
     * The callback {@link FacebookManager#registerCallback} registered.
     */
    FacebookCallback<FacebookLoginResult> loginCallback;

    /**
     * Makes {@link CallbackManager}s.
     */
    public static class Factory {

        /**
         * @return a new manager
         */
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Hands a login result to the callback; results of other requests are left alone.
     *
     * @param requestCode the request
     * @param resultCode  the result code
     * @param data        the result
     * @return true when the result was the Facebook login's
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookManager.REQUEST_CODE || loginCallback == null) return false;
        FacebookManager.getInstance().finishLogin(resultCode, data, loginCallback);
        return true;
    }
}
