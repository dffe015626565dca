// Stands in for the SpinKit library's CircleSprite (obfuscated as a60): a filled circle drawn at the sprite's scale.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A circle filling its bounds at scale 1.
 */
public abstract class a60 extends e60 {

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f * scale;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }
}
