package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.model.AddCardItem;

/**
 * 添加卡列表 Item View
 */
public class AddCardListItemView extends RelativeLayout {

    private ImageView icon;
    private TextView titleText;
    private TextView subtitleText;
    private TriangleLabelView promotionView;
    public AddCardListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // Runs only on the first call; icon being null stands for all four lookups not yet done,
        // so setup, setEnabled and getPromotionView may run before inflation finishes without
        // repeating findViewById.
        if(icon == null) {
            icon = (ImageView) findViewById(R.id.icon);
            titleText = (TextView) findViewById(R.id.text1);
            subtitleText = (TextView) findViewById(R.id.text2);
            promotionView = (TriangleLabelView) findViewById(R.id.card_promotion);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        initViews();
        icon.setActivated(enabled);
        titleText.setActivated(enabled);
    }

    public void setup(AddCardItem item) {
        initViews();
        setClickable(!item.disabled);

        icon.setImageResource(item.iconRes);
        titleText.setText(item.title);
        // The title is activated when the item is disabled, the reverse of setEnabled, which
        // activates it when enabled.
        titleText.setActivated(item.disabled);
        subtitleText.setText(item.subtitle);

        // An empty or null promotion text hides the label with GONE, so it takes no layout space.
        if(!TextUtils.isEmpty(item.promotionText)) {
            promotionView.setVisibility(View.VISIBLE);
            promotionView.setPrimaryText(item.promotionText);
        }else {
            promotionView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取Promotion View
     */
    public TriangleLabelView getPromotionView() {
        // Makes sure the lookup has run, so the label can be fetched before onFinishInflate.
        initViews();
        return promotionView;
    }
}
