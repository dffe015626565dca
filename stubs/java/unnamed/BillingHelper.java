// Stand-in for the in-app billing sample's IabHelper: there is no store here, so it answers unpaid, always.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * In-app billing without a store. Setup succeeds, the inventory holds nothing owned, and a
 * purchase flow ends without a purchase ("3:Billing Unavailable"). Setup and the inventory answer
 * inside the call; the purchase flow's refusal comes after it has returned, posted on the main
 * looper, as a store answers once its own screen has closed. What the user owns comes only from
 * {@link #ownedPurchase(String)}, which returns null; no app class overrides it. A test may
 * override it in a subclass of its own to stand for a paid user.
 */
public class BillingHelper {

    private static final String TAG = "BillingHelper";

    private boolean debugLogging;

    /**
     * @param context          the context
     * @param base64PublicKey  the app's store key (no store here to check it against)
     */
    public BillingHelper(Context context, String base64PublicKey) {
    }

    /**
     * @param enable whether to log each step
     */
    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Sets up billing: nothing to connect to, so it succeeds at once.
     *
     * @param listener hears the outcome
     */
    public void startSetup(SetupListener listener) {
        log("Setup.");
        listener.onSetupFinished(new Result(0, "Setup successful."));
    }

    /**
     * Queries what the user owns; the answer comes inside the call.
     *
     * @param listener hears the inventory
     */
    public void queryInventoryAsync(InventoryListener listener) {
        log("Querying inventory.");
        listener.onQueryInventoryFinished(new Result(0, "Inventory refresh successful."), new Inventory());
    }

    /**
     * Starts a purchase: there is no store to buy from, so the flow ends without a purchase. The
     * listener hears it after this call has returned, on the main looper.
     *
     * @param activity    the activity that buys
     * @param sku         the product
     * @param requestCode the request code of the store's screen
     * @param listener    hears the outcome
     * @param payload     the developer payload
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseFinishedListener listener, String payload) {
        log("Purchase flow for " + sku + ": no store.");
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onPurchaseFinished(new Result(3, "Unable to buy item"), null));
    }

    /**
     * No store screen is ever started, so no result is this helper's.
     *
     * @param requestCode the request
     * @param resultCode  the result code
     * @param data        the result
     * @return false: the result is the caller's to handle
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Releases the helper: nothing is held.
     */
    public void dispose() {
        log("Disposing.");
    }

    /**
     * The store's record of a product the user owns. There is no store, so none.
     *
     * @param sku the product
     * @return null
     */
    protected BillingPurchase ownedPurchase(String sku) {
        return null;
    }

    private void log(String message) {
        if (debugLogging) Log.d(TAG, message);
    }

    /**
     * Hears the end of setup.
     */
    public interface SetupListener {
        /**
         * @param result the outcome
         */
        void onSetupFinished(Result result);
    }

    /**
     * Hears the inventory.
     */
    public interface InventoryListener {
        /**
         * @param result    the outcome
         * @param inventory what the user owns
         */
        void onQueryInventoryFinished(Result result, Inventory inventory);
    }

    /**
     * Hears the end of a purchase flow.
     */
    public interface PurchaseFinishedListener {
        /**
         * @param result   the outcome
         * @param purchase the purchase, null when there is none
         */
        void onPurchaseFinished(Result result, BillingPurchase purchase);
    }

    /**
     * The outcome of a billing step: a response code and a message.
     */
    public static class Result {
        private final int response;
        private final String message;

        Result(int response, String message) {
            this.response = response;
            this.message = message;
        }

        /**
         * @return true when the step succeeded
         */
        public boolean isSuccess() {
            return response == 0;
        }

        /**
         * @return true when the step failed
         */
        public boolean isFailure() {
            return !isSuccess();
        }

        /**
         * @return the message with the response as "code:Description", as the sample's IabResult
         */
        @Override
        public String toString() {
            String description = response == 0 ? "OK" : response == 3 ? "Billing Unavailable" : "Error";
            return "IabResult: " + message + " (response: " + response + ":" + description + ")";
        }
    }

    /**
     * What the user owns.
     */
    public class Inventory {

        /**
         * @param sku the product
         * @return the purchase of it, or null when it isn't owned
         */
        public BillingPurchase getPurchase(String sku) {
            return ownedPurchase(sku);
        }
    }
}
