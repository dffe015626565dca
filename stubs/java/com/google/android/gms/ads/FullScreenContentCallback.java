// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads;

/**
 * Hears what happens to a full-screen ad once shown.
 */
public abstract class FullScreenContentCallback {

    /**
     * Called when the ad has been closed.
     */
    public void onAdDismissedFullScreenContent() {
    }

    /**
     * Called when the ad could not be shown, for example because it expired.
     *
     * @param adError why
     */
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
