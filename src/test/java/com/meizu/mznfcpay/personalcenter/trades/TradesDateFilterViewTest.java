/*
 * Each test inflates the filter view from its layout with a listener that records every reported
 * change, drives it through selectOption or selectDates, and checks the recorded label and dates
 * together with which option or custom view is activated. Dates are compared only at day
 * precision, so a few milliseconds between the view's clock and the test's clock cannot fail an
 * assertion. The expected start of a preset is rebuilt by the same month-back-then-day-forward
 * arithmetic the assertions rely on.
 */
package com.meizu.mznfcpay.personalcenter.trades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The date filter of the trade records: a preset is a span of months ending today, a saved range
 * that matches a preset chooses it again, any other range is a custom one.
 */
@RunWith(RobolectricTestRunner.class)
public class TradesDateFilterViewTest {

    /**
     * Each entry is {label, start, end} in the order the view reported it; the tests read index 0
     * as the change caused by their first action, which holds only if inflating reports nothing.
     */
    private final List<Object[]> heard = new ArrayList<>();

    private TradesDateFilterView inflate() {
        Application app = RuntimeEnvironment.getApplication();
        TradesDateFilterView view = (TradesDateFilterView) LayoutInflater.from(app)
                .inflate(R.layout.view_trades_date_filter, null);
        view.setOnDateChangeListener((label, start, end) -> heard.add(new Object[]{label, start, end}));
        return view;
    }

    /**
     * Reduces a date to its calendar day, so the start computed here and the one the view computed
     * a moment earlier still match.
     */
    private static String day(Date date) {
        return DateUtils.format(date, "yyyy-MM-dd");
    }

    /**
     * Steps back whole months, then forward one day: today 2025-05-20 with months 3 gives
     * 2025-02-21, so a three-month span runs from 2025-02-21 through 2025-05-20.
     */
    private static Date monthsAgoPlusOneDay(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    @Test
    public void aPresetIsAMonthSpanEndingTodayAndIsChosenAgainFromItsRange() {
        TradesDateFilterView view = inflate();
        // Index 1 is the three-month preset; the other test shows index 0 is the last month, and
        // index 2 is the six-month preset.
        view.selectOption(1);
        Object[] change = heard.get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.last_3_month), change[0]);
        assertEquals(day(monthsAgoPlusOneDay(3)), day((Date) change[1]));
        assertEquals(day(new Date()), day((Date) change[2]));
        // Choosing a preset also writes its start into the custom view's start field, in the same
        // yyyy-MM-dd form.
        assertEquals(day((Date) change[1]), view.customView.startView.getText().toString());

        // Cleared so that index 0 is the change from selectDates below.
        heard.clear();
        // A range that matches the six-month preset to the day activates that preset rather than
        // the custom view, and reports the preset's label.
        view.selectDates(monthsAgoPlusOneDay(6), new Date());
        assertTrue(view.optionViews[2].isActivated());
        assertFalse(view.optionViews[1].isActivated());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.last_6_month), heard.get(0)[0]);
    }

    @Test
    public void anyOtherRangeIsCustomAndNoRangeFallsBackToTheLastMonth() {
        TradesDateFilterView view = inflate();
        Calendar calendar = Calendar.getInstance();
        // Calendar.set keeps the current time of day, so these dates are not midnight; the exact
        // equals checks below need the view to keep the given values.
        calendar.set(2025, Calendar.MARCH, 3);
        Date start = calendar.getTime();
        calendar.set(2025, Calendar.MAY, 20);
        Date end = calendar.getTime();

        view.selectDates(start, end);
        // A custom range is reported with a null label.
        assertNull(heard.get(0)[0]);
        assertEquals(start, view.startDate);
        assertEquals(end, view.endDate);
        assertTrue(view.customView.isActivated());
        for (int i = 0; i < view.optionViews.length; i++) {
            assertFalse(view.optionViews[i].isActivated());
        }
        assertEquals("2025-05-20", view.customView.endView.getText().toString());

        // The cast makes the varargs parameter itself null, not an array holding one null; the
        // view then falls back to the last-month preset.
        view.selectDates((Date[]) null);
        assertFalse(view.customView.isActivated());
        assertTrue(view.optionViews[0].isActivated());
        // Index 1 is the change from this second call; index 0 was the custom range.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.last_month), heard.get(1)[0]);
    }
}
