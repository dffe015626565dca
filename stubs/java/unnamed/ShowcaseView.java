// Stand-in for SlideUp-Android's SlideUp (com.mancj:SlideUp-Android, JitPack only): a panel that slides in and out.
package unnamed;

import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * A panel shown over the screen. {@link #show()} makes it visible, {@link #hide()} or a drag
 * towards its start edge (down for a bottom panel) by a third of its height makes it gone; each
 * tells the visibility listener.
 */
public class ShowcaseView {

    /**
     * The panel's state.
     */
    public enum State {
        /** Gone. */
        HIDDEN,
        /** Visible. */
        SHOWED
    }

    /**
     * Hears the panel.
     */
    public interface Listener {
        /**
         * Hears the panel's visibility.
         */
        interface Visibility extends Listener {
            /**
             * @param visibility {@link View#VISIBLE} or {@link View#GONE}
             */
            void onVisibilityChanged(int visibility);
        }
    }

    private final View view;
    private final boolean loggingEnabled;
    private final Listener listener;

    ShowcaseView(View view, State startState, final int startGravity, boolean loggingEnabled, Listener listener) {
        this.view = view;
        this.loggingEnabled = loggingEnabled;
        this.listener = listener;
        view.setVisibility(startState == State.HIDDEN ? View.GONE : View.VISIBLE);
        final int direction = startGravity == Gravity.TOP ? -1 : 1;
        view.setOnTouchListener(new View.OnTouchListener() {
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float moved = Math.max(0f, (event.getRawY() - startY) * direction);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.setTranslationY(moved * direction);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setTranslationY(0f);
                        if (moved > v.getHeight() / 3f) hide();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Shows the panel and tells the listener.
     */
    public void show() {
        view.setVisibility(View.VISIBLE);
        notifyVisibility(View.VISIBLE);
    }

    /**
     * Hides the panel and tells the listener.
     */
    public void hide() {
        view.setVisibility(View.GONE);
        notifyVisibility(View.GONE);
    }

    private void notifyVisibility(int visibility) {
        if (loggingEnabled) Log.d("ShowcaseView", "visibility " + visibility);
        if (listener instanceof Listener.Visibility) {
            ((Listener.Visibility) listener).onVisibilityChanged(visibility);
        }
    }
}
