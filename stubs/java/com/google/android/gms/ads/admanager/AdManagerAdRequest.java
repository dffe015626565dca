// Stand-in for Google Mobile Ads' AdManagerAdRequest (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads.admanager;

/**
 * One request for an Ad Manager ad.
 */
public class AdManagerAdRequest {

    /**
     * Builds an {@link AdManagerAdRequest}.
     */
    public static class Builder {

        /**
         * @return the request
         */
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
