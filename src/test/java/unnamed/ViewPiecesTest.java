/*
 * Runs Robolectric tests over three Android-dependent pieces. Card records what
 * RoundRectCardDelegate sets on it, so padding and minimum size can be asserted. The forwarding
 * test lays out a real anchor view with a PopupListView below it. A fake PopupController and
 * listener share a showing flag, which showPopup and dismiss toggle. The last test checks
 * CircleFadeIndicator's twelve sprites: their start delays, their initial scale and one dot's
 * animation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The library pieces that need Android: the card delegate, the touch forwarder and the dot spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPiecesTest {

    /** Records what the delegate sets on a card. */
    static class Card implements CardHolder {
        /**
         * Each field holds only the last value the delegate set, overwriting any earlier one.
         */
        Drawable background;
        int minWidth, minHeight;
        int[] padding;
        /**
         * Starts true, so the first initialize includes the corner term in the padding.
         */
        boolean preventCornerOverlap = true;

        @Override public void setBackgroundDrawable(Drawable drawable) { background = drawable; }
        @Override public void setMinimumSize(int x, int y) { minWidth = x; minHeight = y; }
        @Override public void setShadowPadding(int x, int y, int l, int w) { padding = new int[]{x, y, l, w}; }
        @Override public boolean isVisibleOnScreen() { return true; }
        @Override public View getView() { return null; }
        @Override public boolean getPreventCornerOverlap() { return preventCornerOverlap; }
        @Override public Drawable getDrawable() { return background; }
    }

    @Test
    public void cardDelegateSetsShadowPaddingAndMinimumSize() {
        Card card = new Card();
        RoundRectCardDelegate delegate = new RoundRectCardDelegate();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        delegate.initialize(card, activity, ColorStateList.valueOf(Color.WHITE), 10f, 4f, 4f);
        // shadow 4 (6 at top and bottom) plus 10 * (1 - cos 45) = 2.93 for the corners
        assertEquals(7, card.padding[0]);
        assertEquals(9, card.padding[1]);
        assertEquals(28, card.minWidth);
        assertEquals(30, card.minHeight);
        // With overlap prevention off, updatePadding drops the corner term, leaving the bare
        // shadow of 4 and 6.
        card.preventCornerOverlap = false;
        delegate.updatePadding(card);
        assertEquals(4, card.padding[2]);
        assertEquals(6, card.padding[3]);
        delegate.setRadius(card, 20f);
        // Raising the radius from 10 to 20 raises the minimum width from 28 to 48, twice the
        // increase.
        assertEquals(48, card.minWidth);
    }

    @Test
    public void dragLeavingTheAnchorIsForwardedToThePopupList() {
        // setup() moves the activity through its lifecycle, and idling the looper lets the layout
        // pass run so the views have real positions.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        final List<float[]> forwarded = new ArrayList<>();
        final ListView list = new PopupListView(activity) {
            @Override
            public boolean onForwardedEvent(MotionEvent event, int activePointerId) {
                forwarded.add(new float[]{event.getActionMasked(), event.getX(), event.getY()});
                return super.onForwardedEvent(event, activePointerId);
            }
        };
        root.addView(anchor, new FrameLayout.LayoutParams(100, 100));
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(200, 200);
        // The anchor covers 0 to 100 and the list sits at 200 to 400, so a touch at y 250 or 260
        // falls inside the list.
        listParams.topMargin = 200;
        root.addView(list, listParams);
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        // A one-element array gives the anonymous classes a flag they can change.
        final boolean[] showing = {false};
        final PopupController popup = new PopupController() {
            @Override public boolean isShowing() { return showing[0]; }
            @Override public void dismiss() { showing[0] = false; }
            @Override public ListView getListView() { return list; }
        };
        ForwardingTouchListener listener = new ForwardingTouchListener(anchor) {
            @Override public PopupController getPopup() { return popup; }
            @Override public boolean showPopup() { showing[0] = true; return true; }
        };

        // A down event inside the anchor is not consumed. The move to y 150 leaves the anchor and
        // opens the popup. The move to y 250 is then forwarded.
        assertFalse(listener.onTouch(anchor, event(MotionEvent.ACTION_DOWN, 50, 50)));
        assertTrue(listener.onTouch(anchor, event(MotionEvent.ACTION_MOVE, 50, 150)));
        assertTrue(showing[0]);
        assertTrue(listener.onTouch(anchor, event(MotionEvent.ACTION_MOVE, 60, 250)));
        assertTrue(listener.forwarding);
        // The up event is forwarded, ends forwarding and dismisses the popup. Only the second move
        // and the up reach the list, giving two forwarded events.
        assertTrue(listener.onTouch(anchor, event(MotionEvent.ACTION_UP, 60, 260)));
        assertFalse(listener.forwarding);
        assertFalse(showing[0]);
        assertEquals(2, forwarded.size());
        // Forwarded coordinates are relative to the list: 250 - 200 = 50, and 260 - 200 = 60 for
        // the up event.
        assertEquals(60f, forwarded.get(0)[1], 0f);
        assertEquals(50f, forwarded.get(0)[2], 0f);
        assertEquals(MotionEvent.ACTION_UP, (int) forwarded.get(1)[0]);
        assertEquals(60f, forwarded.get(1)[2], 0f);
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time, event time and meta state are all 0.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void circleIndicatorHasTwelveDotsStartingAHundredMsApart() {
        CircleFadeIndicator indicator = new CircleFadeIndicator();
        Sprite[] dots = indicator.onCreateChild();
        assertEquals(12, dots.length);
        for (int i = 0; i < 12; i++) {
            assertEquals(i * 100, dots[i].animationDelay);
            assertEquals(0f, dots[i].scale, 0f);
        }
        android.animation.ValueAnimator animator = dots[5].onCreateAnimation();
        assertEquals(1200, animator.getDuration());
        // 600 ms is half of the 1200 ms duration, and at that point dot 5 is expected at full
        // scale 1.
        animator.setCurrentPlayTime(600);
        assertEquals(1f, dots[5].scale, 0.001f);
    }
}
