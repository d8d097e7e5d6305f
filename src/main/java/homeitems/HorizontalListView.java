/*
 * Builds a sideways-scrolling row of icon-and-text cells from a home page section's items,
 * inflating one cell per item into a single horizontal LinearLayout and giving each cell a width
 * taken from the item or a default.
 */
package homeitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;
import com.meizu.mznfcpay.homepage.view.item.VerticalIconTextView;

/**
 * A home page section as one row that scrolls sideways: the items (icon above text), each as
 * wide as the item asks (a default width otherwise).
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout row;

    public HorizontalListView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its content, so it can grow wider than this view, which is what lets it
        // scroll.
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bind(HomeTypeDataModel model, View.OnClickListener listener) {
        // Clears the old cells first, so binding again replaces the row instead of appending to
        // it.
        row.removeAllViews();
        for (HomeTypeDataModel.Item item : model.items) {
            VerticalIconTextView cell = (VerticalIconTextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.home_tab_item, row, false);
            cell.bindItem(listener, item, 0);
            // An item width of 240 gives 240 / 3 = 80 dp. A width of zero or less falls back to 80
            // dp.
            int width = item.width > 0 ? DensityUtils2.dp2px(item.width / 3f) : DensityUtils2.dp2px(80);
            row.addView(cell, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
