// Stand-in for the spinner library's SpinKitView (com.github.ybq:Android-SpinKit), which no registry here serves.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A loading spinner: the platform's indeterminate progress wheel.
 */
public class SpinKitView extends ProgressBar {

    /**
     * Inflation from XML.
     *
     * @param context the context
     * @param attrs   XML attributes
     */
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
