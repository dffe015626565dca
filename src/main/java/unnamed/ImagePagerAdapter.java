package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dorbeto.giri_music.R;

import java.util.ArrayList;

/**
 * Pages of the picture viewer, one picture each, loaded from the album's picture address followed
 * by the picture's name. A tap on a page reaches the viewer's hideLayout (wired in the page
 * layout), which shows or hides the viewer's bars.
 */
public class ImagePagerAdapter extends PagerAdapter {
    public Activity activity;
    public ArrayList<ImageItem> images;
    public String basePath;
    public AlbumInfo album;

    /**
     * Takes the viewer, the pictures, the address they are under and their album.
     */
    public ImagePagerAdapter(Activity activity, ArrayList<ImageItem> images, String basePath, AlbumInfo album) {
        this.activity = activity;
        this.images = images;
        this.basePath = basePath;
        this.album = album;
    }

    /** Number of pictures. */
    @Override
    public int getCount() {
        return images.size();
    }

    /** True when the view is the page of the object. */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Builds the page of a picture and adds it to the pager. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = (ImageView) activity.getLayoutInflater()
                .inflate(R.layout.layout_fullscreen_image, container, false);
        Glide.with(activity)
                .load(basePath + "/" + images.get(position).getImageName())
                .placeholder(R.drawable.picture_placeholder)
                .into(page);
        container.addView(page);
        return page;
    }

    /** Removes the page of a picture from the pager. */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
