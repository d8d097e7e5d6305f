/*
 * Opens the settings activity under Robolectric and works its preference fragment as a user would,
 * by clicking rows of the fragment's ListView so the same path as a real tap runs from list item
 * to preference. open() builds the activity through setup and idles the main looper so posted work
 * is done before the fragment is read. Activities a row starts are read back from the application
 * shadow and built to check their titles. The push test swaps the active network in the shadow
 * ConnectivityManager to take the network away and bring it back.
 */
package com.meizu.mznfcpay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.adapter.SetDefaultCardAdapter;
import com.meizu.mznfcpay.model.ScanCodeItem;
import com.meizu.mznfcpay.util.QuickPayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * The settings page opens with its preference list, the quick-pay and default card rows open the
 * default-card screen in their modes, the quick-pay row names the scan code once it is picked there,
 * the double-click switch writes the system setting, and the push switch only moves when there is a
 * network and a push id.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity open() {
        // setup takes the activity through create, start and resume; the idle then runs what those
        // steps posted to the main looper.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragment fragmentOf(SettingsActivity activity) {
        // The fragment comes from the framework fragment manager, while the network dialog in the
        // push test is looked up in the support fragment manager, a different one.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The preference is matched in the list adapter by identity, since the adapter hands out the
     * Preference objects themselves; a preference that is not listed ends in an AssertionError
     * naming its key.
     */
    private static void click(PreferenceFragment fragment, Preference preference) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // The shadow's item click goes through the list's item click listener, as a tap
                // would; the idle then runs what the click posted.
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("preference not in the list: " + preference.getKey());
    }

    @Test
    public void quickPayAndDefaultCardRowsOpenTheDefaultCardScreenInTheirModes() {
        // an NFC phone: the default card row shows
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        SettingsActivity activity = open();
        PreferenceFragment fragment = fragmentOf(activity);
        // Each pair holds the key of the row to click and the title the started screen must show;
        // both rows start the same activity, so the title is what tells the two modes apart.
        int[][] rows = {{R.string.pref_key_pay_card, R.string.pref_pay_card_title},
                {R.string.pref_key_default_card, R.string.pref_default_card_title}};
        for (int[] row : rows) {
            click(fragment, fragment.findPreference(activity.getString(row[0])));
            // getNextStartedActivity takes the intent off the queue, so the second pass of the
            // loop sees only the intent of the second row.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(started);
            DefaultCardSettingsActivity screen =
                    Robolectric.buildActivity(DefaultCardSettingsActivity.class, started).create().get();
            assertEquals(activity.getString(row[1]), screen.getTitle());
        }
    }

    @Test
    public void quickPayRowNamesTheScanCodeOncePickedOnTheQuickPayScreen() {
        SettingsActivity activity = open();
        PreferenceFragment fragment = fragmentOf(activity);
        click(fragment, fragment.findPreference(activity.getString(R.string.pref_key_pay_card)));
        DefaultCardSettingsActivity screen = Robolectric.buildActivity(DefaultCardSettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The idle lets the quick-pay list fill before it is laid out and read.
        shadowOf(Looper.getMainLooper()).idle();

        // tap the scan code row of the quick-pay list
        MzRecyclerView list = screen.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        SetDefaultCardAdapter adapter = ReflectionHelpers.getField(screen, "mDefaultCardAdapter");
        // The scan code entry is expected as the last row of the quick-pay list, which the assert
        // on its type checks before the tap.
        int last = adapter.getItemCount() - 1;
        assertTrue(adapter.getCard(last) instanceof ScanCodeItem);
        assertTrue(list.getLayoutManager().findViewByPosition(last).performClick());

        // The finally clears the quick-pay choice even when the assert fails, so later tests do
        // not start with the scan code picked.
        try {
            // A fresh settings page is opened so the summary is read as set when the page is
            // built, after the pick.
            Preference quickPay = fragmentOf(open()).findPreference(activity.getString(R.string.pref_key_pay_card));
            assertEquals(activity.getString(R.string.scan_code_quickpay_name), quickPay.getSummary());
        } finally {
            QuickPayManager.clear();
        }
    }

    @Test
    public void doubleClickSwitchTurnsTheSystemSettingOn() {
        SettingsActivity activity = open();
        PreferenceFragment fragment = fragmentOf(activity);
        SwitchPreference doubleClick = (SwitchPreference)
                fragment.findPreference(activity.getString(R.string.pref_key_double_tab_launch));
        assertNotNull(doubleClick);
        // The switch starts off, so the click must turn it on.
        assertFalse(doubleClick.isChecked());

        click(fragment, doubleClick);

        assertTrue(doubleClick.isChecked());
        // After the switch turns on, the system setting must read 0; the default of -1 passed here
        // would show that nothing was written.
        assertEquals(0, Settings.System.getInt(activity.getContentResolver(), "power_double_click", -1));
    }

    @Test
    public void pushSwitchNeedsANetworkAndAPushId() {
        SettingsActivity activity = open();
        PreferenceFragment fragment = fragmentOf(activity);
        SwitchPreference push = (SwitchPreference)
                fragment.findPreference(activity.getString(R.string.pref_key_push_through_message));
        // Whatever state the switch starts in, neither click below is expected to change it.
        boolean before = push.isChecked();

        // Offline: the switch stays and the network error dialog shows.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back for the online half of the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(fragment, push);
        assertEquals(before, push.isChecked());
        // Going offline leaves the switch as it was and adds the dialog fragment under this tag in
        // the support fragment manager.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("NetworkSettingDialog"));

        // Online but without a push id: the switch still stays, and no error dialog shows.
        shadowOf(cm).setActiveNetworkInfo(network);
        // A second settings page is opened once the network is back, and the clicks are made on it
        // instead of the first page.
        SettingsActivity online = open();
        PreferenceFragment onlineFragment = fragmentOf(online);
        SwitchPreference onlinePush = (SwitchPreference)
                onlineFragment.findPreference(online.getString(R.string.pref_key_push_through_message));
        click(onlineFragment, onlinePush);
        assertEquals(before, onlinePush.isChecked());
        // The test sets no push id, so the switch still stays as it was, and with a network
        // present no error dialog is added.
        assertNull(online.getSupportFragmentManager().findFragmentByTag("NetworkSettingDialog"));
    }
}
