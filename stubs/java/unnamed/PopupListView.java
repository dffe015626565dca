// Stands in for appcompat's DropDownListView (restricted to the library there): a popup's list that takes forwarded touches.
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that follows a drag begun on another view: the item under the finger is selected, and clicked when the
 * finger lifts.
 */
public class PopupListView extends ListView {

    public PopupListView(Context context) {
        super(context);
    }

    /**
     * Handles an event already moved into this list's coordinates; false once the gesture is cancelled or the
     * pointer is gone.
     */
    public boolean onForwardedEvent(MotionEvent event, int activePointerId) {
        int action = event.getActionMasked();
        int index = event.findPointerIndex(activePointerId);
        if (action == MotionEvent.ACTION_CANCEL || index < 0) {
            return false;
        }
        int position = pointToPosition((int) event.getX(index), (int) event.getY(index));
        if (position != INVALID_POSITION) {
            setSelection(position);
            if (action == MotionEvent.ACTION_UP) {
                performItemClick(getChildAt(position - getFirstVisiblePosition()), position, getItemIdAtPosition(position));
            }
        }
        return true;
    }
}
