package unnamed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Full-screen image paging: a page sliding out to the left moves normally, while a page leaving to
 * the right stays in place, fades and shrinks, so the next page seems to come from below.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    public static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The page moving to the left, or the page at rest.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page moving to the right: counter its slide and fade it out while it shrinks.
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
