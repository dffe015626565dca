// Stand-in for Google Mobile Ads' AdManagerInterstitialAd (com.google.android.gms:play-services-ads): no ad network behind it.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * A full-screen ad. Loading reports "loaded" inside {@link #load}, never later; with no ad to draw,
 * {@link #show(Activity)} ends at once in {@code onAdDismissedFullScreenContent()}, so the screen
 * that waited for the ad opens once.
 */
public class AdManagerInterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;

    /**
     * Loads an ad and tells the callback before returning.
     *
     * @param context  the context
     * @param adUnitId the ad unit
     * @param request  the request
     * @param callback hears the outcome
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
            AdManagerInterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new AdManagerInterstitialAd());
    }

    /**
     * @param callback hears when the ad closes
     */
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * Shows the ad over the activity; there is nothing to draw, so it is dismissed right away.
     *
     * @param activity the activity under the ad
     */
    public void show(Activity activity) {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
