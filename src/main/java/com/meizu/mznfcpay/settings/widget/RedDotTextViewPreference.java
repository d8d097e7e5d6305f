package com.meizu.mznfcpay.settings.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.mznfcpay.R;

/**
 * A plain text preference with a red dot at its end, shown with {@link #show()} (e.g. a new version
 * is available) and taken away with {@link #hide()}.
 */
public class RedDotTextViewPreference extends Preference {

    /**
     * Not saved anywhere: a new instance starts without the dot.
     */
    private boolean redDotShown;

    public RedDotTextViewPreference(Context context) {
        this(context, null);
    }

    public RedDotTextViewPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public RedDotTextViewPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The widget layout must hold R.id.red_dot; without it the dot simply never shows.
        setWidgetLayoutResource(R.layout.pref_widget_red_dot);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View dot = view.findViewById(R.id.red_dot);
        if (dot != null) {
            // GONE rather than INVISIBLE, so a hidden dot takes no space.
            dot.setVisibility(redDotShown ? View.VISIBLE : View.GONE);
        }
    }

    public void show() {
        // notifyChanged runs only on a real change, so the list is not rebound for nothing.
        if (!redDotShown) {
            redDotShown = true;
            notifyChanged();
        }
    }

    public void hide() {
        if (redDotShown) {
            redDotShown = false;
            notifyChanged();
        }
    }

    public boolean isRedDotShown() {
        return redDotShown;
    }
}
