// Stands in for the SpinKit library's SpriteAnimatorBuilder (the library is not served): builds a sprite's looping animator.
package unnamed;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Property;

/**
 * Builds an endless animator of a sprite's scale through keyframes.
 */
public class SpriteAnimatorBuilder {

    /**
     * A sprite's scale, set through setScale(float).
     */
    public static final Property<Sprite, Float> SCALE = new Property<Sprite, Float>(Float.class, "scale") {
        @Override
        public Float get(Sprite sprite) {
            return sprite.scale;
        }

        @Override
        public void set(Sprite sprite, Float value) {
            sprite.setScale(value);
        }
    };

    public final Sprite sprite;
    public PropertyValuesHolder scaleHolder;
    public long duration = 2000;
    public TimeInterpolator interpolator;

    public SpriteAnimatorBuilder(Sprite sprite) {
        this.sprite = sprite;
    }

    /**
     * Scale keyframes: values[i] at fractions[i] of the cycle.
     */
    public SpriteAnimatorBuilder scale(float[] fractions, float... values) {
        Keyframe[] keyframes = new Keyframe[fractions.length];
        for (int i = 0; i < fractions.length; i++) {
            keyframes[i] = Keyframe.ofFloat(fractions[i], values[i]);
        }
        scaleHolder = PropertyValuesHolder.ofKeyframe(SCALE, keyframes);
        return this;
    }

    /**
     * Sets the cycle's length in ms.
     */
    public SpriteAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Eases in and out within each stretch between the given fractions, reaching each fraction on time.
     */
    public SpriteAnimatorBuilder easeInOut(final float[] fractions) {
        interpolator = new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                for (int i = 0; i < fractions.length - 1; i++) {
                    float start = fractions[i];
                    float end = fractions[i + 1];
                    if (input >= start && input <= end && end > start) {
                        float local = (input - start) / (end - start);
                        float eased = (float) (Math.cos((local + 1) * Math.PI) / 2.0f) + 0.5f;
                        return start + eased * (end - start);
                    }
                }
                return input;
            }
        };
        return this;
    }

    /**
     * Builds the animator, repeating without end.
     */
    public ValueAnimator build() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite, scaleHolder);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        return animator;
    }
}
