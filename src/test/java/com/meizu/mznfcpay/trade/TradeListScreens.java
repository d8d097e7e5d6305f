package com.meizu.mznfcpay.trade;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.common.widget.DatePickerDialog;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.model.BaseCardItem;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Shared steps of the bank and DCEP trade-list tests: stored card, shown rows, month pick. */
public final class TradeListScreens {
    private TradeListScreens() {
    }

    public static void clear(Application app) {
        app.getContentResolver().delete(Provider.cardUri, null, null);
        // Cards and trades are both cleared, so no screen shows rows left by another test.
        app.getContentResolver().delete(Provider.tradeUri, null, null);
    }

    /** Stores the card in the card table as the app keeps it. */
    public static void store(Application app, BaseCardItem card) {
        ContentValues cv = card.toContentValues();
        // The extra-data string goes into ext_data, replacing anything toContentValues put under
        // that key.
        cv.put("ext_data", card.buildExtraData());
        app.getContentResolver().insert(Provider.cardUri, cv);
    }

    public static Intent intent(Application app, Class<?> screen, BaseCardItem card) {
        return new Intent(app, screen).putExtra(BaseTradeListActivity.EXTRA_CARD, card);
    }

    /** The trade times the list shows once its rows satisfy done (the loader runs off the main thread). */
    public static List<String> rows(BaseTradeListActivity<?> screen, Predicate<List<String>> done) throws InterruptedException {
        RecyclerView list = screen.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Polls up to 600 rounds with a 25 ms sleep each, so at least 15 s. It returns the last
        // rows seen even if done never held, and leaves the assertion to the caller.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The list is measured and laid out by hand on a 1080x1920 area so it creates child
            // views. Only rows that fit in 1920 px are read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            rows = new ArrayList<>();
            for (int c = 0; c < list.getChildCount(); c++) {
                rows.add(((TextView) list.getChildAt(c).findViewById(R.id.trade_time_tv)).getText().toString());
            }
            // Rows seen before the adapter is set do not count, so a predicate that accepts an
            // empty list cannot pass too early.
            if (list.getAdapter() != null && done.test(rows)) {
                break;
            }
            Thread.sleep(25);
        }
        return rows;
    }

    /** A tap at (x, y) on the list. */
    public static void tap(RecyclerView list, float x, float y) {
        // Down and up share the same down time and point, 50 ms apart, so the list reads them as a
        // tap.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks year and month (0-based) in the date dialog the screen opened. */
    public static void pickMonth(int year, int month) {
        assertTrue("a date picker is open", ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Day 15 exists in every month. Only year and month matter here.
        dialog.getDatePicker().updateDate(year, month, 15);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
