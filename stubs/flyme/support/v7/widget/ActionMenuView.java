/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.widget.ActionMenuView (not served by any
 * registry): the AndroidX ActionMenuView, whose own presenter type is the AndroidX one; this view also
 * takes the fork's ActionMenuPresenter and its overflow state, its layout params carry whether the item
 * shows text, and measureChildForCells measures a child to whole cells.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ActionMenuView extends androidx.appcompat.widget.ActionMenuView {
    private ActionMenuPresenter presenter;
    private boolean hasOverflow;

    public ActionMenuView(Context context) {
        super(context);
    }

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresenter(ActionMenuPresenter presenter) {
        this.presenter = presenter;
    }

    public void setHasOverflow(boolean hasOverflow) {
        this.hasOverflow = hasOverflow;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(super.generateLayoutParams(attrs));
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(super.generateLayoutParams(p));
    }

    LayoutParams createLayoutParams(ViewGroup.LayoutParams p) {
        return generateLayoutParams(p);
    }

    /** Measures the child to the fewest whole cells that hold it (at most cellsRemaining); returns them. */
    static int measureChildForCells(View child, int cellSize, int cellsRemaining, int parentHeightMeasureSpec,
                                    int parentHeightPadding) {
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(parentHeightMeasureSpec) - parentHeightPadding,
                MeasureSpec.getMode(parentHeightMeasureSpec));
        int cellsUsed = 0;
        if (cellsRemaining > 0) {
            child.measure(MeasureSpec.makeMeasureSpec(cellSize * cellsRemaining, MeasureSpec.AT_MOST),
                    childHeightSpec);
            final int measuredWidth = child.getMeasuredWidth();
            cellsUsed = (measuredWidth + cellSize - 1) / cellSize;
        }
        child.measure(MeasureSpec.makeMeasureSpec(cellsUsed * cellSize, MeasureSpec.EXACTLY), childHeightSpec);
        return cellsUsed;
    }

    public static class LayoutParams extends androidx.appcompat.widget.ActionMenuView.LayoutParams {
        public boolean hasText;

        public LayoutParams(androidx.appcompat.widget.ActionMenuView.LayoutParams source) {
            super(source);
            gravity = source.gravity;
            weight = source.weight;
            cellsUsed = source.cellsUsed;
            extraPixels = source.extraPixels;
            expandable = source.expandable;
            preventEdgeOffset = source.preventEdgeOffset;
        }
    }
}
