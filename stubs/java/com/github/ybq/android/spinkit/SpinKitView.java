// Stand-in for the spinner library's SpinKitView (com.github.ybq:Android-SpinKit), which no registry here serves.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import unnamed.CircleFadeIndicator;
import unnamed.Sprite;

/**
 * A loading spinner drawing the app's {@link CircleFadeIndicator} (twelve fading dots) in the
 * theme's accent colour; the dots animate while the view is visible.
 */
public class SpinKitView extends ProgressBar {

    private final CircleFadeIndicator indicator = new CircleFadeIndicator();

    /**
     * Inflation from XML.
     *
     * @param context the context
     * @param attrs   XML attributes
     */
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = a.getColor(0, Color.WHITE);
        a.recycle();
        for (Sprite dot : indicator.sprites) {
            dot.paint.setColor(color);
            dot.setCallback(this);
        }
        setIndeterminate(true);
        setIndeterminateDrawable(indicator);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The progress bar's constructor invalidates its default drawable before this view's fields exist.
        for (Sprite dot : indicator == null ? new Sprite[0] : indicator.sprites) {
            if (who == dot) {
                invalidate();
                return;
            }
        }
        super.invalidateDrawable(who);
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (indicator == null) return;
        if (isVisible) {
            indicator.start();
        } else {
            for (Sprite dot : indicator.sprites) {
                if (dot.animator != null) dot.animator.cancel();
            }
        }
    }
}
