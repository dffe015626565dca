// Stands in for the SpinKit library's CircleSprite (the library is not served): a filled circle drawn at the sprite's scale.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A circle filling its bounds at scale 1.
 */
public abstract class CircleSprite extends Sprite {

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f * scale;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }
}
