// Stands in for the constraint solver's widget (ConstraintWidget), with public fields for the members ChainBuilder reads and writes.
package unnamed;

/**
 * A widget in a chain: its anchors, per-orientation size behaviour, match-constraint settings,
 * weights and the chain links ChainBuilder writes.
 */
public class ChainWidget {

    /**
     * How a widget is sized on one axis.
     */
    public enum DimensionBehaviour {FIXED, WRAP_CONTENT, MATCH_CONSTRAINT, MATCH_PARENT}

    /** Next widget in the chain, per orientation. */
    public ChainWidget[] nextChainWidget = new ChainWidget[2];
    /** Next match-constrained widget in the chain, per orientation. */
    public ChainWidget[] nextMatchConstraintsWidget = new ChainWidget[2];
    /** Anchors: left, right, top, bottom. */
    public ChainAnchor[] anchors = {new ChainAnchor(this), new ChainAnchor(this), new ChainAnchor(this), new ChainAnchor(this)};
    /** Size behaviour, horizontal and vertical. */
    public DimensionBehaviour[] dimensionBehaviour = {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};
    /** Match-constraint default mode (0 spread, 1 wrap, 2 percent, 3 ratio), per orientation. */
    public int[] matchConstraintDefault = new int[2];
    /** Chain weights, per orientation; -1 when unset. */
    public float[] weight = {-1f, -1f};
    /** Match-constraint default, minimum and maximum width. */
    public int matchConstraintDefaultWidth, matchConstraintMinWidth, matchConstraintMaxWidth;
    /** Match-constraint default, minimum and maximum height. */
    public int matchConstraintDefaultHeight, matchConstraintMinHeight, matchConstraintMaxHeight;
    /** Dimension ratio, 0 when none. */
    public float dimensionRatio;
    public int visibility;
    public int width;
    public int height;

    /**
     * Returns the visibility (8 is gone).
     */
    public int getVisibility() {
        return visibility;
    }

    /**
     * Returns the size behaviour on the given orientation.
     */
    public DimensionBehaviour getDimensionBehaviour(int orientation) {
        return dimensionBehaviour[orientation];
    }

    /**
     * Returns the width for orientation 0, the height otherwise.
     */
    public int getLength(int orientation) {
        return orientation == 0 ? width : height;
    }
}
