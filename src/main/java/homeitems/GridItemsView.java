/*
 * Rebuilds the whole grid on each bind, then keeps the created cells in item order so subclasses
 * can update them later without rebinding.
 */
package homeitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;
import com.meizu.mznfcpay.homepage.view.item.VerticalIconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A home page section as a grid: the items (icon above text) in rows of the section's column
 * count, each cell of equal width.
 */
public class GridItemsView extends LinearLayout {
    /**
     * Cleared and refilled on every bind; its index matches the position in model.items.
     */
    protected final List<VerticalIconTextView> cells = new ArrayList<>();

    public GridItemsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void bind(HomeTypeDataModel model, View.OnClickListener listener) {
        // Old rows and cells go first, so binding again does not stack a second grid.
        removeAllViews();
        cells.clear();
        // A column count of zero or less becomes 1, which also keeps the modulo below from
        // dividing by zero.
        int columns = Math.max(1, model.columns);
        LinearLayout row = null;
        for (int i = 0; i < model.items.size(); i++) {
            // A new row starts every columns items; for example, 7 items in 3 columns give rows of
            // 3, 3 and 1.
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                // Each row's weight sum is the full column count, so a short last row keeps its
                // cells at the same width as the full rows.
                row.setWeightSum(columns);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Inflated against the row for its layout params but not attached; addView below
            // attaches it with the weighted params.
            VerticalIconTextView cell = (VerticalIconTextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.home_tab_item, row, false);
            cell.bindItem(listener, model.items.get(i), 0);
            // A width of 0 with weight 1 gives each cell one column's share of the row.
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            row.addView(cell, params);
            cells.add(cell);
        }
    }
}
