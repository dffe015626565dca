package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorbeto.giri_music.R;

import java.util.ArrayList;

/**
 * Rows of the news and events list: title, date with time and place, and description. Each row
 * carries its EventItem as tag, which the screen reads when the row is tapped.
 */
public class EventAdapter extends ArrayAdapter<EventItem> {
    public int layoutId;

    /**
     * Takes the screen, the row layout and the events in the order to show them.
     */
    public EventAdapter(Context context, int layoutId, ArrayList<EventItem> events) {
        super(context, layoutId, events);
        this.layoutId = layoutId;
    }

    /**
     * Fills a row with the event and tags it with the event.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        EventItem event = getItem(position);
        ((TextView) row.findViewById(R.id.event_title)).setText(event.title);
        ((TextView) row.findViewById(R.id.event_when_where)).setText(
                joinNonEmpty(joinNonEmpty(event.date, event.time, " "), event.location, ", "));
        ((TextView) row.findViewById(R.id.event_description)).setText(event.description);
        row.setTag(event);
        return row;
    }

    /**
     * The two texts joined by the separator, leaving out an empty or missing one.
     */
    public String joinNonEmpty(String first, String second, String separator) {
        if (first == null || first.isEmpty()) {
            return second == null ? "" : second;
        }
        if (second == null || second.isEmpty()) {
            return first;
        }
        return first + separator + second;
    }
}
