package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorbeto.giri_music.R;

/**
 * Fills a caller's Dialog with the app's popup layout (title, message and up to three buttons) and
 * shows it.
 */
public class AlertDialogBuilder {

    public Context context;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Shows the dialog with the texts and click listeners. A null title or button text hides that
     * view. A button with a null listener closes the dialog; the negative button closes it after its
     * listener in any case.
     */
    public void showDialog(String title, String message, String positiveText, String neutralText, String negativeText,
            View.OnClickListener positiveListener, View.OnClickListener neutralListener,
            final View.OnClickListener negativeListener, final Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_popup);
        dialog.setCancelable(true);

        TextView titleView = dialog.findViewById(R.id.download_dialog_title);
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.download_dialog_msg)).setText(message);

        setUpButton(dialog.findViewById(R.id.btn_positive), positiveText, positiveListener, dialog);
        setUpButton(dialog.findViewById(R.id.btn_nutral), neutralText, neutralListener, dialog);
        setUpButton(dialog.findViewById(R.id.btn_negative), negativeText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                dialog.dismiss();
            }
        }, dialog);
        dialog.show();
    }

    /** Hides the button when its text is null; otherwise sets the text and the listener (or a dismiss). */
    private void setUpButton(Button button, String text, final View.OnClickListener listener, final Dialog dialog) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
