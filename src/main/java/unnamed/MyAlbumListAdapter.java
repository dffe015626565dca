package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorbeto.giri_music.MyAlbumsActivity;
import com.dorbeto.giri_music.R;

import java.util.ArrayList;

/**
 * Rows of My albums: picture, name, author and the full / demo buttons, which carry the row's
 * AlbumInfo as their tag and call MyAlbumsActivity's button handlers.
 */
public class MyAlbumListAdapter extends ArrayAdapter<AlbumInfo> {
    public int layoutId;
    public MyAlbumsActivity albumsActivity;

    public MyAlbumListAdapter(Context context, int layoutId, ArrayList<AlbumInfo> albums) {
        super(context, layoutId, albums);
        this.layoutId = layoutId;
        this.albumsActivity = (MyAlbumsActivity) context;
    }

    /**
     * Fills a row. A recycled row may still show the delete panel of a long press, so each bind
     * shows the row content again and hides the panel.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        final AlbumInfo album = getItem(position);
        row.findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
        row.findViewById(R.id.layout_delete_album).setVisibility(View.GONE);
        row.findViewById(R.id.layout_album_row_buttons).setVisibility(View.VISIBLE);
        ((TextView) row.findViewById(R.id.txt_album_row_name)).setText(album.getAlbumDisplayName());
        ((TextView) row.findViewById(R.id.txt_album_row_author)).setText(album.getAuthorName());
        ImageView image = row.findViewById(R.id.imageViewAlbum);
        Glide.with(getContext()).load(album.getSmallImageUrl().replaceAll(" ", "%20"))
                .placeholder(R.drawable.ic_empty)
                .error(R.drawable.ic_empty)
                .dontAnimate()
                .into(image);

        View paidButton = row.findViewById(R.id.btn_album_row_paid);
        paidButton.setTag(album);
        paidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumsActivity.onPaidButtonClick(v);
            }
        });
        View demoButton = row.findViewById(R.id.btn_album_row_demo);
        demoButton.setTag(album);
        demoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumsActivity.onDemoButtonClick(v);
            }
        });
        return row;
    }
}
