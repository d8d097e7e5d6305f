/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.widget.RecyclerView (not served by any
 * registry): the AndroidX RecyclerView; its nested types (Adapter, ViewHolder, LayoutManager, ItemDecoration,
 * State, ...) are the AndroidX ones.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
