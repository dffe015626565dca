// Stand-in for the in-app billing sample's Purchase (IabHelper's util.Purchase).
package unnamed;

/**
 * A purchase the store recorded.
 */
public class BillingPurchase {

    private final String sku;
    private final String token;

    /**
     * @param sku   the product bought
     * @param token the purchase's token
     */
    public BillingPurchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    /**
     * Checks the purchase; with no store key here only its completeness can be checked.
     *
     * @return true when the purchase names a product and carries a token
     */
    public boolean verify() {
        return sku != null && token != null;
    }

    /**
     * @return the purchase's token
     */
    public String getToken() {
        return token;
    }

    /**
     * @return the product bought
     */
    public String getSku() {
        return sku;
    }
}
