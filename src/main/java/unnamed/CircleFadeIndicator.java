/*
 * Builds a twelve-dot indicator in which each dot scales from 0 up to 1 and back over 1200 ms,
 * with start delays staggered so the dots pulse one after another rather than together.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;

public class CircleFadeIndicator extends CircleLayoutContainer {

    @Override
    public Sprite[] onCreateChild() {
        CircleFadeDot[] dots = new CircleFadeDot[12];
        for (int i = 0; i < 12; i++) {
            dots[i] = new CircleFadeDot();

            // each dot starts 100 ms after the previous one
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dots[i].setAnimationDelay(i * 100);
            } else {
                // Below Android N every delay is shifted back by a full cycle: dot 0 gets -1200
                // and dot 11 gets -100, with the 100 ms spacing kept.
                dots[i].setAnimationDelay(i * 100 - 1200);
            }
        }
        return dots;
    }

    public class CircleFadeDot extends CircleSprite {
        public CircleFadeDot() {
            // Dots begin hidden at scale 0, which is also the first keyframe.
            setScale(0f);
        }

        @Override
        public ValueAnimator onCreateAnimation() {

            // Keyframes 0, 1, 0 at fractions 0, 0.5 and 1. The 1200 passed to duration() equals 12
            // dots × 100.
            final float[] scaleFractions = {0f, 0.5f, 1f};
            return new SpriteAnimatorBuilder(this)
                    .scale(scaleFractions, 0f, 1f, 0f)
                    .duration(1200)
                    .easeInOut(scaleFractions)
                    .build();
        }
    }

}
