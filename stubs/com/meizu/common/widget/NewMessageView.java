/*
 * Stand-in for the maker's common-widget class com.meizu.common.widget.NewMessageView (not served by any
 * registry): a red "new" badge, a dot when there is no count and the number when there is one.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class NewMessageView extends AppCompatTextView {
    private int newMessageNum;
    private boolean hide;

    public NewMessageView(Context context) {
        this(context, null);
    }

    public NewMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(0xFFFF3B30);
        setBackground(badge);
        update();
    }

    public void setNewMessageNum(int num) {
        newMessageNum = Math.max(0, num);
        update();
    }

    public int getNewMessageNum() {
        return newMessageNum;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
        update();
    }

    public boolean isHide() {
        return hide;
    }

    private void update() {
        setText(newMessageNum > 0 ? String.valueOf(newMessageNum) : null);
        setVisibility(hide ? GONE : VISIBLE);
    }
}
