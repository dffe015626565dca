// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms:play-services-ads), which needs an ad network.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Entry point of the ads SDK. There is no ad network here, so there is nothing to start.
 */
public class MobileAds {

    /**
     * The configuration set last; it changes nothing without an ad network.
     */
    private static RequestConfiguration requestConfiguration;

    /**
     * Starts the SDK: nothing to start here.
     *
     * @param context any context
     */
    public static void initialize(Context context) {
    }

    /**
     * Sets the configuration that later requests use.
     *
     * @param configuration the configuration
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
