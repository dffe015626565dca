// Stand-in for the image slider library's BaseSliderView (com.potyvideo slider, after daimajia AndroidImageSlider).
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * One slide of a {@link com.potyvideo.slider.library.SliderLayout}: an image, a bundle of the
 * caller's values, and a listener told when the slide is tapped.
 */
public abstract class SliderView {

    /**
     * Hears taps on a slide.
     */
    public interface OnSliderClickListener {
        /**
         * @param slider the tapped slide
         */
        void onSliderClick(SliderView slider);
    }

    /**
     * How the image fills the slide.
     */
    public enum ScaleType {
        /** Stretched to the slide's size. */
        Fit
    }

    protected final Context context;
    private Bundle bundle;
    private OnSliderClickListener onSliderClickListener;

    /**
     * @param context the context
     */
    protected SliderView(Context context) {
        this.context = context;
    }

    /**
     * @param listener hears taps
     * @return this slide
     */
    public SliderView setOnSliderClickListener(OnSliderClickListener listener) {
        onSliderClickListener = listener;
        return this;
    }

    /**
     * @param type how the image fills the slide (Fit is the only one)
     * @return this slide
     */
    public SliderView scaleType(ScaleType type) {
        return this;
    }

    /**
     * @param bundle the caller's values for this slide
     * @return this slide
     */
    public SliderView setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    /**
     * @return the caller's values for this slide
     */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * @return a new view showing this slide
     */
    public abstract View getView();

    /**
     * Loads the image (a URL or a resource id) into the view with Glide and makes a tap reach the
     * listener.
     *
     * @param target the view
     * @param image  the image
     */
    protected void bindImage(ImageView target, Object image) {
        target.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context).load(image).into(target);
        target.setOnClickListener(v -> {
            if (onSliderClickListener != null) onSliderClickListener.onSliderClick(this);
        });
    }
}
