/*
 * Stand-in for the maker's common-widget class com.meizu.common.preference.SwitchPreference (not served by
 * any registry): the platform SwitchPreference, with the fork's setChecked(checked, animate).
 */
package com.meizu.common.preference;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreference extends android.preference.SwitchPreference {

    public SwitchPreference(Context context) {
        super(context);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the switch state; the platform switch has no separate animation switch here. */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
    }
}
