// Stands in for the constraint solver's anchor (ConstraintAnchor), named i6 with the obfuscated members ChainBuilder reads.
package unnamed;

/**
 * One side of a widget, optionally connected to another widget's side with a margin.
 */
public class i6 {
    /** The widget this anchor belongs to. */
    public final j6 b_3;
    /** The anchor this one is connected to, or null. */
    public i6 d;
    public int margin;

    public i6(j6 owner) {
        b_3 = owner;
    }

    /**
     * Returns the margin.
     */
    public int b() {
        return margin;
    }
}
