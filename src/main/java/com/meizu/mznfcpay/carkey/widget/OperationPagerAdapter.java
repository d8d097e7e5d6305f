/*
 * Splits a flat list of operations into pages of PAGE_SIZE buttons. Each page is a horizontal
 * LinearLayout whose buttons are rebuilt on every bind. setData copies the list, tells the
 * indicator the new page count and then refreshes the pages. createButton is also used by
 * SubOperatePopup, so taps on page buttons and popup choices both reach an OnButtonClickListener
 * with the tapped button, whose tag holds its OperateBean.
 */
package com.meizu.mznfcpay.carkey.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.CarOperateType.OperateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the car-operation panel: the operations in pages of PAGE_SIZE buttons, each a
 * CarStatusButton (tagged with its operation, showing its icon and status) over the operation's
 * name. The page indicator is told the number of pages whenever the operations change.
 */
public class OperationPagerAdapter extends RecyclerView.Adapter<OperationPagerAdapter.PageHolder> {
    public static final int PAGE_SIZE = 4;

    public interface OnButtonClickListener {
        void onButtonClick(CarStatusButton button);
    }

    private final CarOperateIndicator indicator;
    private final List<OperateBean> data = new ArrayList<>();
    private OnButtonClickListener listener;

    public OperationPagerAdapter(CarOperateIndicator indicator) {
        this.indicator = indicator;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter's own list, not a copy; editing it skips both the indicator update and
     * the refresh that setData does.
     */
    public List<OperateBean> getData() {
        return data;
    }

    public void setData(List<OperateBean> operations) {
        data.clear();
        if (operations != null) data.addAll(operations);
        // getItemCount already reflects the new data here, so the indicator gets the new page
        // count before the pages redraw.
        if (indicator != null) indicator.setTotalPage(getItemCount());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Ceiling division: 0 operations give 0 pages, 4 give 1, and 5 give (5+3)/4 = 2.
        return (data.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout page = new LinearLayout(parent.getContext());
        page.setOrientation(LinearLayout.HORIZONTAL);
        page.setGravity(Gravity.CENTER);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        LinearLayout page = (LinearLayout) holder.itemView;
        // Page holders are reused, so the previous page's buttons are cleared before this page's
        // slice is added.
        page.removeAllViews();
        // For example, with 6 operations, page 1 runs i from 4 to min(6, 8) = 6. That gives two
        // buttons, and their equal weights split the row in half.
        int end = Math.min(data.size(), (position + 1) * PAGE_SIZE);
        for (int i = position * PAGE_SIZE; i < end; i++) {
            page.addView(createButton(page, data.get(i), listener),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** One operation's button and name; a tap goes to the listener with the button. */
    static View createButton(ViewGroup parent, OperateBean bean, OnButtonClickListener listener) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_operation, parent, false);
        CarStatusButton button = item.findViewById(R.id.operation_button);
        TextView name = item.findViewById(R.id.operation_name);
        // The tag carries the operation, so the click listener can tell which operation the tapped
        // button stands for.
        button.setTag(bean);
        // An icon of 0 leaves the image from the item layout in place.
        if (bean.getIcon() != 0) button.setImageResource(bean.getIcon());
        button.setStatus(bean.getStatus());
        name.setText(bean.getName());
        // The listener is captured when the button is built, so a later setOnButtonClickListener
        // only reaches pages bound afterwards.
        button.setOnClickListener(v -> {
            if (listener != null) listener.onButtonClick(button);
        });
        return item;
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(View itemView) {
            super(itemView);
        }
    }
}
