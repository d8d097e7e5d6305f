/*
 * Builds a vertical stack of rows from a list of add-card items, placing two items per row as
 * equal-width AddCardListItemView tiles of fixed height. Each call to setup discards the old rows
 * and rebuilds them all. A lone item in the last row is paired with an empty placeholder. A click
 * on any tile goes through dispatchItemClick to the one listener set by setOnItemClickListener.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.elterix.net.R;

import flyme.support.v7.widget.MzRecyclerView;

import com.ixlelor.tools.ContextUtils;
import com.meizu.mznfcpay.cardlist.model.AddCardItem;

import java.util.ArrayList;
import java.util.List;

public class AddCardListView extends LinearLayout {
    public MzRecyclerView.OnItemClickListener itemClickListener;
    public List<AddCardItem> items;

    public AddCardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener receives the tapped tile view, with a null parent and position and id both 0,
     * so it must identify the item from that view.
     */
    public final void dispatchItemClick(AddCardListItemView v, View btn) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(null, v, 0, 0);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The rows stack vertically (see the class comment).
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(MzRecyclerView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Old rows are removed before the empty check, so null or empty input leaves the view blank
     * while items keeps the previous list.
     */
    public void setup(List<AddCardItem> items) {
        removeAllViews();
        if (CollectionUtils.isEmpty(items)) return;
        this.items = items;
        final int count = items.size();
        List<List<AddCardItem>> list = new ArrayList<>();
        // The list is split into subList views of the caller's list, two at a time; for example, 5
        // items give [0,2), [2,4) and [4,5).
        for (int i = 0; i < count; i += 2) {
            list.add(items.subList(i, Math.min(i + 2, count)));
        }
        int leftRightSpacing = DensityUtils2.getDimenPx(R.dimen.fd_sys_margin_medium);
        int spacing = DensityUtils2.getDimenPx(R.dimen.fd_sys_margin_regular);
        Context uiContext = ContextUtils.wrapContext(getContext(), false, true);
        for (int i = 0; i < list.size(); i++) {
            LayoutParams inputParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            inputParams.leftMargin = inputParams.rightMargin = leftRightSpacing;
            inputParams.bottomMargin = spacing;
            LinearLayout mLayout = new LinearLayout(getContext());
            List<AddCardItem> rowItems = list.get(i);
            int itemCount = rowItems.size();
            for (int k = 0; k < itemCount; k++) {
                AddCardItem item = rowItems.get(k);
                // Width 0 with weight 1 splits the row's width equally among its children, at a
                // fixed height of 140dp.
                LayoutParams params = new LayoutParams(0, DensityUtils2.dp2px(140));
                AddCardListItemView lyt = (AddCardListItemView) LayoutInflater.from(uiContext).inflate(R.layout.list_item_add_card, mLayout, false);
                lyt.setup(item);
                params.weight = 1.0f;
                // 最左边的item没有左边距
                if (k % itemCount != 0)
                    params.leftMargin = spacing;
                mLayout.addView(lyt, params);
                lyt.setOnClickListener(v -> dispatchItemClick(lyt, v));
            }
            // 如果最后一行只有一个项目，右边自动产生和项目相同宽度的占位控件
            if (itemCount < 2) {
                // The one-pixel-high placeholder has the same weight and margin as a real tile, so
                // a lone last item keeps half the row width instead of stretching.
                LayoutParams emptyHolderParams = new LayoutParams(0, 1);
                emptyHolderParams.weight = 1.0f;
                emptyHolderParams.leftMargin = spacing;
                mLayout.addView(new View(getContext()), emptyHolderParams);
            }
            // Each row gets side margins and a bottom gap, so the last row also has spacing below
            // it.
            addView(mLayout, inputParams);
        }

    }
}
