// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The size of a banner.
 */
public class AdSize {

    /**
     * Full width; 32, 50 or 90 dp high depending on the screen height, as the real smart banner.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    /**
     * @param context a context for the display metrics
     * @return the banner height in pixels
     */
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenDp = metrics.heightPixels / metrics.density;
        int dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return Math.round(dp * metrics.density);
    }
}
