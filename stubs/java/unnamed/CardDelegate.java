// Stands in for androidx.cardview's CardViewImpl, the package-private interface behind a card view's background.
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Sets up and changes a card's background, corner radius, elevation and padding through its holder.
 */
public interface CardDelegate {

    void initialize(CardHolder holder, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation);

    void setRadius(CardHolder holder, float radius);

    float getRadius(CardHolder holder);

    void setElevation(CardHolder holder, float elevation);

    float getElevation(CardHolder holder);

    void initializeDelegate(CardHolder holder);

    void setMaxElevation(CardHolder holder, float maxElevation);

    float getMaxElevation(CardHolder holder);

    float getMinWidth(CardHolder holder);

    float getMinHeight(CardHolder holder);

    void updatePadding(CardHolder holder);

    void setupDrawableHelper();

    void setBackgroundColor(CardHolder holder, ColorStateList color);

    ColorStateList getBackgroundColor(CardHolder holder);
}
