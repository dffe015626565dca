package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbeto.giri_music.R;

import java.util.HashMap;
import java.util.List;

/**
 * Bookmarks grouped by album. A group row shows the album's name; a child row shows the chapter's
 * name and the bookmarked position as TimeFormatter text, which the screen reads back when the row
 * is tapped. The child row and its delete button carry the BookmarkItem as tag, so the screen's
 * deleteBookmarksFromExpanded (wired in the row layout) knows which bookmark to delete.
 */
public class BookmarkExpandableAdapter extends AlbumGroupedAdapter<BookmarkItem> {

    /**
     * Takes the screen (whose methods the rows' XML onClick reach), the album names and the
     * bookmarks of each album.
     */
    public BookmarkExpandableAdapter(Context context, List<String> groupNames,
            HashMap<String, List<BookmarkItem>> childrenByGroup) {
        super(context, groupNames, childrenByGroup);
    }

    /** The bookmark's stored id. */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return ((BookmarkItem) getChild(groupPosition, childPosition)).getId();
    }

    /** Shows the chapter's name and the position, and tags the row and its delete button. */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.bookmark_list_item, parent, false);
        }
        BookmarkItem bookmark = (BookmarkItem) getChild(groupPosition, childPosition);
        ((TextView) row.findViewById(R.id.TextViewChapterName)).setText(bookmark.chapterName);
        ((TextView) row.findViewById(R.id.TextViewBookmarkPt))
                .setText(timeFormatter.formatTime(bookmark.position));
        row.setTag(bookmark);
        row.findViewById(R.id.bookmark_delete).setTag(bookmark);
        return row;
    }
}
