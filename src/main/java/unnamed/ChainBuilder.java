package unnamed;

import java.util.ArrayList;

/**
 * Utility class to resolve the configuration of a chain
 */

public class ChainBuilder {

    public j6 widget;
    public j6 last;
    public j6 head;

    public int widgetCount;

    public int totalSize;
    public int totalSizeWithMargins;
    public int matchCount;
    public int visibleCount;

    public float totalWeight = 0.0f;

    public j6 firstVisible;
    public j6 lastVisible;
    public j6 firstMatch;
    public j6 lastMatch;

    public boolean isValid;
    public boolean hasNegativeWeight;
    public boolean hasPositiveWeight;
    public boolean hasRatio;
    public boolean wrapMatch;
    public boolean done;
    public boolean isRtl = false;

    public ArrayList<j6> matchWidgets;
    public int orientation;

    /**
     * Only stores the arguments. The chain is measured later by build(), through apply().
     */
    public ChainBuilder(j6 chainStart, int orientation, boolean chainRtl) {
        widget = chainStart;
        this.orientation = orientation;
        isRtl = chainRtl;
    }

    /**
     * True only when M() is not 8, the dimension is MATCH_CONSTRAINT and o[orientation] is 0 or 3.
     * Mode 2 still counts in matchCount but never enters matchWidgets.
     */
    public static boolean isMatchConstrained(j6 widget, int orientation) {

        if (widget.M() != 8
                && widget.N[orientation]
                == j6.b.MATCH_CONSTRAINT) {
            if (widget.o[orientation] == 0
                    || widget.o[orientation] == 3) {
                return true;
            } else return false;
        } else return false;

    }

    /**
     * build() runs at most once, so the counters are never added up twice.
     */
    public void apply() {
        if (done == false) {
            build();
        }
        done = true;
    }

    public final void build() {
        // Each orientation owns two entries of K. Orientation 0 uses K[0] and K[1], orientation 1
        // uses K[2] and K[3].
        int offset = orientation * 2;

        j6 previous;
        j6 current = widget;
        wrapMatch = true;

        previous = widget;
        boolean end = false;
        while (end == false) {

            widgetCount++;
            // Clears links left from an earlier pass before this widget is relinked.
            current.t0[orientation] = null;
            current.s0[orientation] = null;
            if (current.M() != 8) {
                visibleCount++;
                // A MATCH_CONSTRAINT size is not yet known, so only the margins count for it.
                if (current.q(orientation) != j6.b.MATCH_CONSTRAINT){
                    totalSize += current.y(orientation);
                }
                totalSize += current.K[offset].b();
                totalSize += current.K[offset + 1].b();

                totalSizeWithMargins += current.K[offset].b();
                totalSizeWithMargins += current.K[offset + 1].b();
                if (firstVisible == null) {
                    firstVisible = current;
                }
                lastVisible = current;

                if (current.N[orientation] == j6.b.MATCH_CONSTRAINT) {
                    if (current.o[orientation] == 0
                            || current.o[orientation] == 3
                            || current.o[orientation] == 2) {
                        matchCount++;

                        // Only positive weights add to totalWeight. Negative ones just set
                        // hasNegativeWeight.
                        if (current.r0[orientation] > 0.0f) {
                            totalWeight += current.r0[orientation];
                        }

                        if (isMatchConstrained(current, orientation)) {
                            if (current.r0[orientation] < 0) {
                                hasNegativeWeight = true;
                            } else {
                                hasPositiveWeight = true;
                            }
                            if (matchWidgets == null) {
                                matchWidgets = new ArrayList<>();
                            }
                            matchWidgets.add(current);
                        }

                        if (firstMatch == null) {
                            firstMatch = current;
                        }
                        if (lastMatch != null) {
                            lastMatch.s0[orientation] = current;
                        }

                        lastMatch = current;
                    }
                    if (orientation == 0) {
                        if (!(current.m == 0
                                && current.p == 0
                                && current.q == 0)) {
                            wrapMatch = false;
                        }
                    } else {
                        if (!(current.n == 0
                                && current.s == 0
                                && current.t == 0)) {
                            wrapMatch = false;
                        }
                    }

                    if (current.R != 0.0f) {
                        wrapMatch = false;
                        hasRatio = true;
                    }
                }
            }
            if (previous != current) {
                previous.t0[orientation] = current;
            }

            previous = current;
            // The walk stops unless the next widget's start anchor points back at this one, so
            // only mutually linked widgets form the chain.
            i6 nextAnchor = current.K[offset + 1].d;
            if (nextAnchor != null) {
                current = nextAnchor.b_3;
                if (current.K[offset].d == null
                        || current.K[offset].d.b_3 != previous) {
                    current = null;
                }
            } else {
                current = null;
            }
            if (current == null) {
                // Falls back to the final widget, so last is never null.
                current = previous;
                end = true;
            }
        }

        // the outer margins of the first and last visible widgets are not part of the chain size
        if (firstVisible != null) {
            // Two widgets of 100 and 50 with margin 8 on each side give 182, then 166 once both
            // outer margins are removed.
            totalSize -= firstVisible.K[offset].b();
        }
        if (lastVisible != null) {
            totalSize -= lastVisible.K[offset + 1].b();
        }

        last = current;
        // In a right-to-left horizontal chain the head is the last widget.
        if (orientation == 0
                && isRtl) {
            head = current;
        } else {
            head = widget;
        }

        // True only when matchWidgets holds both a negative and a non-negative weight.
        isValid = hasPositiveWeight && hasNegativeWeight;
    }
}
