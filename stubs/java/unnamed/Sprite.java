// Stands in for the SpinKit library's Sprite (the library is not served): a drawable with a scale and an animation delay.
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * One animated shape of a spinner. Its animator, made by onCreateAnimation(), runs after animationDelay.
 */
public abstract class Sprite extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float scale = 1f;
    public int animationDelay;
    public ValueAnimator animator;

    /**
     * Makes this sprite's animator, or null when it has none.
     */
    public abstract ValueAnimator onCreateAnimation();

    /**
     * Sets the scale the shape is drawn at.
     */
    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    /**
     * Sets the delay, in ms, before the animation starts.
     */
    public void setAnimationDelay(int delay) {
        animationDelay = delay;
    }

    /**
     * Starts the animation after its delay.
     */
    public void start() {
        if (animator == null) {
            animator = onCreateAnimation();
        }
        if (animator != null && !animator.isStarted()) {
            animator.setStartDelay(animationDelay);
            animator.start();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
