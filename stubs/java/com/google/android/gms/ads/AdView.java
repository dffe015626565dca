// Stand-in for Google Mobile Ads' AdView (com.google.android.gms:play-services-ads): a banner with no ad network behind it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner view. There is no ad network here: a load fails with "no fill" inside
 * {@link #loadAd(AdRequest)}, told to the listener set at that moment; nothing is reported later.
 */
public class AdView extends View {

    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    /**
     * @param context the context
     */
    public AdView(Context context) {
        super(context);
    }

    /**
     * Inflation from XML.
     *
     * @param context the context
     * @param attrs   XML attributes
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads a banner: no ad network answers, so the current listener hears of a failure now.
     *
     * @param request the request
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL,
                    "No ad network here: no ad for unit " + adUnitId));
        }
    }

    /**
     * @param listener receives the outcome of later loads
     */
    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * @param size the banner size
     */
    public void setAdSize(AdSize size) {
        adSize = size;
        requestLayout();
    }

    /**
     * @param id the ad unit that loads fill
     */
    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                resolveSize(adSize.getHeightInPixels(getContext()), heightMeasureSpec));
    }
}
