package com.meizu.mznfcpay.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.meizu.mznfcpay.util.AppPrefs;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The startup work the home page queues (ServiceInitJob): the lock-screen quick-pay HUD is switched
 * on once by default, and a later choice of the user is kept on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupWorkTest {
    /**
     * This is a Settings.System key; -1 below is used as the default, meaning "not set".
     */
    private static final String HUD = "mz_pay_lock_screen_hud";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // AppPrefs keeps the preferences of the first application in statics; each test starts
        // from this test's (empty) preferences instead
        for (String name : new String[]{"prefs", "editor"}) {
            // The field names must match AppPrefs' statics; renaming them breaks setUp with
            // NoSuchFieldException.
            Field field = AppPrefs.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void firstStartSwitchesTheLockScreenHudOnAndLaterStartsKeepTheUsersChoice() throws Exception {
        // The key must be absent before the first start, or the default-on step would not be
        // tested.
        assertEquals(-1, Settings.System.getInt(app.getContentResolver(), HUD, -1));
        startHome();
        awaitHudInit();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), HUD, -1));

        // the user switches it off; the next start leaves that choice alone
        Settings.System.putInt(app.getContentResolver(), HUD, 0);
        startHome();
        // The init flag is already set, so there is nothing to wait for; a fixed 500 ms gives any
        // queued job time to overwrite the user's 0.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), HUD, -1));
    }

    private void startHome() {
        // a user who agreed to the permission notice on an earlier start
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PERMISSION_GRANTED", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(WakeUpHomeActivity.class, launch).setup();
        // HomeActivity is started with exactly the intent that WakeUpHomeActivity started.
        Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private void awaitHudInit() throws InterruptedException {
        // the job runs on the service job queue's thread
        for (int i = 0; i < 250 && !AppPrefs.isLockScreenHudInit(app); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(AppPrefs.isLockScreenHudInit(app));
    }
}
