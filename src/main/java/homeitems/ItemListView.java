package homeitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;
import com.meizu.mznfcpay.homepage.view.item.ListItemView;

/**
 * A full-width list section of the home page: one row per item (icon, title and subtitle, a
 * promotion tag and a button).
 */
public class ItemListView extends LinearLayout {

    public ItemListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void bind(HomeTypeDataModel model, View.OnClickListener listener) {
        // Each bind replaces every row.
        removeAllViews();
        for (HomeTypeDataModel.Item item : model.items) {
            // Inflated against this layout but not attached, so the layout file's parameters apply
            // when the row is added.
            ListItemView row = (ListItemView) LayoutInflater.from(getContext()).inflate(R.layout.home_list_item, this, false);
            row.bind(listener, item);
            addView(row);
        }
    }
}
