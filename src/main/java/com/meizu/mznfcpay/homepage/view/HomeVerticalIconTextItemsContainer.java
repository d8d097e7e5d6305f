/*
 * Lays out a section's items as a grid inside this vertical LinearLayout, with one weighted
 * horizontal row per column count of items. setupItems builds the grid once and wires the
 * indicator. Each indicator click flips the shared expanded flag and rebuilds the whole grid from
 * the same model and listener. The flag lives in the container, so a later setupItems call keeps
 * the folded or unfolded state.
 */
package com.meizu.mznfcpay.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;
import com.meizu.mznfcpay.homepage.view.item.VerticalIconTextView;

/**
 * The home page's service section: its items (icon above text) in rows of the section's column
 * count. Beyond the section's force_show_count items the rest stay folded; the indicator below
 * shows only then, and a click on it unfolds or folds them again.
 */
public class HomeVerticalIconTextItemsContainer extends LinearLayout {
    /**
     * Starts false, so items begin folded. It is read by both the indicator rotation and
     * layoutItems.
     */
    private boolean expanded;

    public HomeVerticalIconTextItemsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setupItems(final HomeTypeDataModel model, final View.OnClickListener listener, final ImageView indicationView) {
        layoutItems(model, listener);
        // Folding applies only with a positive force_show_count that the item count exceeds. For
        // example, 8 items with a count of 4 show the indicator, while 4 items with a count of 4
        // hide it.
        boolean foldable = model.force_show_count > 0 && model.items.size() > model.force_show_count;
        indicationView.setVisibility(foldable ? VISIBLE : GONE);
        // The rotation is set here as well as on click, so a container that is set up again shows
        // the arrow for its current state.
        indicationView.setRotation(expanded ? 180f : 0f);
        indicationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first, so the rotation and the rebuilt grid below both use the
                // new state.
                expanded = !expanded;
                indicationView.setRotation(expanded ? 180f : 0f);
                layoutItems(model, listener);
            }
        });
    }

    private void layoutItems(HomeTypeDataModel model, View.OnClickListener listener) {
        // Every call starts from an empty container, so rows from the previous state never stay
        // behind.
        removeAllViews();
        // At least one column, so the modulo below never divides by zero when the model gives 0
        // columns.
        int columns = Math.max(1, model.columns);
        // With 10 items and a count of 4, this gives 4 while folded and 10 while expanded; a count
        // of 0 or less always gives all 10.
        int shown = expanded || model.force_show_count <= 0 ? model.items.size()
                : Math.min(model.items.size(), model.force_show_count);
        LinearLayout row = null;
        for (int i = 0; i < shown; i++) {
            // A row starts at each multiple of columns: with 3 columns, items 0, 3 and 6 begin
            // rows, and the last row may be short.
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                // The weight sum equals the column count, so each weight-1 cell takes 1/columns of
                // the width, even in a short last row.
                row.setWeightSum(columns);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Inflated against the row for its layout params but not attached, since it is added
            // below with weighted params.
            VerticalIconTextView cell = (VerticalIconTextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.home_tab_item, row, false);
            cell.bindItem(listener, model.items.get(i), 0);
            // Zero width with weight 1 lets the row's weight sum decide every cell's width.
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            row.addView(cell, params);
        }
    }
}
