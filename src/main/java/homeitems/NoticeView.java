package homeitems;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;

/**
 * The home page's notices: one line of text per notice; a notice with a link hands itself to the
 * home page's listener when clicked (as the tag of the clicked view).
 */
public class NoticeView extends LinearLayout {

    public NoticeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void bind(HomeTypeDataModel model, final View.OnClickListener listener) {
        removeAllViews();
        for (final HomeTypeDataModel.Item item : model.items) {
            TextView line = new TextView(getContext());
            line.setText(item.text);
            line.setSingleLine(true);
            line.setEllipsize(TextUtils.TruncateAt.END);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setTextColor(getResources().getColor(R.color.home_text_primary));
            // The text size is 13 sp, with at least 32 dp of height per line.
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            line.setMinHeight(DensityUtils2.dp2px(32));
            // Comes after the default colour is set, so any colour the item applies replaces it.
            item.applyTextColor(line);
            // Notices without an action, or with no listener, get no tag or click listener and do
            // nothing when tapped.
            if (listener != null && !TextUtils.isEmpty(item.action)) {
                line.setTag(item);
                line.setOnClickListener(listener);
            }
            addView(line);
        }
    }
}
