// Stand-in for the login SDK's list-dialog row com.alipay.user.mobile.ui.widget.PopMenuItem: a name,
// an icon (resource id or drawable) and a state type (the dialogs' TYPE_IS_SELECTED shows a check).
package com.alipay.user.mobile.ui.widget;

import android.graphics.drawable.Drawable;

public class PopMenuItem {
    private String name;
    private int resId;
    private Drawable drawable;
    private int type;

    public PopMenuItem(String name) {
        this.name = name;
    }

    public PopMenuItem(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
