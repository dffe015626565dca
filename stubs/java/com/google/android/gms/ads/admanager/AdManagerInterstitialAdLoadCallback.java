// Stand-in for Google Mobile Ads' AdManagerInterstitialAdLoadCallback (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

/**
 * Receives the outcome of {@link AdManagerInterstitialAd#load}.
 */
public abstract class AdManagerInterstitialAdLoadCallback {

    /**
     * Called when the ad has loaded.
     *
     * @param ad the ad, ready to show
     */
    public void onAdLoaded(AdManagerInterstitialAd ad) {
    }

    /**
     * Called when no ad loaded.
     *
     * @param error why
     */
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
