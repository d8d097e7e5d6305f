/*
 * Inflates TradesFilterView with the app theme, loads a saved FilterCondition through initFilter,
 * and presses its buttons, collecting each condition the listener gets in confirmed. The first
 * test checks that confirm rebuilds the condition from the filters, trade types included, and that
 * the action button resets all three filters. The second checks that an inverted date range shows
 * a dialog and produces no condition.
 */
package com.meizu.mznfcpay.personalcenter.trades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import filter.FilterCondition;

/**
 * The trade filter panel: its three filters fill one condition, which the listener receives on
 * confirm, unless the chosen range starts after it ends; the card kinds limit the trade types.
 */
@RunWith(RobolectricTestRunner.class)
public class TradesFilterViewTest {

    private final List<FilterCondition> confirmed = new ArrayList<>();
    private TradesFilterView view;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The theme is set on the application because that is the context the layout is inflated
        // with.
        app.setTheme(R.style.AppTheme);
        view = (TradesFilterView) LayoutInflater.from(app).inflate(R.layout.view_trades_filter, null);
        view.setOnFilterChangeListener(condition -> confirmed.add(condition));
    }

    /**
     * Calendar.set keeps the current time of day, so days built this way differ only by whole
     * days. Months are zero-based, hence the Calendar constants.
     */
    private static Date day(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, date);
        return calendar.getTime();
    }

    @Test
    public void aSavedConditionIsConfirmedWithWhatTheFiltersHold() {
        FilterCondition saved = new FilterCondition();
        saved.cardTypes = new int[]{3};
        saved.tradeTypes = new String[]{"1"};
        saved.dates = new Date[]{day(2025, Calendar.MARCH, 3), day(2025, Calendar.MAY, 20)};
        view.initFilter(saved);

        view.findViewById(R.id.btn_confirm).performClick();

        FilterCondition condition = confirmed.get(0);
        assertArrayEquals(new int[]{3}, condition.cardTypes);
        // Only trade type 1 was saved, yet confirm returns 1 and 3, so the condition is rebuilt
        // from the filters rather than copied from the saved one.
        assertArrayEquals(new String[]{"1", "3"}, condition.tradeTypes);
        // A custom range has no date label, and its end date is kept exactly as given.
        assertNull(condition.dateLabel);
        assertEquals(saved.dates[1], condition.dates[1]);
        // Door cards only have card openings among the trade types.
        assertEquals(2, view.typeFilter.shownOptions.size());

        // btn_action resets the panel: the next confirm has no card or trade types and carries the
        // last-month label.
        view.findViewById(R.id.btn_action).performClick();
        view.findViewById(R.id.btn_confirm).performClick();
        FilterCondition reset = confirmed.get(1);
        assertNull(reset.cardTypes);
        assertNull(reset.tradeTypes);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.last_month), reset.dateLabel);
    }

    @Test
    public void aRangeStartingAfterItsEndIsRefusedWithAMessage() {
        FilterCondition saved = new FilterCondition();
        // Starts on 21 May and ends on 20 May, so the range is inverted by one day.
        saved.dates = new Date[]{day(2025, Calendar.MAY, 21), day(2025, Calendar.MAY, 20)};
        view.initFilter(saved);

        view.findViewById(R.id.btn_confirm).performClick();
        // Idling lets the dialog be shown before the test looks it up.
        shadowOf(Looper.getMainLooper()).idle();

        // The refused range never reaches the listener.
        assertTrue(confirmed.isEmpty());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.start_lt_end_info),
                message.getText().toString());
    }
}
