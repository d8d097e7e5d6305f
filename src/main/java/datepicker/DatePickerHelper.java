package datepicker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.meizu.common.widget.DatePickerDialog;

import java.util.Calendar;

/**
 * Opens the date picker dialog at today's date. fields is how many columns are picked: 3 for
 * year, month and day, 2 for year and month only (the day column is hidden); without allowFuture
 * nothing after today can be picked.
 */
public final class DatePickerHelper {

    private DatePickerHelper() {
    }

    public static DatePickerDialog show(Context context, int fields, boolean allowFuture,
                                        DatePickerDialog.OnDateSetListener listener) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, listener, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        if (!allowFuture) {
            // The maximum is the current moment, so today can still be picked but later days
            // cannot.
            dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        }
        // Any value below 3 hides the day column, not just 2.
        if (fields < 3) {
            // Looks up the platform's own day column by its resource id. If the picker has no such
            // view, the day column stays visible.
            View day = dialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            if (day != null) {
                day.setVisibility(View.GONE);
            }
        }
        dialog.show();
        return dialog;
    }
}
