/*
 * Opens PersonalCenterActivity under Robolectric with one card row in the provider and checks the
 * account text, the card list, the menu labels and where two entries lead; a second test checks
 * that declining the privacy dialog finishes the screen. The IS_PERMISSION_GRANTED preference
 * decides whether that dialog appears: setUp sets it so the first test skips the dialog, the
 * second test removes it, and tearDown removes it and empties the card table.
 */
package com.meizu.mznfcpay.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.personalcenter.trades.TradesListActivity;
import com.meizu.mznfcpay.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The personal center opens with the account line, the user's cards (from the card loader) and
 * its menu; a menu entry opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The privacy agreement was given earlier, so the page opens without asking.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PERMISSION_GRANTED", true).commit();
        // Cards from other tests would change the child count checked below.
        app.getContentResolver().delete(Provider.cardUri, null, null);
    }

    @After
    public void tearDown() {
        app.getContentResolver().delete(Provider.cardUri, null, null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("IS_PERMISSION_GRANTED").commit();
    }

    private static String text1(View item) {
        return ((TextView) item.findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void opensWithTheUsersCardsAndMenuAndAnEntryOpensItsScreen() {
        ContentValues card = new ContentValues();
        // Only the columns the card list needs are filled; card_name becomes the text of the row.
        card.put("card_aid", "A0000003330101010000000000000001");
        card.put("card_name", "Bank card");
        card.put("card_type", 1);
        app.getContentResolver().insert(Provider.cardUri, card);

        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The card list fills after setup returns, so the loop idles the main looper until a card
        // view is added or 5 seconds pass; the count assertion then reports a miss.
        long end = SystemClock.uptimeMillis() + 5000;
        while (activity.cardManagerView.getChildCount() == 0 && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }

        // No account is signed in, so the account line shows its signed-out text.
        assertEquals("Not signed in", ((TextView) activity.findViewById(R.id.account)).getText().toString());
        assertEquals(1, activity.cardManagerView.getChildCount());
        assertEquals("Bank card", ((TextView) activity.cardManagerView.getChildAt(0)).getText().toString());

        assertEquals("Trade records", text1(activity.findViewById(R.id.trades)));
        assertEquals("Help and feedback", text1(activity.findViewById(R.id.feedback)));
        assertEquals("Settings", text1(activity.findViewById(R.id.settings)));
        // The repair entry is wired but hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.repair).getVisibility());

        activity.findViewById(R.id.trades).performClick();
        // getNextStartedActivity hands out each started intent once, so the next check sees only
        // the settings start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TradesListActivity.class.getName(), next.getComponent().getClassName());
        activity.findViewById(R.id.settings).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void refusingThePrivacyAgreementClosesThePage() {
        // Removed here so the agreement dialog shows while the screen is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("IS_PERMISSION_GRANTED").commit();
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The dialog is already showing when setup returns, so it is read without idling.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The press is handled through the main looper, so finishing shows only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
