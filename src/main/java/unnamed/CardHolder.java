/*
 * Lets card-drawing code push a background, size limits and shadow padding into a host view, and
 * read back the host's view, drawable and display settings.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface CardHolder {

    void setBackgroundDrawable(Drawable drawable);

    void setMinimumSize(int width, int height);

    void setShadowPadding(int left, int top, int right, int bottom);

    boolean isVisibleOnScreen();

    View getView();

    boolean getPreventCornerOverlap();

    Drawable getDrawable();
}
