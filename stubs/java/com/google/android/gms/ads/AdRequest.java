// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads;

/**
 * One request for an ad.
 */
public class AdRequest {

    /**
     * Builds an {@link AdRequest}.
     */
    public static class Builder {

        /**
         * @return the request
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
