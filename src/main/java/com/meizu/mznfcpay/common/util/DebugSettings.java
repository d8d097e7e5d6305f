/*
 * Reads debug and tester switches from the presence of marker files on external storage and
 * exposes them through static fields. initDebugFlagsAsync runs initDebugFlags on an AsyncTask
 * worker, which sets the flags, may override AppConfig.modelDir with the first entry of a model
 * directory, and enables or disables a component depending on one marker file. Until that task
 * finishes, every flag keeps its default false, so code that reads them early sees debug behaviour
 * switched off.
 */
package com.meizu.mznfcpay.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.meizu.mznfcpay.common.AppConfig;

import java.io.File;

public class DebugSettings {
    private static boolean consumeDebug = false;
    public static boolean entranceDisabled = false;
    private static boolean cardDebug = false;
    public static boolean buyDebug = false;
    private static boolean initialized = false;

    public static boolean isCardDebug() {
        return cardDebug;
    }


    private static void initDebugFlags(Context context) {

        // Only the entry's name is stored, not its path; when the directory is missing or empty,
        // AppConfig.modelDir keeps its value.
        String modelDir = findModelDir("/sdcard/00mp/model/");
        if (modelDir != null)
            AppConfig.modelDir = modelDir;

        consumeDebug = fileExists("/sdcard/00mp/dbgConsume");
        cardDebug = fileExists("/sdcard/00mp/dbgCard4");
        // The disableEntrance marker is looked up inside the dbgCard4 path, and dbgBuy inside
        // dbgCard1.
        entranceDisabled = fileExists("/sdcard/00mp/dbgCard4/disableEntrance");
        buyDebug = fileExists("/sdcard/00mp/dbgCard1/dbgBuy");
        boolean showMpache = fileExists("/sdcard/00mp/tester");


        // The component is disabled unless the tester marker exists; DONT_KILL_APP keeps the
        // running process alive while the setting changes.
        int showMpacheState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        if (showMpache)
            showMpacheState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;


        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName("",
                        ""),
                showMpacheState, PackageManager.DONT_KILL_APP);

        synchronized (DebugSettings.class) {
            initialized = true;
        }
    }


    public static String findModelDir(String dir) {
        File file = new File(dir);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && 0 < files.length) {
                // File.listFiles gives no guaranteed order, so when there are several entries the
                // one picked is not fixed.
                return files[0].getName();
            }
        }
        return null;
    }

    public static boolean fileExists(String filepath) {

        File file = new File(filepath);
        return file.exists();
    }

    public static void initDebugFlagsAsync(final Context context) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                initDebugFlags(context);
                return null;
            }
        }.execute();

    }
}
