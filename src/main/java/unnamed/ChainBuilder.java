/*
 * Walks a chain of widgets in one orientation, starting at the given widget, and gathers what a
 * solver needs: widget and visible counts, summed lengths and margins, weights, and the first and
 * last visible and match-constraint widgets. Along the way it rewrites each widget's
 * nextChainWidget and nextMatchConstraintsWidget links for that orientation, so the chain and its
 * match-constraint subset become linked lists. Callers construct it, call apply(), then read the
 * public fields. apply() runs build() at most once per instance through the done flag.
 */
package unnamed;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

/**
 * Utility class to resolve the configuration of a chain
 */

public class ChainBuilder {

    /**
     * Chain start passed to the constructor; the walk in build() begins here.
     */
    public ChainWidget widget;
    /**
     * Final widget reached by the walk; never null after build(), since the walk falls back to the
     * previous widget when no next one qualifies.
     */
    public ChainWidget last;
    public ChainWidget head;

    public int widgetCount;

    /**
     * Lengths of visible non-match-constraint widgets plus the inner margins of visible widgets,
     * because build() removes the two outer margins at the end.
     */
    public int totalSize;
    /**
     * Only margins of visible widgets, with the outer margins kept.
     */
    public int totalSizeWithMargins;
    public int matchCount;
    public int visibleCount;

    public float totalWeight = 0.0f;

    public ChainWidget firstVisible;
    public ChainWidget lastVisible;
    public ChainWidget firstMatch;
    public ChainWidget lastMatch;

    /**
     * True only when the match widgets include both a negative weight and a zero-or-positive
     * weight.
     */
    public boolean isValid;
    public boolean hasNegativeWeight;
    public boolean hasPositiveWeight;
    public boolean hasRatio;
    /**
     * Reset to true by build() and cleared by any visible match-constraint widget with a nonzero
     * default, min, max or ratio.
     */
    public boolean wrapMatch;
    public boolean done;
    public boolean isRtl = false;

    /**
     * Created lazily, so it stays null when no widget passes isMatchConstrained.
     */
    public ArrayList<ChainWidget> matchWidgets;
    public int orientation;

    /**
     * Only stores inputs; nothing is computed until apply().
     */
    public ChainBuilder(ChainWidget chainStart, int orientation, boolean chainRtl) {
        widget = chainStart;
        this.orientation = orientation;
        isRtl = chainRtl;
    }

    /**
     * True only when the widget is not GONE, the dimension is MATCH_CONSTRAINT and
     * matchConstraintDefault[orientation] is MATCH_CONSTRAINT_SPREAD or MATCH_CONSTRAINT_RATIO.
     * MATCH_CONSTRAINT_PERCENT still counts in matchCount but never enters matchWidgets.
     */
    public static boolean isMatchConstrained(ChainWidget widget, int orientation) {

        if (widget.getVisibility() != ConstraintWidget.GONE
                && widget.dimensionBehaviour[orientation]
                == ChainWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
            if (widget.matchConstraintDefault[orientation] == ConstraintWidget.MATCH_CONSTRAINT_SPREAD
                    || widget.matchConstraintDefault[orientation] == ConstraintWidget.MATCH_CONSTRAINT_RATIO) {
                return true;
            } else return false;
        } else return false;

    }

    /**
     * build() never resets its counters, so the done flag is what keeps a second call from adding
     * every total twice.
     */
    public void apply() {
        if (done == false) {
            build();
        }
        done = true;
    }

    public final void build() {
        // Each orientation owns two entries of anchors. Orientation 0 uses anchors[0] and anchors[1],
        // orientation 1 uses anchors[2] and anchors[3].
        int offset = orientation * 2;

        ChainWidget previous;
        ChainWidget current = widget;
        wrapMatch = true;

        // previous starts equal to current so the first pass does not link the start widget to
        // itself.
        previous = widget;
        boolean end = false;
        while (end == false) {

            widgetCount++;
            // Links from an earlier layout are cleared first, so each widget ends up pointing only
            // at neighbours found in this walk.
            current.nextChainWidget[orientation] = null;
            current.nextMatchConstraintsWidget[orientation] = null;
            if (current.getVisibility() != ConstraintWidget.GONE) {
                visibleCount++;
                // Match-constraint widgets add only their margins, since their length is still to
                // be resolved.
                if (current.getDimensionBehaviour(orientation) != ChainWidget.DimensionBehaviour.MATCH_CONSTRAINT){
                    totalSize += current.getLength(orientation);
                }
                totalSize += current.anchors[offset].getMargin();
                totalSize += current.anchors[offset + 1].getMargin();

                totalSizeWithMargins += current.anchors[offset].getMargin();
                totalSizeWithMargins += current.anchors[offset + 1].getMargin();
                if (firstVisible == null) {
                    firstVisible = current;
                }
                lastVisible = current;

                if (current.dimensionBehaviour[orientation] == ChainWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    if (current.matchConstraintDefault[orientation] == ConstraintWidget.MATCH_CONSTRAINT_SPREAD
                            || current.matchConstraintDefault[orientation] == ConstraintWidget.MATCH_CONSTRAINT_RATIO
                            || current.matchConstraintDefault[orientation] == ConstraintWidget.MATCH_CONSTRAINT_PERCENT) {
                        matchCount++;

                        // Only positive weights are summed; zero and negative weights leave
                        // totalWeight unchanged.
                        if (current.weight[orientation] > 0.0f) {
                            totalWeight += current.weight[orientation];
                        }

                        if (isMatchConstrained(current, orientation)) {
                            // A weight of exactly 0 counts as positive here.
                            if (current.weight[orientation] < 0) {
                                hasNegativeWeight = true;
                            } else {
                                hasPositiveWeight = true;
                            }
                            if (matchWidgets == null) {
                                matchWidgets = new ArrayList<>();
                            }
                            matchWidgets.add(current);
                        }

                        // These steps thread the visible match widgets into a list through
                        // nextMatchConstraintsWidget, in chain order.
                        if (firstMatch == null) {
                            firstMatch = current;
                        }
                        if (lastMatch != null) {
                            lastMatch.nextMatchConstraintsWidget[orientation] = current;
                        }

                        lastMatch = current;
                    }
                    if (orientation == ConstraintWidget.HORIZONTAL) {
                        if (!(current.matchConstraintDefaultWidth == 0
                                && current.matchConstraintMinWidth == 0
                                && current.matchConstraintMaxWidth == 0)) {
                            wrapMatch = false;
                        }
                    } else {
                        if (!(current.matchConstraintDefaultHeight == 0
                                && current.matchConstraintMinHeight == 0
                                && current.matchConstraintMaxHeight == 0)) {
                            wrapMatch = false;
                        }
                    }

                    if (current.dimensionRatio != 0.0f) {
                        wrapMatch = false;
                        hasRatio = true;
                    }
                }
            }
            if (previous != current) {
                previous.nextChainWidget[orientation] = current;
            }

            previous = current;
            // The next widget is the owner of this widget's end-anchor target, and it is accepted
            // only if its start anchor points back here; a one-way connection ends the chain.
            ChainAnchor nextAnchor = current.anchors[offset + 1].target;
            if (nextAnchor != null) {
                current = nextAnchor.owner;
                if (current.anchors[offset].target == null
                        || current.anchors[offset].target.owner != previous) {
                    current = null;
                }
            } else {
                current = null;
            }
            if (current == null) {
                current = previous;
                end = true;
            }
        }

        // the outer margins of the first and last visible widgets are not part of the chain size
        if (firstVisible != null) {
            // Example: two visible widgets of length 100 and 50, each with margins of 8 on both
            // sides: 100+8+8+50+8+8 = 182, minus the outer 8 and 8 gives totalSize 166, while
            // totalSizeWithMargins stays 32.
            totalSize -= firstVisible.anchors[offset].getMargin();
        }
        if (lastVisible != null) {
            totalSize -= lastVisible.anchors[offset + 1].getMargin();
        }

        last = current;
        // In a right-to-left horizontal chain the walk's end is treated as the head.
        if (orientation == ConstraintWidget.HORIZONTAL
                && isRtl) {
            head = current;
        } else {
            head = widget;
        }

        isValid = hasPositiveWeight && hasNegativeWeight;
    }
}
