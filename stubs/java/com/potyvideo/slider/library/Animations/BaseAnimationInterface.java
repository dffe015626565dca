// Stand-in for the image slider library's BaseAnimationInterface (com.potyvideo slider, after daimajia AndroidImageSlider).
package com.potyvideo.slider.library.Animations;

import android.view.View;

/**
 * An animation the slider runs on slides as they change.
 */
public interface BaseAnimationInterface {

    /**
     * @param current the slide that leaves
     */
    void onCurrentItemDisappear(View current);

    /**
     * @param next the slide that comes in
     */
    void onNextItemAppear(View next);
}
