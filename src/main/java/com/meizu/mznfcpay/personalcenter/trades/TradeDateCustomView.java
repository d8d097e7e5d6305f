package com.meizu.mznfcpay.personalcenter.trades;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.DateUtils;

import java.util.Date;

/**
 * The custom range row of the date filter: shows the start and end dates of the chosen range and,
 * when a custom range is set, marks itself chosen and reports the range to its listener.
 */
public class TradeDateCustomView extends RelativeLayout {

    public interface OnCustomTimeChangeListener {
        void onCustomTimeChanged(Date startDate, Date endDate);
    }

    public OnCustomTimeChangeListener listener;
    public TextView startView;
    public TextView endView;

    public TradeDateCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The fields exist only after inflation. showDates or setCustomDates called before this
        // would hit null views.
        startView = findViewById(R.id.tv_custom_start_time);
        endView = findViewById(R.id.tv_custom_end_time);
    }

    public void setOnCustomizedTimeChangeListener(OnCustomTimeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the range without choosing it; a missing date leaves its field empty.
     */
    public void showDates(Date startDate, Date endDate) {
        startView.setText(startDate != null ? DateUtils.format(startDate, "yyyy-MM-dd") : "");
        endView.setText(endDate != null ? DateUtils.format(endDate, "yyyy-MM-dd") : "");
    }

    /**
     * Chooses a custom range: the row is marked chosen and the listener hears the range.
     */
    public void setCustomDates(Date startDate, Date endDate) {
        // The row is marked chosen before the listener runs, so a listener that clears the
        // selection has the last word.
        setActivated(true);
        showDates(startDate, endDate);
        if (listener != null) {
            listener.onCustomTimeChanged(startDate, endDate);
        }
    }

    /**
     * Only unmarks the row. The dates shown and the listener stay as they are.
     */
    public void clearCustomSelection() {
        setActivated(false);
    }
}
