// Stands in for appcompat's ShowableListMenu (restricted to the library there): a popup that shows a list.
package unnamed;

import android.widget.ListView;

/**
 * A popup holding a list, as ForwardingTouchListener drives it.
 */
public interface PopupController {

    boolean isShowing();

    void dismiss();

    ListView getListView();
}
