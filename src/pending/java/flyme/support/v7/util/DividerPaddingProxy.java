package flyme.support.v7.util;

import android.content.Context;
import android.support.v4.view.af;
import android.support.v7.widget.au;
import android.view.View;
import android.widget.AbsListView;

import flyme.support.v7.appcompat.R;

/**
 * Reads start and end divider padding from the MzListViewProxy styleable, both defaulting to 0.
 */
public class DividerPaddingProxy extends ListViewDividerProxy {
    private int startPadding;
    private int endPadding;

    private Context context;

    public DividerPaddingProxy(AbsListView view, Context ctx, int defStyleAttr, int defStyleRes) {
        super(view);
        context = ctx;
        au array = au.a(context, null, R.styleable.MzListViewProxy, defStyleAttr, defStyleRes);
        startPadding = array.e(R.styleable.MzListViewProxy_mzDividerPaddingStart, 0);
        endPadding = array.e(R.styleable.MzListViewProxy_mzDividerPaddingEnd, 0);
    }

    @Override
    public int[] computeDividerPadding(int position) {
        int[] padding = new int[2];
        // Start and end are swapped under right-to-left layout, so with start 16 and end 8 an RTL
        // list gets {8, 16}.
        boolean isRtl = af.h(listView) == View.LAYOUT_DIRECTION_RTL;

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
