// Stands in for the constraint solver's anchor (ConstraintAnchor), with public fields for the members ChainBuilder reads.
package unnamed;

/**
 * One side of a widget, optionally connected to another widget's side with a margin.
 */
public class ChainAnchor {
    /** The widget this anchor belongs to. */
    public final ChainWidget owner;
    /** The anchor this one is connected to, or null. */
    public ChainAnchor target;
    public int margin;

    public ChainAnchor(ChainWidget owner) {
        this.owner = owner;
    }

    /**
     * Returns the margin.
     */
    public int getMargin() {
        return margin;
    }
}
