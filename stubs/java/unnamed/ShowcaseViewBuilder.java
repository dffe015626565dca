// Stand-in for SlideUp-Android's SlideUpBuilder (com.mancj:SlideUp-Android, JitPack only).
package unnamed;

import android.view.Gravity;
import android.view.View;

/**
 * Builds a {@link ShowcaseView} around a view.
 */
public class ShowcaseViewBuilder {

    private final View view;
    private ShowcaseView.State startState = ShowcaseView.State.HIDDEN;
    private int startGravity = Gravity.BOTTOM;
    private boolean loggingEnabled;
    private ShowcaseView.Listener listener;

    /**
     * @param view the panel's view
     */
    public ShowcaseViewBuilder(View view) {
        this.view = view;
    }

    /**
     * @param state the state the panel starts in
     * @return this builder
     */
    public ShowcaseViewBuilder withStartState(ShowcaseView.State state) {
        startState = state;
        return this;
    }

    /**
     * @param gravity the edge the panel comes from, {@link Gravity#BOTTOM} or {@link Gravity#TOP}
     * @return this builder
     */
    public ShowcaseViewBuilder withStartGravity(int gravity) {
        startGravity = gravity;
        return this;
    }

    /**
     * @param enabled whether the panel logs its changes
     * @return this builder
     */
    public ShowcaseViewBuilder withLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
        return this;
    }

    /**
     * @param listener hears the panel
     * @return this builder
     */
    public ShowcaseViewBuilder withListener(ShowcaseView.Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * @return the panel, in its start state
     */
    public ShowcaseView build() {
        return new ShowcaseView(view, startState, startGravity, loggingEnabled, listener);
    }
}
