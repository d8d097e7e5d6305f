/*
 * Drives LogActivity with intents and checks the Settings.Global key cardwallet_log_on. An intent
 * resolved by the activity's action writes 1 when the boolean extra enable is true and 0 when the
 * extra is absent, and in both cases the activity finishes with RESULT_FIRST_USER. An intent with
 * a different action leaves the key unwritten and the activity open. Each read passes -1 as the
 * default, so -1 means the key was never written.
 */
package com.meizu.cardwallet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    private static final String ACTION = "com.meizu.cardwallet.utils.LogActivity";

    @Test
    public void actionSwitchesTheLogSettingOnAndOff() {
        Application app = RuntimeEnvironment.getApplication();
        // Another app reaches the screen by its action.
        Intent on = new Intent(ACTION).putExtra("enable", true);
        // Resolving through the package manager checks that the manifest maps this action to
        // LogActivity, not only that the class can be built.
        ResolveInfo target = app.getPackageManager().resolveActivity(on, 0);
        assertEquals(LogActivity.class.getName(), target.activityInfo.name);
        on.setClassName(app, target.activityInfo.name);

        LogActivity activity = Robolectric.buildActivity(LogActivity.class, on).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "cardwallet_log_on", -1));

        // No extra means off.
        activity = Robolectric.buildActivity(LogActivity.class, new Intent(ACTION)).create().get();
        assertTrue(activity.isFinishing());
        // The key was 1 after the first launch, so reading 0 here shows that the missing extra
        // wrote a new value rather than leaving the old one.
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "cardwallet_log_on", -1));
    }

    @Test
    public void otherActionChangesNothingAndStaysOpen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent other = new Intent("some.other.ACTION").putExtra("enable", true);
        LogActivity activity = Robolectric.buildActivity(LogActivity.class, other).create().get();
        assertFalse(activity.isFinishing());
        assertEquals(-1, Settings.Global.getInt(app.getContentResolver(), "cardwallet_log_on", -1));
    }
}
