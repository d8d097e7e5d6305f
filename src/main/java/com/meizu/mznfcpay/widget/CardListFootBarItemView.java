/*
 * One foot bar tab made of an icon and a label, both bound in onFinishInflate. Each setter skips a
 * null value, a zero resource id or a child that was not found, so in those cases the view keeps
 * its previous content.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

/**
 * 卡列表底部Foot Bar Item
 */
public class CardListFootBarItemView extends LinearLayout {

    private ImageView icon;
    private TextView text;

    public CardListFootBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.item_icon);
        text = (TextView) findViewById(R.id.item_text);
    }

    public void setText(CharSequence textTxt) {
        if(textTxt != null && text != null) {
            text.setText(textTxt);
        }
    }

    public void setText(int resId) {
        // Zero is taken to mean no resource, so the text stays as it was.
        if(resId != 0 && text != null) {
            text.setText(resId);
        }
    }

    public void setIcon(Drawable iconImg) {
        if(iconImg != null && icon != null) {
            icon.setImageDrawable(iconImg);
        }
    }

    public void setIcon(int resId) {
        if(resId != 0 && icon != null) {
            icon.setImageResource(resId);
        }
    }

}
