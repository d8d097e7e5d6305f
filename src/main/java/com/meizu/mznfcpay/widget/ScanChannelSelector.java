/*
 * A horizontal row of equal-width tabs, one per channel name taken from the view's attribute array
 * or, when that is missing, from a fallback resource array. The selected index is saved as a
 * string under "ls_scan_channel" and restored when the view is inflated. Choosing a tab
 * deactivates the others, saves the index and tells the listener the tab's name and index. The
 * name stays null until some tab has been saved.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.SharedPrefsManager;
import com.meizu.mznfcpay.common.util.NumberUtils;

public class ScanChannelSelector extends LinearLayout implements View.OnClickListener {
    public CharSequence[] channelNames;
    public int channelId;
    public ChannelChangeListener listener;
    public String channelName;

    public ScanChannelSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScanChannelSelector);
        channelNames = a.getTextArray(0);
        if(channelNames == null) {
            channelNames = context.getResources().getStringArray(R.array.scan_channel_names);
        }
        a.recycle();
    }

    /**
     * The fallback 0 is passed to NumberUtils.toInt for a missing preference.
     */
    public static int loadSavedChannel(Context context) {
        final String s = SharedPrefsManager.create(context).getPreferences().getString("ls_scan_channel", null);
        return NumberUtils.toInt(s, 0 );
    }

    /**
     * Writes the tab's tag, its index, as a string, records its text as channelName through
     * notifyChannelChanged and marks it activated. Inflation calls it too for the restored tab,
     * which rewrites the same value.
     */
    public final void saveChannel(View view) {
        SharedPrefsManager.create(getContext()).getEditor().putString("ls_scan_channel", view.getTag().toString()).apply();
        notifyChannelChanged(((TextView) view).getText().toString());
        view.setActivated(true);
    }

    public final void notifyChannelChanged(String name) {
        channelName = name;
        if(listener != null) {
            listener.onChannelChanged(name, channelId);
        }
    }

    public int getChannel() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    @Override
    public void onClick(View v) {
        // The channel is the clicked child's position. It matches the tag only while the selector
        // holds just the inflated tabs. Clicking the selected tab saves nothing. Example: with 0
        // selected, clicking child 2 deactivates child 0, sets channelId to 2 and saves "2".
        final int lastChannelId = channelId;
        for(int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            if(child != v) {
                if(child.isActivated()) child.setActivated(false);
            } else {
                channelId = i;
            }
        }
        if(lastChannelId != channelId) {
            saveChannel(v);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        for(int i = 0; i < channelNames.length; ++i) {
            final TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.scan_channel_tab, this, false);
            tv.setOnClickListener(this);
            tv.setText(channelNames[i]);
            tv.setTag(Integer.valueOf(i));
            // The preference is read again on every pass. If the saved index is at or past the
            // number of tabs, no tab is activated, channelId stays 0 and channelName stays null.
            if(i == loadSavedChannel(getContext())) {
                this.channelId = i;
                saveChannel(tv);
            }
            final LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            addView(tv, params);
        }
    }

    /**
     * The listener is called back at once with the current name and index, so a null listener
     * throws here.
     */
    public void setScanChannelChangeListener(ChannelChangeListener listener) {
        this.listener = listener;
        listener.onChannelChanged(channelName, channelId);
    }

    public interface ChannelChangeListener {
        void onChannelChanged(String channelName, int channelId);
    }
}
