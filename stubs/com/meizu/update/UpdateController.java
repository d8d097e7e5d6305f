/*
 * Stand-in for the maker's app-update SDK engine com.meizu.update.UpdateController (not served by any
 * registry). The real one asks the maker's update server and downloads and installs the new package.
 * Here a check asks the update server at the backend address (com.elterix.net.BackendAddress, a local
 * stand-in server): GET /update/check?package=<package>&version=<version name>, answered with
 * {"existsUpdate":bool,"versionName":..,"versionDesc":..,"size":..}. The answer comes (after the given
 * delay, on the main thread) with result code 0, or 1 and "no update" when the server cannot be asked.
 * An update info that does say "update" is shown as a plain dialog with its version and description;
 * update links and intents are not handled.
 */
package com.meizu.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.elterix.net.BackendAddress;
import com.meizu.update.component.UpdateResultCallback;
import com.meizu.update.component.UpdateResultListener;

public class UpdateController {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;

    private UpdateController() {
    }

    public static void checkUpdate(Context context, final UpdateResultCallback callback, long delay, boolean manual) {
        if (callback == null) {
            return;
        }
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final UpdateInfo info = new UpdateInfo();
                        int code;
                        try {
                            JSONObject reply = new JSONObject(ask(app));
                            info.mExistsUpdate = reply.optBoolean("existsUpdate", false);
                            info.mVersionName = reply.optString("versionName", null);
                            info.mVersionDesc = reply.optString("versionDesc", null);
                            info.mSize = reply.optString("size", null);
                            code = RESULT_OK;
                        } catch (Exception e) {
                            Log.w("UpdateController", "update check failed: " + e);
                            code = RESULT_FAIL;
                        }
                        final int resultCode = code;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(resultCode, info);
                            }
                        });
                    }
                }, "update-check").start();
            }
        }, Math.max(0L, delay));
    }

    private static String ask(Context context) throws Exception {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // no version: the server answers for an unknown one
        }
        URL url = new URL(BackendAddress.get() + "/update/check?package="
                + URLEncoder.encode(context.getPackageName(), "UTF-8")
                + "&version=" + URLEncoder.encode(version == null ? "" : version, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static Dialog showUpdateInfo(Activity activity, UpdateResultListener listener, UpdateInfo info,
            boolean force, String title, String content) {
        return tryShowUpdate(activity, listener, info, force, true);
    }

    /** Shows the update's version and description; null when there is nothing to show. */
    public static Dialog tryShowUpdate(Activity activity, UpdateResultListener listener, UpdateInfo info,
            boolean force, boolean manual) {
        if (activity == null || activity.isFinishing() || info == null || !info.mExistsUpdate) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(info.mVersionName)
                .setMessage(info.mVersionDesc)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }

    public static boolean handleUpdateUrl(Context context, String uri) {
        return false;
    }

    public static boolean handleUpdateIntent(Context context, Intent intent) {
        return false;
    }

    public static void stopUpdate(Context context) {
    }
}
