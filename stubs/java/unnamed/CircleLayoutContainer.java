// Stands in for the SpinKit library's CircleLayoutContainer, a container sprite (the library is not served): child sprites set around a ring.
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Holds the sprites onCreateChild() gives and draws them evenly around a ring, the first at the top.
 */
public abstract class CircleLayoutContainer extends Sprite {
    public final Sprite[] sprites;

    public CircleLayoutContainer() {
        sprites = onCreateChild();
    }

    /**
     * Gives the child sprites.
     */
    public abstract Sprite[] onCreateChild();

    /**
     * The container itself has no animation; its children have theirs.
     */
    @Override
    public ValueAnimator onCreateAnimation() {
        return null;
    }

    @Override
    public void start() {
        for (Sprite sprite : sprites) {
            sprite.start();
        }
    }

    /**
     * Each child is a square at the top centre, a sixth of the ring's side.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        int size = Math.min(bounds.width(), bounds.height());
        int dot = size / 6;
        int left = bounds.centerX() - dot / 2;
        int top = bounds.centerY() - size / 2;
        for (Sprite sprite : sprites) {
            sprite.setBounds(left, top, left + dot, top + dot);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        for (int i = 0; i < sprites.length; i++) {
            int saved = canvas.save();
            canvas.rotate(i * 360f / sprites.length, bounds.exactCenterX(), bounds.exactCenterY());
            sprites[i].draw(canvas);
            canvas.restoreToCount(saved);
        }
    }
}
