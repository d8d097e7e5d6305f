/*
 * Tests EnableDoubleTapDialog through Robolectric activity controllers, using the system setting
 * power_double_click as the input that decides between the settings guide and the usage hint.
 * setUp clears the dialog's static shown flag, because it lives for the whole process and would
 * otherwise carry over between tests. clickButton and findByText find a button by its displayed
 * text with a depth-first walk of the view tree, so no view id is needed.
 */
package com.meizu.mznfcpay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.quickpay.PayTransitionActivity;
import com.meizu.mznfcpay.settings.SettingsActivity;
import com.meizu.mznfcpay.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EnableDoubleTapDialogTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this reset the flag asserted at 476 could be true from an earlier test.
        EnableDoubleTapDialog.shown = false;
    }

    /** Double click off (the key's value is not the "on" value 0): the guide shows. */
    private void setDoubleClick(boolean on) {
        // Off writes 3 and on writes 0; any value other than 0 counts as off.
        Settings.System.putInt(app.getContentResolver(), "power_double_click", on ? 0 : 3);
    }

    @Test
    public void goToSettingsOpensSettingsAndClosesOnceDoubleClickIsOn() {
        setDoubleClick(false);
        // setup() drives the activity through create, start and resume, so the layout is built
        // before the views are read.
        ActivityController<EnableDoubleTapDialog> controller =
                Robolectric.buildActivity(EnableDoubleTapDialog.class).setup();
        EnableDoubleTapDialog dialog = controller.get();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutSettings).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutUseHInt).getVisibility());
        String guide = ((TextView) dialog.findViewById(R.id.textSecondary)).getText().toString();
        assertTrue(guide.contains(dialog.getString(R.string.double_click_key_power_button)));

        // The button is found by its label under the window's decor view.
        clickButton(dialog.getWindow().getDecorView(), dialog.getString(R.string.double_click_go_settings));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        // Back from settings with double click still off: the dialog stays.
        controller.pause().resume();
        assertFalse(dialog.isFinishing());
        setDoubleClick(true);
        controller.pause().resume();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void hintShowsWhenOnAndGotItRemembersIt() {
        setDoubleClick(true);
        EnableDoubleTapDialog dialog = Robolectric.buildActivity(EnableDoubleTapDialog.class).setup().get();
        assertTrue(EnableDoubleTapDialog.shown);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutUseHInt).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutSettings).getVisibility());
        // The remembered flag stays false until got it is pressed at 485.
        assertFalse(AppPrefs.isDoubleTabUseHint(app));

        // Back is swallowed.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());

        clickButton(dialog.getWindow().getDecorView(), dialog.getString(R.string.double_click_got_it));
        assertTrue(dialog.isFinishing());
        assertTrue(AppPrefs.isDoubleTabUseHint(app));
    }

    @Test
    public void quickPayByDoubleTapClosesTheDialogOtherModesDoNot() {
        setDoubleClick(false);
        EnableDoubleTapDialog dialog = Robolectric.buildActivity(EnableDoubleTapDialog.class).setup().get();

        // The keyguard quick pay posts mode 3: not a double tap.
        Robolectric.buildActivity(PayTransitionActivity.class,
                new Intent("com.meizu.mznfcpay.KEYGUARD_QUICK_PAY_ACTION")).setup();
        assertFalse(dialog.isFinishing());

        // The pay page shown by a double tap posts mode 1.
        Robolectric.buildActivity(PayTransitionActivity.class,
                new Intent("com.meizu.mznfcpay.SHOW_PAY_PAGE_ACTION")).setup();
        assertTrue(dialog.isFinishing());
    }

    static void clickButton(View root, String text) {
        View button = findByText(root, text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
    }

    /**
     * Depth-first in child order, returning the first TextView whose text equals the label.
     * contentEquals compares against any CharSequence, so styled text still matches. Buttons are
     * TextViews, so a button itself is found.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
