// Stands in for the SpinKit library's circle container sprite (obfuscated as z50): child sprites set around a ring.
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Holds the sprites O() gives and draws them evenly around a ring, the first at the top.
 */
public abstract class z50 extends e60 {
    public final e60[] sprites;

    public z50() {
        sprites = O();
    }

    /**
     * Gives the child sprites.
     */
    public abstract e60[] O();

    /**
     * The container itself has no animation; its children have theirs.
     */
    @Override
    public ValueAnimator r() {
        return null;
    }

    @Override
    public void start() {
        for (e60 sprite : sprites) {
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
        for (e60 sprite : sprites) {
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
