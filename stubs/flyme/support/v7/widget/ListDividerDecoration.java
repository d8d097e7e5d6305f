/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.widget.ListDividerDecoration (not served by
 * any registry): an AndroidX RecyclerView item decoration that draws the theme's list divider
 * (android:listDivider) under each item but the last, inset left/right by the padding the caller gives
 * for the item's position.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ListDividerDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {

    /** Gives {left, right} divider padding in px for an adapter position. */
    public interface DividerPadding {
        int[] getDividerPadding(int position);
    }

    private final Drawable divider;
    private DividerPadding dividerPadding;

    public ListDividerDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    public void setDividerPadding(DividerPadding padding) {
        dividerPadding = padding;
    }

    private boolean hasDividerBelow(androidx.recyclerview.widget.RecyclerView parent, int position) {
        androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return position != androidx.recyclerview.widget.RecyclerView.NO_POSITION
                && adapter != null && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, androidx.recyclerview.widget.RecyclerView parent,
            androidx.recyclerview.widget.RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (divider != null && hasDividerBelow(parent, position)) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, androidx.recyclerview.widget.RecyclerView parent,
            androidx.recyclerview.widget.RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasDividerBelow(parent, position)) {
                continue;
            }
            int[] padding = dividerPadding != null ? dividerPadding.getDividerPadding(position) : null;
            int left = parent.getPaddingLeft() + (padding != null ? padding[0] : 0);
            int right = parent.getWidth() - parent.getPaddingRight() - (padding != null ? padding[1] : 0);
            int top = child.getBottom() + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
