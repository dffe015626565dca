/*
 * Models a zero-thickness constraint widget whose one anchor stands in for all of its anchors. Its
 * setters keep at most one of begin, end or percent set, meaning not -1. addToSolver ties the
 * anchor to the parent's start or end edge by that value. After solving, updateFromSolver reads
 * the anchor's position and stretches the widget across the parent. setOrientation swaps the
 * anchor, and the anchor current when addToSolver runs is the one the solver positions.
 */
package unnamed;

import androidx.constraintlayout.solver.*;
import androidx.constraintlayout.solver.widgets.*;

public class Guideline extends ConstraintWidget {

    /**
     * -1 marks percent, begin and end as unset.
     */
    public float percent = -1;
    public int begin = -1;
    public int end = -1;
    public int orientation = 0;
    public int margin = 0;
    /**
     * The single anchor placed by the solver; it is mTop until setOrientation picks mLeft for
     * vertical.
     */
    public ConstraintAnchor anchor = mTop;

    /**
     * Replaces the inherited anchor list with the single anchor and points every mListAnchors slot
     * at it.
     */
    public Guideline() {
        mAnchors.clear();
        mAnchors.add(anchor);
        int mAnchorsSize = mListAnchors.length;
        for (int i = 0; i < mAnchorsSize; i++) {
            mListAnchors[i] = anchor;
        }
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void updateFromSolver(LinearSystem system) {
        // Without a parent there is nothing to size against, so the previous geometry is kept.
        if (getParent() == null) {
            return;
        }
        int position = system.getObjectVariableValue(anchor);
        // orientation 1 is vertical
        if (orientation == VERTICAL) {
            // A vertical guideline sits at x equal to the position, spans the parent's height and
            // has zero width; the horizontal case mirrors this.
            setX(position);
            setY(0);
            setHeight(getParent().getHeight());
            setWidth(0);
        } else {
            setX(0);
            setY(position);
            setWidth(getParent().getWidth());
            setHeight(0);
        }
    }

    @Override
    public boolean allowedInBarrier() {
        return true;
    }

    @Override
    public ConstraintAnchor getAnchor(ConstraintAnchor.Type anchorType) {
        // Only the sides along the guideline's axis return its anchor. A mismatched side, such as
        // LEFT on a horizontal guideline, falls through to an AssertionError naming that type,
        // while centre, baseline and NONE return null.
        switch (anchorType) {
            case LEFT:
                if (orientation == VERTICAL) {
                    return anchor;
                }
                break;
            case RIGHT:
                if (orientation == VERTICAL) {
                    return anchor;
                }
                break;
            case TOP:
                if (orientation == HORIZONTAL) {
                    return anchor;
                }
                break;
            case BOTTOM:
                if (orientation == HORIZONTAL) {
                    return anchor;
                }
                break;
            case BASELINE:
                return null;
            case CENTER:
                return null;
            case CENTER_X:
                return null;
            case CENTER_Y:
                return null;
            case NONE:
                return null;
        }
        throw new AssertionError(anchorType.name());
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public float getPercent() {
        return percent;
    }

    /**
     * Negative offsets are ignored and leave the current mode unchanged; 0 is accepted. setEnd
     * follows the same rule.
     */
    public void setBegin(int offset) {
        if (offset > -1) {
            percent = -1;
            begin = offset;
            end = -1;
        }
    }

    public void setEnd(int offset) {
        if (offset > -1) {
            percent = -1;
            begin = -1;
            end = offset;
        }
    }

    /**
     * Any ratio above -1 is accepted, including negative values such as -0.5.
     */
    public void setPercent(float ratio) {
        if (ratio > -1) {
            percent = ratio;
            begin = -1;
            end = -1;
        }
    }

    public void setOrientation(int value) {
        // An unchanged orientation returns early, which keeps the current anchor and lists.
        if (orientation == value) {
            return;
        }
        orientation = value;
        mAnchors.clear();
        anchor = orientation == VERTICAL ? mLeft : mTop;
        mAnchors.add(anchor);
        int mAnchorsSize = mListAnchors.length;
        for (int i = 0; i < mAnchorsSize; i++) {
            mListAnchors[i] = anchor;
        }
    }

    @Override
    public void addToSolver(LinearSystem system) {
        ConstraintWidgetContainer parent = (ConstraintWidgetContainer) getParent();
        if (parent == null) {
            return;
        }
        ConstraintAnchor left = parent.getAnchor(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor right = parent.getAnchor(ConstraintAnchor.Type.RIGHT);
        // Vertical guidelines use the parent's left and right edges with dimension behaviour index
        // 0; horizontal ones switch to top, bottom and index 1.
        boolean parentWrapsContent = mParent != null && mParent.mListDimensionBehaviors[0] == DimensionBehaviour.WRAP_CONTENT;
        if (orientation == HORIZONTAL) {
            left = parent.getAnchor(ConstraintAnchor.Type.TOP);
            right = parent.getAnchor(ConstraintAnchor.Type.BOTTOM);
            parentWrapsContent = mParent != null && mParent.mListDimensionBehaviors[1] == DimensionBehaviour.WRAP_CONTENT;
        }
        // begin takes precedence over end and percent, and begin 16 fixes the anchor 16 past the
        // parent's start edge. For a wrapping parent, an added inequality keeps the parent's end
        // at or past the guideline.
        if (begin != -1) {
            SolverVariable variable = system.createObjectVariable(anchor);
            system.addEquality(variable, system.createObjectVariable(left), begin, SolverVariable.STRENGTH_FIXED);
            if (parentWrapsContent) {
                system.addGreaterThan(system.createObjectVariable(right), variable, 0, SolverVariable.STRENGTH_EQUALITY);
            }
        } else if (end != -1) {
            // The anchor sits end units before the parent's end edge: with end 20 and that edge
            // solved at 300, it lands at 280. For a wrapping parent, it is also kept between both
            // edges.
            SolverVariable variableEnd = system.createObjectVariable(anchor);
            SolverVariable variableParentRight = system.createObjectVariable(right);
            system.addEquality(variableEnd, variableParentRight, -end, SolverVariable.STRENGTH_FIXED);
            if (parentWrapsContent) {
                system.addGreaterThan(variableEnd, system.createObjectVariable(left), 0, SolverVariable.STRENGTH_EQUALITY);
                system.addGreaterThan(variableParentRight, variableEnd, 0, SolverVariable.STRENGTH_EQUALITY);
            }
        } else if (percent != -1) {
            system.addConstraint(LinearSystem.createRowDimensionPercent(system, system.createObjectVariable(anchor),
                    system.createObjectVariable(right), percent));
        }
    }
}
