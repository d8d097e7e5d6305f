/*
 * Drives the auto-open test screen through its views and package-visible fields. The count input
 * decides whether start is enabled; starting writes lines into a LinearLayout of TextViews that
 * logLines() reads back; stop asks for confirmation before setting stopRequested; and
 * handleOpenResult counts a result and ends the run once the total count is reached. Lines are
 * checked by their endings, because each log line carries a prefix before its text.
 */
package com.meizu.mznfcpay.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoOpenCardsActivityTest {

    @Test
    public void countEnablesStartAndTheRunWritesItsLogUntilStopped() {
        AutoOpenCardsActivity activity = Robolectric.buildActivity(AutoOpenCardsActivity.class).setup().get();
        assertEquals("门卡开卡自动化测试", activity.getSupportActionBar().getTitle().toString());
        TextView start = activity.findViewById(R.id.auto_open_start_button);
        TextView cancel = activity.findViewById(R.id.auto_open_cancel_button);
        TextView count = activity.findViewById(R.id.auto_open_count_input);

        // A count of zero or an empty input leave start disabled and a count of three enables it;
        // the input ends at three for the run below.
        count.setText("0");
        assertFalse(start.isEnabled());
        count.setText("3");
        assertTrue(start.isEnabled());
        count.setText("");
        assertFalse(start.isEnabled());
        count.setText("3");

        // Starting disables start, enables cancel and shows the loading view; the log then holds
        // the start line with the count 3, a blank line, and last the line of attempt #0, as
        // attempts are numbered from zero.
        start.performClick();
        assertFalse(start.isEnabled());
        assertTrue(cancel.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auto_open_loading_view).getVisibility());
        List<String> log = logLines(activity);
        assertTrue(log.get(0).endsWith("开始门卡开卡自动化测试,次数: 3"));
        assertTrue(log.contains(""));
        assertTrue(log.get(log.size() - 1).endsWith("-------->> 开卡中 #0"));

        // Stop asks first; confirming marks the run as stopping.
        cancel.performClick();
        // The confirmation is cast to the androidx AlertDialog, so any other dialog type fails
        // here with a ClassCastException.
        androidx.appcompat.app.AlertDialog confirm =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle runs the work the confirmation posted before the stop state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.stopRequested);
        assertFalse(cancel.isEnabled());
        assertTrue(hasLine(logLines(activity), "正在终止测试..."));
    }

    @Test
    public void failedOpenIsCountedWithItsErrorAndTheRunEndsAtTheCount() {
        AutoOpenCardsActivity activity = Robolectric.buildActivity(AutoOpenCardsActivity.class).setup().get();
        // Setting the total to 1 makes this single result reach the count and end the run.
        activity.totalCount = 1;
        SnbResultModel failed = SnbResultModel.newFailedInstance("no applet");

        // A failed result is handed in together with the card's id.
        activity.handleOpenResult(failed, "A1B2C3D4");

        assertEquals(1, activity.failCount);
        assertEquals(0, activity.successCount);
        assertTrue(activity.stopRequested);
        List<String> log = logLines(activity);
        assertTrue(log.get(0).endsWith("null - 开卡失败!!!"));
        // The error line ends with the failed result's message followed by a code in parentheses.
        assertTrue(log.get(1).endsWith(">> error: no applet(499999)"));
        // The summary holds the failure count, the success count and the total count of the run.
        assertTrue(hasLine(log, "失败次数: 1"));
        assertTrue(hasLine(log, "成功次数: 0"));
        assertTrue(hasLine(log, "测试总次数: 1"));
        // Once the run ends, start is enabled again.
        assertTrue(((TextView) activity.findViewById(R.id.auto_open_start_button)).isEnabled());
        // lastFive keeps the last five characters, so A1B2C3D4 gives 2C3D4, while a string of
        // three characters comes back whole.
        assertEquals("2C3D4", activity.lastFive("A1B2C3D4"));
        assertEquals("ABC", activity.lastFive("ABC"));
    }

    private static boolean hasLine(List<String> log, String text) {
        for (String line : log) {
            // The text must end the line and follow a space, so a line whose text only ends the
            // same way after other characters does not match.
            if (line.endsWith(" " + text)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> logLines(AutoOpenCardsActivity activity) {
        LinearLayout container = activity.findViewById(R.id.auto_open_log_container);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every child of the container is read as a TextView; any other kind of child would
            // throw a ClassCastException.
            lines.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return lines;
    }
}
