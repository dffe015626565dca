package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorbeto.giri_music.R;

import java.util.ArrayList;

/**
 * Cells of an album's picture grid: each loads its picture from the album's picture address
 * followed by the picture's name.
 */
public class ImageGridAdapter extends ArrayAdapter<ImageItem> {
    public int layoutId;
    public String basePath;

    /**
     * Takes the screen, the cell layout, the album's pictures and the address they are under.
     */
    public ImageGridAdapter(Context context, int layoutId, ArrayList<ImageItem> images, String basePath) {
        super(context, layoutId, images);
        this.layoutId = layoutId;
        this.basePath = basePath;
    }

    /**
     * Fills a cell with its picture; the placeholder shows until it has loaded.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        ImageView picture = cell.findViewById(R.id.grid_image);
        Glide.with(getContext())
                .load(basePath + "/" + getItem(position).getImageName())
                .placeholder(R.drawable.picture_placeholder)
                .into(picture);
        return cell;
    }
}
