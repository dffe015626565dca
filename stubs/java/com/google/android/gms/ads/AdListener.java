// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads;

/**
 * Receives the outcome of a banner load. Subclasses override what they need and may call super.
 */
public abstract class AdListener {

    /**
     * Called when the ad failed to load.
     *
     * @param error why
     */
    public void onAdFailedToLoad(LoadAdError error) {
    }

    /**
     * Called when an ad has loaded.
     */
    public void onAdLoaded() {
    }
}
