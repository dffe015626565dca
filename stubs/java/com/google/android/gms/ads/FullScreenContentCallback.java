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
}
