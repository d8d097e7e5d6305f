/*
 * Supplies a fixed start and end inset for ListView dividers, read once from the MzListViewProxy
 * style attributes and mirrored for right-to-left layouts.
 */
package flyme.support.v7.util;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.ViewCompat;

import flyme.support.v7.appcompat.R;

public class DividerPaddingProxy extends ListViewDividerProxy {
    private int startPadding;
    private int endPadding;

    private Context context;

    public DividerPaddingProxy(AbsListView view, Context ctx, int defStyleAttr, int defStyleRes) {
        super(view);
        context = ctx;
        // Both insets come from the given default style attribute and style resource; a missing
        // attribute leaves that inset at 0.
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(context, null, R.styleable.MzListViewProxy, defStyleAttr, defStyleRes);
        startPadding = array.getDimensionPixelSize(R.styleable.MzListViewProxy_mzDividerPaddingStart, 0);
        endPadding = array.getDimensionPixelSize(R.styleable.MzListViewProxy_mzDividerPaddingEnd, 0);
    }

    /**
     * Returns the pair as {left, right} and ignores position; with start 16 and end 4, LTR gives
     * {16, 4} and RTL gives {4, 16}.
     */
    @Override
    public int[] computeDividerPadding(int position) {
        int[] padding = new int[2];
        boolean isRtl = ViewCompat.getLayoutDirection(listView) == View.LAYOUT_DIRECTION_RTL;

        if (isRtl) {
            padding[0] = endPadding;
            padding[1] = startPadding;
        } else {
            padding[1] = endPadding;
            padding[0] = startPadding;
        }
        return padding;
    }
}
