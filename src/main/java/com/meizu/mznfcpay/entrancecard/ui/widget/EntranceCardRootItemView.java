/*
 * Entry row for adding a card, in a default new-card form or, for type 1, a copy form. setContent
 * picks the title, summary and icon from the type and from EntranceCardUtil.canAddCard. That same
 * result decides whether the row gets the click listener and whether it is enabled.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;

public class EntranceCardRootItemView extends RelativeLayout {

    private View iconView;
    private TextView titleView;
    private TextView subtitleView;

    public EntranceCardRootItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.text1);
        subtitleView = (TextView) findViewById(R.id.text2);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Mirrors the enabled state into the activated state of the icon and title.
        iconView.setActivated(enabled);
        titleView.setActivated(enabled);
    }

    public void setContent(int type, OnClickListener listener) {
        // True gives the row the listener and the normal summary; false removes the listener,
        // picks the disabled summary and disables the row.
        boolean limitReached = EntranceCardUtil.canAddCard();
        setOnClickListener(limitReached ? listener : null);
        int title = R.string.entranceCard_root_new_primary;
        int summary = limitReached ? R.string.entranceCard_root_new_secondary : R.string.entranceCard_root_new_secondary_disabled;
        int icon = R.drawable.entrance_card_root_item_new_icon;
        // Only 1 has its own content; every other type keeps the new-card defaults.
        switch (type) {
            // copy an existing card
            case 1:
                title = R.string.entranceCard_root_copy_primary;
                summary = limitReached ? R.string.entranceCard_root_copy_secondary : R.string.entranceCard_root_copy_secondary_disabled;
                icon = R.drawable.entrance_card_root_item_copy_icon;
                break;
        }

        iconView.setBackgroundResource(icon);
        titleView.setText(title);
        subtitleView.setText(summary);

        setEnabled(limitReached);
    }
}
