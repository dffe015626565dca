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
 * Highlights grouped by album. A group row shows the album's name; a child row shows the chapter's
 * name and the highlight's start and end as TimeFormatter text, which the screen reads back when
 * the row is tapped. The child row and its delete button carry the Highlight as tag, so the
 * screen's deleteHighlight (wired in the row layout) knows which highlight to delete.
 */
public class HighlightListAdapter extends AlbumGroupedAdapter<Highlight> {

    /**
     * Takes the screen (whose methods the rows' XML onClick reach), the album names and the
     * highlights of each album.
     */
    public HighlightListAdapter(Context context, List<String> groupNames,
            HashMap<String, List<Highlight>> childrenByGroup) {
        super(context, groupNames, childrenByGroup);
    }

    /** The highlight's stored id. */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return ((Highlight) getChild(groupPosition, childPosition)).getId();
    }

    /** Shows the chapter's name, the start and the end, and tags the row and its delete button. */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.highlight_list_item, parent, false);
        }
        Highlight highlight = (Highlight) getChild(groupPosition, childPosition);
        ((TextView) row.findViewById(R.id.TextViewChapterName)).setText(highlight.chapterName);
        ((TextView) row.findViewById(R.id.TextViewStartPt))
                .setText(timeFormatter.formatTime(highlight.startTime));
        ((TextView) row.findViewById(R.id.TextViewStopPt))
                .setText(timeFormatter.formatTime(highlight.stopTime));
        row.setTag(highlight);
        row.findViewById(R.id.highlight_delete).setTag(highlight);
        return row;
    }
}
