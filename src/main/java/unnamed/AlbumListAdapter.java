package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorbeto.giri_music.R;

import java.util.ArrayList;

/**
 * Rows of the online album lists (a library tab and the search results): picture, name and author.
 * It adapts the list it is given, so add() grows the caller's own list.
 */
public class AlbumListAdapter extends ArrayAdapter<Album> {
    public int layoutId;

    public AlbumListAdapter(Context context, int layoutId, ArrayList<Album> albums) {
        super(context, layoutId, albums);
        this.layoutId = layoutId;
    }

    /**
     * Fills a row. The picture is loaded without a cross-fade, so the row image stays a
     * BitmapDrawable (the placeholder or the loaded picture), which AlbumListFragment reads back.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        Album album = getItem(position);
        ((TextView) row.findViewById(R.id.txt_album_row_name)).setText(album.getAlbumName());
        ((TextView) row.findViewById(R.id.txt_album_row_author)).setText(album.getAuthorName());
        ImageView image = row.findViewById(R.id.imageViewAlbum);
        Glide.with(getContext()).load(album.getSmallImageUrl().replaceAll(" ", "%20"))
                .placeholder(R.drawable.ic_empty)
                .error(R.drawable.ic_empty)
                .dontAnimate()
                .into(image);
        return row;
    }
}
