package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;

public class CircleFadeIndicator extends z50 {

    @Override
    public e60[] O() {
        CircleFadeDot[] dots = new CircleFadeDot[12];
        for (int i = 0; i < 12; i++) {
            dots[i] = new CircleFadeDot();

            // each dot starts 100 ms after the previous one
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dots[i].t(i * 100);
            } else {
                // Below N every delay is shifted back one full cycle, giving -1200 to -100.
                dots[i].t(i * 100 - 1200);
            }
        }
        return dots;
    }

    public class CircleFadeDot extends a60 {
        public CircleFadeDot() {
            C(0f);
        }

        @Override
        public ValueAnimator r() {

            // Keyframes 0, 1, 0 at fractions 0, 0.5 and 1. The 1200 passed to c() equals 12 dots ×
            // 100.
            final float[] scaleFractions = {0f, 0.5f, 1f};
            return new s50(this)
                    .l(scaleFractions, 0f, 1f, 0f)
                    .c(1200)
                    .d(scaleFractions)
                    .b();
        }
    }

}
