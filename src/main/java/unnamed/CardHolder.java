package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Access to a card view's background, size, padding and state.
 */
public interface CardHolder {

    void setBackgroundDrawable(Drawable drawable);

    void setSize(int x, int y);

    void setPaddingRect(int x, int y, int l, int w);

    boolean isVisibleOnScreen();

    View getView();

    boolean isEnabledState();

    Drawable getDrawable();
}
