package unnamed;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows short messages on a screen as a snackbar anchored on one of its views.
 */
public class SnackbarHelper {

    public Activity activity;
    public int anchorViewId;

    /** The activity and the id of the view the messages are anchored on. */
    public SnackbarHelper(Activity activity, int anchorViewId) {
        this.activity = activity;
        this.anchorViewId = anchorViewId;
    }

    /** Shows the message; it stays until dismissed when indefinite, otherwise for a long while. */
    public void showMessage(String message, boolean indefinite) {
        Snackbar.make(activity.findViewById(anchorViewId), message,
                indefinite ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG).show();
    }
}
