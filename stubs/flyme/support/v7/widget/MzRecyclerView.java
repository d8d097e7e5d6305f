/*
 * Stand-in for the maker's list widget flyme.support.v7.widget.MzRecyclerView (not served by any registry):
 * the fork's RecyclerView (AndroidX) with list-view style item clicks (a click on an item view reports its
 * adapter position and item id; item views that have their own click listener keep it), a list selector and
 * a switch for the over-scroll effect.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class MzRecyclerView extends RecyclerView {

    /** Called when an item view of the list is clicked. */
    public interface OnItemClickListener {
        void onItemClick(androidx.recyclerview.widget.RecyclerView parent, View view, int position, long id);
    }

    /**
     * The fork's list adapter (its obfuscated name): an AndroidX adapter that also says which items are
     * enabled; a disabled item reports no click.
     */
    public abstract static class c_2<VH extends androidx.recyclerview.widget.RecyclerView.ViewHolder>
            extends androidx.recyclerview.widget.RecyclerView.Adapter<VH> {
        public boolean isEnabled(int position) {
            return true;
        }
    }

    private OnItemClickListener onItemClickListener;
    /** Item views whose click listener is this list's. */
    private final Set<View> clickableItems = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private Drawable selector;

    public MzRecyclerView(Context context) {
        this(context, null);
    }

    public MzRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.recyclerview.R.attr.recyclerViewStyle);
    }

    public MzRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (onItemClickListener != null) {
                    takeItemClick(view);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    private final View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            performItemClick(view);
        }
    };

    /** Reports a click on the given item view to the listener; true if a listener took it. */
    public boolean performItemClick(View view) {
        if (onItemClickListener == null) {
            return false;
        }
        int position = getChildAdapterPosition(view);
        if (position == NO_POSITION) {
            return false;
        }
        Adapter<?> adapter = getAdapter();
        if (adapter instanceof c_2 && !((c_2<?>) adapter).isEnabled(position)) {
            return false;
        }
        long id = adapter != null && adapter.hasStableIds() ? adapter.getItemId(position) : position;
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    private void takeItemClick(View view) {
        if (clickableItems.contains(view) || !view.hasOnClickListeners()) {
            view.setOnClickListener(itemClick);
            clickableItems.add(view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (listener != null) {
                takeItemClick(child);
            } else if (clickableItems.remove(child)) {
                child.setOnClickListener(null);
                child.setClickable(false);
            }
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /** Sets the list selector (the pressed/focused highlight drawable) from a drawable resource. */
    public void setSelector(int resId) {
        setSelector(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setSelector(Drawable selector) {
        this.selector = selector;
    }

    public Drawable getSelector() {
        return selector;
    }

    /** Turns the over-scroll (edge glow / bounce) effect on or off. */
    public void setOverScrollEnable(boolean enable) {
        setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /**
     * The fork's obfuscated list set-up call, made right after setLayoutManager; the other version
     * of the default-card screen clears the list's padding at that point instead: clears it.
     */
    public void W0() {
        setPadding(0, 0, 0, 0);
    }
}
