/*
 * Stand-in for the maker's common-widget class com.meizu.common.widget.DatePicker (not served by any
 * registry): the platform DatePicker.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context) {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
