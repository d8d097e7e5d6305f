/*
 * Stand-in for the maker's common-widget class com.meizu.common.picker.WheelAdapter (not served by any
 * registry; WheelPicker is in the tree, this sibling is not): the rows of a wheel picker, one text each,
 * laid out as WheelPicker styles them (row > box > TextView), each row one picker item high. An endless
 * wheel repeats the data, its first shown row far from both ends; a plain wheel shows the data once.
 * Tapping a row asks the listener to snap it to the middle.
 */
package com.meizu.common.picker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.common.R;

public class WheelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Rows of an endless wheel: the data repeats this many times. */
    private static final int LOOP_ROUNDS = 10000;

    public interface OnSnapListener {
        void onSnap(View view, int position, int offset);
    }

    private final WheelDataSource dataSource;
    private final boolean infinityLoop;
    private OnSnapListener onSnapListener;

    public WheelAdapter(WheelDataSource dataSource, boolean infinityLoop) {
        this.dataSource = dataSource;
        this.infinityLoop = infinityLoop;
    }

    public void setOnSnapListener(OnSnapListener listener) {
        this.onSnapListener = listener;
    }

    /** The adapter row of the data's first item: the middle round of an endless wheel, else 0. */
    public int initialPosition() {
        if (!infinityLoop || dataSource.size() == 0) {
            return 0;
        }
        return (LOOP_ROUNDS / 2) * dataSource.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.mc_picker_select_item_height)));
        FrameLayout box = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.mc_picker_text_size));
        box.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        row.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) holder.itemView).getChildAt(0)).getChildAt(0);
        text.setText(dataSource.get(position % dataSource.size()));
        holder.itemView.setOnClickListener(v -> {
            if (onSnapListener != null) {
                int adapterPosition = holder.getAdapterPosition();
                onSnapListener.onSnap(v, adapterPosition, adapterPosition - initialPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        if (dataSource.size() == 0) {
            return 0;
        }
        return infinityLoop ? dataSource.size() * LOOP_ROUNDS : dataSource.size();
    }
}
