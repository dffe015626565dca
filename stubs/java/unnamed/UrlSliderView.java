// Stand-in for the image slider library's DefaultSliderView (com.potyvideo slider, after daimajia AndroidImageSlider).
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A slide that shows one image, from a URL or a drawable resource.
 */
public class UrlSliderView extends SliderView {

    private Object image;

    /**
     * @param context the context
     */
    public UrlSliderView(Context context) {
        super(context);
    }

    /**
     * @param url the image's URL
     * @return this slide
     */
    public SliderView imageUrl(String url) {
        image = url;
        return this;
    }

    /**
     * @param resId the image's drawable resource
     * @return this slide
     */
    public SliderView imageRes(int resId) {
        image = resId;
        return this;
    }

    @Override
    public View getView() {
        ImageView view = new ImageView(context);
        bindImage(view, image);
        return view;
    }
}
