package unnamed;

import android.content.Context;

/**
 * Screen measurements.
 */
public class ScreenHelper {

    public Context context;

    public ScreenHelper(Context context) {
        this.context = context;
    }

    /** The screen width in pixels. */
    public int getWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
