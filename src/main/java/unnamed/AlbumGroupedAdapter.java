package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorbeto.giri_music.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows grouped by album, the part BookmarkExpandableAdapter and HighlightListAdapter share: a group
 * row shows the album's name; the subclass shows the child rows and gives their stored ids.
 */
public abstract class AlbumGroupedAdapter<T> extends BaseExpandableListAdapter {
    public Context context;
    public List<String> groupNames;
    public HashMap<String, List<T>> childrenByGroup;
    public TimeFormatter timeFormatter = new TimeFormatter();

    /**
     * Takes the screen (whose methods the rows' XML onClick reach), the album names and the
     * rows of each album.
     */
    public AlbumGroupedAdapter(Context context, List<String> groupNames,
            HashMap<String, List<T>> childrenByGroup) {
        this.context = context;
        this.groupNames = groupNames;
        this.childrenByGroup = childrenByGroup;
    }

    /** Number of albums. */
    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    /** Number of rows of one album. */
    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenByGroup.get(groupNames.get(groupPosition)).size();
    }

    /** The album's name. */
    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    /** The row's item. */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenByGroup.get(groupNames.get(groupPosition)).get(childPosition);
    }

    /** The group's position. */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /** Ids are stored ids, stable across rebuilds. */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /** Shows the album's name. */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.list_group_2, parent, false);
        }
        ((TextView) row.findViewById(R.id.group_name)).setText((String) getGroup(groupPosition));
        return row;
    }

    /** Every row can be tapped. */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
