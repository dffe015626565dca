// Stands in for the constraint solver's widget (ConstraintWidget), named j6 with the obfuscated members ChainBuilder reads.
package unnamed;

/**
 * A widget in a chain: its anchors, per-orientation size behaviour, match-constraint settings,
 * weights and the chain links ChainBuilder writes.
 */
public class j6 {

    /**
     * How a widget is sized on one axis.
     */
    public enum b {FIXED, WRAP_CONTENT, MATCH_CONSTRAINT, MATCH_PARENT}

    /** Next widget in the chain, per orientation. */
    public j6[] t0 = new j6[2];
    /** Next match-constrained widget in the chain, per orientation. */
    public j6[] s0 = new j6[2];
    /** Anchors: left, right, top, bottom. */
    public i6[] K = {new i6(this), new i6(this), new i6(this), new i6(this)};
    /** Size behaviour, horizontal and vertical. */
    public b[] N = {b.FIXED, b.FIXED};
    /** Match-constraint default mode (0 spread, 1 wrap, 2 percent, 3 ratio), per orientation. */
    public int[] o = new int[2];
    /** Chain weights, per orientation; -1 when unset. */
    public float[] r0 = {-1f, -1f};
    /** Match-constraint default, minimum and maximum width. */
    public int m, p, q;
    /** Match-constraint default, minimum and maximum height. */
    public int n, s, t;
    /** Dimension ratio, 0 when none. */
    public float R;
    public int visibility;
    public int width;
    public int height;

    /**
     * Returns the visibility (8 is gone).
     */
    public int M() {
        return visibility;
    }

    /**
     * Returns the size behaviour on the given orientation.
     */
    public b q(int orientation) {
        return N[orientation];
    }

    /**
     * Returns the width for orientation 0, the height otherwise.
     */
    public int y(int orientation) {
        return orientation == 0 ? width : height;
    }
}
