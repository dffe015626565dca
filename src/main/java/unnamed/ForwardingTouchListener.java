/*
 * Lets a press-and-drag on an anchor view open a popup and steer the popup's list with the same
 * gesture. onTouch is the entry point: until forwarding begins it passes events to handleTouch,
 * which on a press schedules two delayed runnables and on a move past the slop asks for the popup
 * to open. Once showPopup succeeds, the anchor receives a synthetic cancel and later events go
 * through forwardToPopup. The forwarding flag and pointerId carry state across calls and are reset
 * on detach; subclasses supply the popup through getPopup and showPopup.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public abstract class ForwardingTouchListener implements View.OnTouchListener, View.OnAttachStateChangeListener {
    /**
     * Created lazily on the first press and then reused, so removeCallbacks in
     * cancelPendingCallbacks matches the same instance that was posted.
     */
    public Runnable forwardRunnable;
    /**
     * True from a successful popup opening until the event that ends forwarding; onTouch reads it
     * and rewrites it on every event.
     */
    public boolean forwarding;
    /**
     * Id of the first pointer down. Moves are matched by id rather than index because indexes
     * shift as other pointers come and go.
     */
    public int pointerId;

    /**
     * Scratch buffer shared by offsetToScreen and offsetFromScreen; each call overwrites it.
     */
    public final int[] screenOffset = new int[2];
    public final View anchorView;
    public final float touchSlop;

    public final int tapTimeout;
    public final int longPressDelay;
    public Runnable disallowRunnable;

    public ForwardingTouchListener(View view) {
        anchorView = view;
        anchorView.setLongClickable(true);
        anchorView.addOnAttachStateChangeListener(this);
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        tapTimeout = ViewConfiguration.getTapTimeout();
        // Midpoint of the two timeouts: a 100 ms tap timeout and a 400 ms long-press timeout give
        // 250 ms, which falls between them whenever the first is shorter.
        longPressDelay = (tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
    }

    public abstract PopupController getPopup();

    public abstract boolean showPopup();

    /**
     * Non-final. Returning true lets onTouch stop forwarding, while an override returning false
     * keeps it going.
     */
    public boolean dismissPopup() {
        PopupController popup = getPopup();
        if (popup != null && popup.isShowing())
            popup.dismiss();
        return true;
    }

    /**
     * Local coordinates are tested against the view's size widened by the slop on every side. With
     * width 200 and slop 8, x passes from -8 up to but not including 208.
     */
    public static boolean isInsideView(View view, float x, float y, float touchSlop) {
        return x >= -touchSlop && y >= -touchSlop && x < (view.getRight() - view.getLeft() + touchSlop) && y < (view.getBottom() - view.getTop() + touchSlop);
    }

    public final void cancelPendingCallbacks() {
        if (forwardRunnable != null)
            anchorView.removeCallbacks(forwardRunnable);
        if (disallowRunnable != null)
            anchorView.removeCallbacks(disallowRunnable);
    }

    /**
     * Pending callbacks are cleared first. It returns early when the view is disabled or
     * long-clickable, or when showPopup fails; otherwise it blocks parent interception, cancels
     * the anchor's own press with a synthetic event, and sets forwarding.
     */
    public void startForwarding() {
        cancelPendingCallbacks();
        View view = anchorView;
        if (!view.isEnabled() || view.isLongClickable())
            return;
        if (!showPopup())
            return;
        view.getParent().requestDisallowInterceptTouchEvent(true);
        long now = SystemClock.uptimeMillis();
        MotionEvent motionevent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
        view.onTouchEvent(motionevent);
        motionevent.recycle();
        forwarding = true;
    }

    /**
     * A history-free copy is shifted into screen coordinates, then into the list's. Anchor at
     * (100, 200), list at (80, 260): a touch at (10, 5) becomes (110, 205), then (30, -55).
     */
    public final boolean forwardToPopup(MotionEvent motionevent) {
        View view = anchorView;
        PopupController popup = getPopup();
        if (popup == null || !popup.isShowing())
            return false;
        PopupListView listView = (PopupListView) popup.getListView();
        if (listView == null || !listView.isShown())
            return false;
        MotionEvent forwardedEvent = MotionEvent.obtainNoHistory(motionevent);
        offsetToScreen(view, forwardedEvent);
        offsetFromScreen(listView, forwardedEvent);
        boolean handled = listView.onForwardedEvent(forwardedEvent, pointerId);
        forwardedEvent.recycle();
        int action = motionevent.getActionMasked();
        // Up and cancel return false even when handled, so the end of the gesture stops forwarding
        // in onTouch.
        return handled && (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
    }

    /**
     * Returns true only for a move of the tracked pointer outside the slop-widened bounds; every
     * other case returns false.
     */
    public final boolean handleTouch(MotionEvent motionevent) {
        View view = anchorView;
        if (!view.isEnabled())
            return false;
        switch (motionevent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerId = motionevent.getPointerId(0);
                if (disallowRunnable == null)
                    disallowRunnable = new DisallowInterceptRunnable();
                // The disallow runnable fires at tapTimeout and the forwarding runnable later at
                // longPressDelay; an up or cancel before then removes both.
                view.postDelayed(disallowRunnable, tapTimeout);
                if (forwardRunnable == null)
                    forwardRunnable = new StartForwardingRunnable();
                view.postDelayed(forwardRunnable, longPressDelay);
                return false;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                cancelPendingCallbacks();
                return false;

            case MotionEvent.ACTION_MOVE:
                int pointerIndex = motionevent.findPointerIndex(pointerId);
                // findPointerIndex gives -1 when the tracked pointer is absent from this event,
                // and such moves are ignored.
                if (pointerIndex >= 0 && !isInsideView(view, motionevent.getX(pointerIndex), motionevent.getY(pointerIndex), touchSlop)) {
                    cancelPendingCallbacks();
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    public final boolean offsetToScreen(View view, MotionEvent motionevent) {
        int[] location = screenOffset;
        view.getLocationOnScreen(location);
        motionevent.offsetLocation(location[0], location[1]);
        return true;
    }

    public final boolean offsetFromScreen(View view, MotionEvent motionevent) {
        int[] location = screenOffset;
        view.getLocationOnScreen(location);
        motionevent.offsetLocation(-location[0], -location[1]);
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        View anchor = anchorView;
        boolean wasForwarding = forwarding;
        boolean keepForwarding = false;
        boolean consumed = false;
        if (!wasForwarding) {
            // && short-circuits, so showPopup runs only after handleTouch reports a move out of
            // bounds.
            boolean popupShown = handleTouch(motionevent) && showPopup();
            keepForwarding = false;
            if (popupShown) {
                long now = SystemClock.uptimeMillis();
                MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                anchor.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
                keepForwarding = true;
            }
        } else {
            boolean listHandled = forwardToPopup(motionevent);
            keepForwarding = false;
            // Since the base dismissPopup returns true, forwarding continues only while
            // forwardToPopup returns true, and the popup is dismissed as soon as it returns false.
            if (listHandled || !dismissPopup())
                keepForwarding = true;
        }
        forwarding = keepForwarding;
        // True whenever forwarding was or is active, so the event that ends forwarding is still
        // consumed.
        if (keepForwarding || wasForwarding) consumed = true;

        return consumed;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Resets gesture state so a later attach starts without a stale pointer or flag.
        forwarding = false;
        pointerId = -1;
        if (disallowRunnable != null)
            anchorView.removeCallbacks(disallowRunnable);
    }

    public class DisallowInterceptRunnable implements Runnable {
        @Override
        public void run() {
            ViewParent viewparent = anchorView.getParent();
            if (viewparent != null)
                viewparent.requestDisallowInterceptTouchEvent(true);
        }
    }

    public class StartForwardingRunnable implements Runnable {
        @Override
        public void run() {
            startForwarding();
        }
    }
}
