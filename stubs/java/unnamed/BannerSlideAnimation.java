// Stand-in for the image slider library's DescriptionAnimation (com.potyvideo slider, after daimajia AndroidImageSlider).
package unnamed;

import android.view.View;

import com.potyvideo.slider.library.Animations.BaseAnimationInterface;

/**
 * Fades each slide in as it comes.
 */
public class BannerSlideAnimation implements BaseAnimationInterface {

    @Override
    public void onCurrentItemDisappear(View current) {
        current.animate().cancel();
        current.setAlpha(1f);
    }

    @Override
    public void onNextItemAppear(View next) {
        next.setAlpha(0f);
        next.animate().alpha(1f).setDuration(400).start();
    }
}
