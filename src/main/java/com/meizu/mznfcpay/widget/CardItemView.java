/*
 * Builds one rounded, light-grey list row that inflates its own layout and then fills or hides its
 * title, summary, count hint and icon through setters. The four-argument constructor, which every
 * other constructor chains into, caches the child views once. Each setter then writes straight
 * into those cached views, so the inflated layout must supply every id looked up here.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.util.DimenUtils;

/**
 * 卡片列表项视图，使用table样式。
 */

public class CardItemView extends RelativeLayout {
    private ImageView iconView;

    private TextView titleView;
    private TextView summaryView;

    private TextView hintView;

    private View homeButton;


    public CardItemView(Context context) {
        this(context, null);
    }

    public CardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CardItemView(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Attaches the layout as children of this RelativeLayout, so the findViewById calls below
        // search this row's own subtree.
        inflate(context, R.layout.widget_homepage_button, this);
        homeButton = findViewById(R.id.homeButton);
        iconView = (ImageView) findViewById(android.R.id.icon);
        titleView = (TextView) findViewById(android.R.id.title);
        summaryView = (TextView) findViewById(android.R.id.summary);
        hintView = (TextView) findViewById(android.R.id.hint);

        // The background is a GradientDrawable, so the fill colour and the 4 dp rounded corners
        // are set in code; dpToPx converts for the device density.
        float cornerRadius = DimenUtils.dpToPx(4);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(Color.parseColor("#F9F9F9"));
        setBackground(drawable);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSummary(String summary) {
        // A null or empty summary hides the second line and applies the single-line vertical
        // padding, so the title alone sits balanced in the row.
        if (TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(GONE);
            int vPadding = DimenUtils.getDimenPixelSize(R.dimen
                    .homepage_table_item_singleLine_padding_vertical);
            homeButton.setPaddingRelative(homeButton.getPaddingStart(), vPadding, homeButton
                    .getPaddingEnd(), vPadding);
        } else {
            summaryView.setVisibility(VISIBLE);
            summaryView.setText(summary);
        }
    }

    public void setCardNumber(int n) {
        // Zero maps to an empty string, which hides the hint; any other value, including a
        // negative one, is shown as its decimal text, e.g. 3 shows "3".
        String cardCount = (n == 0) ? "" : String.valueOf(n);
        if (TextUtils.isEmpty(cardCount)) {
            hintView.setVisibility(GONE);
        } else {
            hintView.setVisibility(VISIBLE);
            hintView.setText(cardCount);
        }
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setShowTips(boolean show) {
    }

}
