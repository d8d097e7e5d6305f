/*
 * Drives UwbPPCheckPermissionsActivity with a UWB notice already posted. The tests check that
 * opening the screen cancels the notice, then works through the privacy policy agreement, stored
 * as the IS_PERMISSION_GRANTED preference, and the UWB_RANGING permission. Depending on the
 * answers, the screen finishes, asks the system, or sends the user to the app's settings page. The
 * pendingPermissionRequest field shows whether the activity is still waiting for the system's
 * answer, which it checks again on resume.
 */
package com.meizu.mznfcpay.uwb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The UWB transit's permission screen: opened (from its notice), it takes the notice back, asks for
 * the privacy-policy agreement, then for the UWB ranging permission, and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class UwbPermissionsActivityTest {
    private Application app;
    private NotificationManager notices;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notices = app.getSystemService(NotificationManager.class);
        // The channel must exist before a notice can be posted to it on this platform level.
        notices.createNotificationChannel(new NotificationChannel("uwb", "uwb", NotificationManager.IMPORTANCE_DEFAULT));
        // Posts notice 1002; the tests assert that no active notice is left after the screen
        // opens.
        notices.notify(1002, new Notification.Builder(app, "uwb").setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("UWB transit needs permissions").build());
    }

    private static void agreed(Application app, boolean agreed) {
        // commit writes synchronously, so the activity reads the value when it is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PERMISSION_GRANTED", agreed).commit();
    }

    /**
     * setup runs create, start and resume, and the idle runs the work the activity posted during
     * them.
     */
    private UwbPPCheckPermissionsActivity open() {
        ActivityController<UwbPPCheckPermissionsActivity> controller = Robolectric.buildActivity(
                UwbPPCheckPermissionsActivity.class, new Intent(app, UwbPPCheckPermissionsActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void withAgreementAndPermissionItTakesTheNoticeBackAndCloses() {
        agreed(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.UWB_RANGING);

        UwbPPCheckPermissionsActivity activity = open();

        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(notices).getActiveNotifications().length);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.pendingPermissionRequest);
    }

    @Test
    public void missingUwbPermissionIsAskedOfTheSystemThenOnTheSettingsPage() {
        agreed(app, true);
        shadowOf(app).denyPermissions(Manifest.permission.UWB_RANGING);

        UwbPPCheckPermissionsActivity activity = open();

        // With the agreement given and the permission refused, the system is asked for UWB_RANGING
        // once the screen opens.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.UWB_RANGING, asked.requestedPermissions[0]);
        // the retry waited for the screen to come back: asked again on resume, still refused
        assertFalse(activity.pendingPermissionRequest);

        Dialog settings = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        // The settings intent targets this package through a package: URI.
        assertEquals("package:" + app.getPackageName(), page.getData().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declinedAgreementClosesWithoutAskingForPermissions() {
        agreed(app, false);
        shadowOf(app).denyPermissions(Manifest.permission.UWB_RANGING);

        UwbPPCheckPermissionsActivity activity = open();
        // The screen stays open while the agreement dialog waits for an answer.
        assertFalse(activity.isFinishing());

        Dialog agreement = ShadowDialog.getLatestDialog();
        Button cancel = ((androidx.appcompat.app.AlertDialog) agreement).getButton(DialogInterface.BUTTON_NEGATIVE);
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.pendingPermissionRequest);
    }

    @Test
    public void afterTheAgreementItWaitsForTheSystemsAnswerThenCloses() {
        agreed(app, false);
        shadowOf(app).denyPermissions(Manifest.permission.UWB_RANGING);
        // Keeps the controller rather than using open(), so the test can pause and resume the
        // activity later.
        ActivityController<UwbPPCheckPermissionsActivity> controller = Robolectric.buildActivity(
                UwbPPCheckPermissionsActivity.class, new Intent(app, UwbPPCheckPermissionsActivity.class)).setup();
        UwbPPCheckPermissionsActivity activity = controller.get();

        Dialog agreement = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) agreement).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.UWB_RANGING, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());
        // After the agreement the request is outstanding, so the activity stays open and marks
        // that it is waiting.
        assertTrue(activity.pendingPermissionRequest);

        // the user allows it in the system's dialog and the screen comes back
        shadowOf(app).grantPermissions(Manifest.permission.UWB_RANGING);
        // Pausing and resuming stands for the system's dialog closing; with the permission now
        // granted, the activity finishes.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }
}
