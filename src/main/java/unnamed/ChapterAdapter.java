package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.musicplayer.MusicPlayerService;

import java.util.ArrayList;

/**
 * Rows of an album's chapter list: the chapter's name, a mark when its file is downloaded, and the
 * name in bold for the chapter the player is playing. The item of each position is the
 * DownloadItem itself, so the lists read their selection back with getItemAtPosition.
 */
public class ChapterAdapter extends ArrayAdapter<DownloadItem> {
    public int layoutId;

    /**
     * Takes the screen, the row layout and the list of chapters it shows.
     */
    public ChapterAdapter(Context context, int layoutId, ArrayList<DownloadItem> chapters) {
        super(context, layoutId, chapters);
        this.layoutId = layoutId;
    }

    /**
     * Fills a row with the chapter's name and its downloaded mark.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        DownloadItem chapter = getItem(position);
        TextView name = row.findViewById(R.id.chapter_name);
        ImageView downloaded = row.findViewById(R.id.chapter_downloaded);
        name.setText(chapter.getName());
        name.setTypeface(null, isPlaying(chapter) ? Typeface.BOLD : Typeface.NORMAL);
        downloaded.setVisibility(chapter.getDownloadStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
        return row;
    }

    /**
     * True when the player's playlist is loaded and its current chapter is this one.
     */
    public boolean isPlaying(DownloadItem chapter) {
        PlaylistItem[] playlist = MusicPlayerService.chapters;
        Integer index = MusicPlayerService.currentIndex;
        return MusicPlayerService.playlistLoaded && playlist != null && index != null
                && index < playlist.length && chapter.getId().equals(playlist[index].track.getId());
    }
}
