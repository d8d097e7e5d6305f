/*
 * Offers preset look-back ranges in a grid next to a TradeDateCustomView for picking an explicit
 * start and end, and reports the active range to a listener. Preset clicks go through
 * selectOption, which computes the range from now, clears the custom selection and shows the
 * computed dates in the custom view. Custom picks arrive through onCustomTimeChanged and
 * deactivate every preset. startDate and endDate hold the last range reported. Both paths call the
 * listener directly, so it must be set before any selection.
 */
package com.meizu.mznfcpay.personalcenter.trades;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class TradesDateFilterView extends LinearLayout implements TradeDateCustomView.OnCustomTimeChangeListener {

    public static class DateOption {
        public String label;
        public int months;

        public DateOption(String label, int months) {
            this.label = label;
            this.months = months;
        }
    }

    /**
     * months is how far back from today a range starts. Index 0 is the default chosen by
     * resetDates, and by selectDates when nothing else applies.
     */
    public static final DateOption[] dateOptions = new DateOption[]{
            new DateOption(MeizuPayApp.getResString(R.string.last_month), 1),
            new DateOption(MeizuPayApp.getResString(R.string.last_3_month), 3),
            new DateOption(MeizuPayApp.getResString(R.string.last_6_month), 6),
            new DateOption(MeizuPayApp.getResString(R.string.last_a_year), 12),
    };

    public interface OnDateChangeListener {
        void onDateChange(String label, Date startDate, Date endDate);
    }

    public GridView gridView;
    public TradeDateCustomView customView;
    public OnDateChangeListener listener;
    public TextView[] optionViews;

    /**
     * Last range sent to the listener. For presets, endDate is the moment the preset was selected.
     */
    public Date startDate;
    public Date endDate;

    public TradesDateFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored unless both ends are set. A custom range is reported with a null label, while
     * presets pass their option label.
     */
    @Override
    public void onCustomTimeChanged(Date s, Date e) {
        if (s != null && e != null) {
            setOptionActivated(-1, false);
            startDate = s;
            endDate = e;
            listener.onDateChange(null, startDate, endDate);
        }
    }

    /**
     * Restores a saved range. If the array has two entries, its end falls on today and its start
     * equals a preset's computed start, that preset is re-selected, which recomputes and reports
     * it. Otherwise a pair with at least one non-null end goes to the custom view. A null array,
     * one of any other length, or two null ends falls back to the first preset. Comparison uses
     * yyyy-MM-dd strings, so the time of day is ignored.
     */
    public void selectDates(Date... dates) {
        if (dates != null && dates.length == 2) {
            Date start = dates[0];
            Date end = dates[1];
            // A range ending today may match one of the preset options
            if (start != null && end != null && DateUtils.format(new Date(), "yyyy-MM-dd")
                    .equals(DateUtils.format(end, "yyyy-MM-dd"))) {
                for (int i = 0; i < dateOptions.length; i++) {
                    Calendar optionCalendar = Calendar.getInstance();
                    // Same start calculation as selectOption, repeated here so the stored start
                    // can be matched against each preset.
                    optionCalendar.set(Calendar.MONTH, optionCalendar.get(Calendar.MONTH) - dateOptions[i].months);
                    optionCalendar.set(Calendar.DATE, optionCalendar.get(Calendar.DATE) + 1);
                    if (DateUtils.format(optionCalendar.getTime(), "yyyy-MM-dd")
                            .equals(DateUtils.format(start, "yyyy-MM-dd"))) {
                        selectOption(i);
                        setOptionActivated(i, true);
                        return;
                    }
                }
            }

            if (start != null || end != null) {
                customView.setCustomDates(start, end);
                return;
            }
        }

        selectOption(0);
        setOptionActivated(0, true);
    }

    public final void selectOption(int position) {
        setOptionActivated(position, true);
        customView.clearCustomSelection();
        Calendar endCal = Calendar.getInstance();
        this.endDate = endCal.getTime();
        // endDate was taken before this shift, and getTime returns a separate Date, so the shift
        // does not alter it. Calendar.getInstance is lenient, so a negative month rolls back into
        // the previous year: month index 1 minus 3 gives -2, which is normalised to index 10 of
        // the prior year.
        endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) - dateOptions[position].months);
        // Adding one day makes the range cover exactly the chosen number of months counting today.
        // For one month, the start is the day after the same day-of-month in the previous month.
        endCal.set(Calendar.DATE, endCal.get(Calendar.DATE) + 1);
        startDate = endCal.getTime();
        listener.onDateChange(dateOptions[position].label, startDate, endDate);
        customView.showDates(startDate, endDate);
    }

    public void resetDates() {
        selectOption(0);
        setOptionActivated(0, true);
    }

    /**
     * Activates only pos and deactivates every other cell. A pos outside the table, such as -1,
     * turns every option off.
     */
    public final void setOptionActivated(int pos, boolean activated) {
        for (int i = 0; i < optionViews.length; i++) {
            if (i != pos) {
                optionViews[i].setActivated(false);
            } else {
                optionViews[pos].setActivated(activated);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        customView = findViewById(R.id.rl_custom_trades_time);
        customView.setOnCustomizedTimeChangeListener(this);

        gridView = findViewById(R.id.date_filter_grid_view);
        gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradesDateFilterView.this.selectOption(position);
            }
        });

        optionViews = new TextView[dateOptions.length];
        for (int i = 0; i < dateOptions.length; i++) {
            optionViews[i] = (TextView) View.inflate(getContext(), R.layout.card_type_cell, null);
        }

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return dateOptions.length;
            }

            @Override
            public Object getItem(int position) {
                return dateOptions[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Returns the cached cell without touching its activation, so the state set by
                // setOptionActivated survives rebinding.
                TextView activatedView = optionViews[position];
                activatedView.setText(dateOptions[position].label);
                return activatedView;
            }
        };
        gridView.setAdapter(adapter);

    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }
}
