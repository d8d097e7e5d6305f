/*
 * Each entry point answers exactly once through the callback. requestPermission and
 * checkAllPermission answer true at once when hasAllPermissions finds every UWB permission
 * granted. Otherwise requestPermission starts the system prompt and checkAllPermission shows a
 * dialog that leads to the app's settings page. The results of those screens come back to the
 * activity under REQUEST_UWB_PERMISSIONS or REQUEST_PERMISSION_SETTINGS, not to this class, so the
 * activity has to check again after them.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.util.PermissionUtils;

/**
 * The permission chain of the UWB transit (uwb.UwbPPCheckPermissionsActivity): the app's
 * privacy-policy agreement first, then the UWB ranging permission the transit sessions need
 * (uwb.BusCardUwbMgr checks it before it ranges with a gate). Each step answers
 * {@link ResultCallback#onValue(Object)} with a Boolean.
 */
public class PermissionHelper {
    /** What the UWB transit needs. */
    static final String[] UWB_PERMISSIONS = {Manifest.permission.UWB_RANGING};
    /**
     * Request codes the activity matches in its result handlers; the two values differ so the two
     * results can be told apart.
     */
    public static final int REQUEST_UWB_PERMISSIONS = 0x55;
    public static final int REQUEST_PERMISSION_SETTINGS = 0x56;

    private PermissionHelper() {
    }

    /** The privacy-policy agreement (asked once; true when the user agrees). */
    public static void showPPPermissionDialog(Activity activity, final ResultCallback callback) {
        // The granted flag from PermissionUtils is passed through to the callback unchanged.
        PermissionUtils.checkFlymePermission(activity, granted -> callback.onValue(granted));
    }

    /**
     * True when the UWB permissions are held; else they are asked of the system (its answer comes
     * to the activity) and the callback hears false.
     */
    public static void requestPermission(Activity activity, ResultCallback callback) {
        if (hasAllPermissions(activity)) {
            callback.onValue(Boolean.TRUE);
            return;
        }
        ActivityCompat.requestPermissions(activity, UWB_PERMISSIONS, REQUEST_UWB_PERMISSIONS);
        // False here only means the prompt was started; the user's choice is not known yet.
        callback.onValue(Boolean.FALSE);
    }

    /**
     * True when every UWB permission is held; else the user is asked to grant them on the app's
     * settings page: true when the page is opened, false when the user cancels.
     */
    public static void checkAllPermission(final Activity activity, final ResultCallback callback) {
        if (hasAllPermissions(activity)) {
            callback.onValue(Boolean.TRUE);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.uwb_permission_settings_message)
                .setPositiveButton(R.string.uwb_permission_settings_open, (dialog, which) -> {
                    activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)), REQUEST_PERMISSION_SETTINGS);
                    // True means the settings page was opened, not that the permission is now
                    // granted.
                    callback.onValue(Boolean.TRUE);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onValue(Boolean.FALSE))
                .setOnCancelListener(dialog -> callback.onValue(Boolean.FALSE))
                .show();
    }

    static boolean hasAllPermissions(Activity activity) {
        // Stops at the first permission not granted; with one entry in the list this is a single
        // check.
        for (String permission : UWB_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
