/*
 * Renders one row of an add-card list from either an AddCardItem, through setup, or a CarKeyItem,
 * through bind. Each fills an icon, a title, a subtitle and an optional triangle promotion label.
 * Each method that touches those children calls initViews first, so the lookups happen once and
 * the row also works if it is filled before onFinishInflate. bind also keeps the car key item so
 * getData and getSubType can read it later. The button helpers look up R.id.button on each call
 * and return this, so they can be chained after bind.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.model.AddCardItem;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;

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
        // The icon reference doubles as the "already looked up" flag, and all four lookups happen
        // together, so one null check covers them all.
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
        // A disabled item stays on screen but stops taking clicks.
        setClickable(!item.disabled);

        icon.setImageResource(item.iconRes);
        titleText.setText(item.title);
        titleText.setActivated(item.disabled);
        subtitleText.setText(item.subtitle);

        // An empty or null promotion text hides the label with GONE, so it takes no space in the
        // row.
        if(!TextUtils.isEmpty(item.promotionText)) {
            promotionView.setVisibility(View.VISIBLE);
            promotionView.setPrimaryText(item.promotionText);
        }else {
            promotionView.setVisibility(View.GONE);
        }
    }

    /**
     * Set only by bind and stays null for rows filled through setup.
     */
    private CarKeyItem data;

    /** Shows the row's button (R.id.button of the car-key row layout) with this text, or hides it. */
    public AddCardListItemView setButton(boolean visible, int textRes) {
        Button button = findViewById(R.id.button);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setText(textRes);
        return this;
    }

    public AddCardListItemView setItemPadding(int padding) {
        // Only the left and right padding change; top and bottom keep their current values.
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        return this;
    }

    public AddCardListItemView setOnButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.button).setOnClickListener(listener);
        return this;
    }

    /** Fills the row with a car key brand: its icon, name and description. */
    public AddCardListItemView bind(CarKeyItem item) {
        initViews();
        data = item;
        icon.setImageResource(item.getIconRes());
        titleText.setText(CarKeyUtils.getBrandName(getContext(), item.getBrandId()));
        subtitleText.setText(item.description);
        // Car key rows show no promotion label, and hiding it here clears one that an earlier
        // setup call may have shown on this same view.
        promotionView.setVisibility(View.GONE);
        return this;
    }

    /** The brand of the bound car key. */
    public int getSubType() {
        return data.getSubType();
    }

    public CarKeyItem getData() {
        return data;
    }

    /**
     * 获取Promotion View
     */
    public TriangleLabelView getPromotionView() {
        initViews();
        return promotionView;
    }
}
