/*
 * Keeps a downloaded jar of dex code in the app's files directory and loads classes from it
 * through a child class loader, which Reflector then uses to find classes by name. loadFromServer
 * downloads only when the version passed in differs from the one saved in the default shared
 * preferences, and saves the new version only after the file is stored. It then calls
 * reloadDexFile, which builds the loader once and keeps it for the life of the single lazily
 * created instance.
 */
package com.meizu.apdu.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.tsmcommon.logging.LogUtil2;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DexLoader {
    private final static String TAG = "Tsm-ApduClassLoader";
    private final static String FILE_STORE_DEX = "bca_dex.jar";
    private final static String PREFERENCE_DEX_VERSION = "BUS_ADU_CLS_VERSION";
    private static DexLoader instance = null;
    private String dexFilePath;
    /**
     * The class loader over the stored jar; null means nothing is loaded, and loadClass then
     * returns null for every name.
     */
    private ApduDexClassLoader apduExecutor;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    private static class ApduDexClassLoader extends DexClassLoader {
        /**
         * Given an opened <code>.jar</code>, <code>.apk</code>, containing
         * <code>.dex</code> file,
         * create a <code>ClassLoader</code> to open, load, define classes within
         * the dex file.
         */
        public ApduDexClassLoader(Context context, String dexclassLoaderPath) {
            // The jar's parent directory (the app files directory) serves as the optimized-output
            // directory, no native library path is given, and the app's own class loader is the
            // parent, so normal parent-first delegation applies.
            super(dexclassLoaderPath, new File(dexclassLoaderPath).getParent(),
                    null, context.getClassLoader());
        }

        @Override
        public Class<?> loadClass(String className) throws ClassNotFoundException {
            return super.loadClass(className);
        }
    }	

    public void loadFromServer(Context context, String fileUrl, int clsVersion) {
        // A null context or empty URL returns before reloadDexFile, so even an already stored file
        // is not loaded on this path.
        if (context == null || TextUtils.isEmpty(fileUrl)) {
			LogUtil2.infoTagged(TAG, "loadFromServer() break, fileUrl: " + fileUrl);
            return;
        }
        LogUtil2.infoTagged(TAG, "loadFromServer() ... " + fileUrl +""+ clsVersion);
        // An unsaved version reads as -1. Example: saved 3, clsVersion 4 → download; on success 4
        // is saved, and on failure 3 stays, so the next call tries the download again.
        int oldVersion = getDexVersion(context);
        if (clsVersion != oldVersion) {
            if(storeDexFile(context, fileUrl)) {
                saveDexVersion(context, clsVersion);
            } else {
                LogUtil2.infoTagged(TAG, "loadFromServer() failed to store file!");
            }
        } else {
            LogUtil2.infoTagged(TAG, "loadFromServer() same version " + oldVersion);
        }
        // Runs on every path past the guard, so a file stored earlier is still loaded when the
        // versions match or the download fails.
        reloadDexFile(context);
        LogUtil2.infoTagged(TAG, "loadFromServer() !!!");
    }

    private boolean isLoaded() {
        return (apduExecutor != null);
    }

    public void reloadDexFile(Context context) {
        // Once a loader exists this returns at once, so a file stored later is not picked up by
        // this instance.
        if (isLoaded()) {
            return;
        }
        try {
            File dexFile = new File(context.getFilesDir(), FILE_STORE_DEX);
            dexFilePath = dexFile.getPath();
            if(!dexFile.exists()) {
                LogUtil2.infoTagged(TAG, "reloadDexFile()... no file " + dexFilePath);
                return;
            }

            LogUtil2.infoTagged(TAG, "reloadDexFile()... from " + dexFilePath);
            // The loader is built first so that the loadClass probes below can use it. If either
            // probe gives null, the loader is dropped so isLoaded stays false and a later call can
            // try again.
            apduExecutor = new ApduDexClassLoader(context, dexFilePath);
            Class<?> clazz = loadClass("");
            Class<?> caller = loadClass("");
            if (clazz == null || caller == null) {
                apduExecutor = null;
                LogUtil2.infoTagged(TAG, "reloadDexFile() failed!!!");
            } else {
                LogUtil2.infoTagged(TAG, "reloadDexFile() OK. ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing while no loader exists; with a loader, a missing class
     * throws ClassNotFoundException from the class loader.
     */
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        Class<?> clazz = null;
        if (apduExecutor != null) {
            clazz = apduExecutor.loadClass(className);
        }
        return clazz;
    }

    private boolean storeDexFile(Context context, String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            LogUtil2.infoTagged(TAG, "storeDexFile() fileUrl is null");
            return false;
        }
        // The result is false on an empty URL, on any status other than 200, or on any exception;
        // after a full copy it is whatever the rename returns.
        boolean store = true;
        URL url;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection httpConnection = null;
        try {
            url = new URL(fileUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            // Connect timeout is 5 seconds.
            httpConnection.setConnectTimeout(5000);
            httpConnection.setRequestMethod("GET");
			int code = httpConnection.getResponseCode();
            // Only exactly 200 is accepted; any other status leaves the stored file untouched and
            // returns false.
            if (code == 200) {
                inputStream = httpConnection.getInputStream();
                // the download goes to a side file, so a broken one leaves the stored file as it was
                fileOutputStream = context.openFileOutput(FILE_STORE_DEX + ".part", Context.MODE_PRIVATE);
                // The body is copied in chunks of 1204 bytes until read returns -1.
                byte[] bytes = new byte[1204];
                int len;
                while ((len = inputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, len);
                }
                // The rename's result becomes the return value, so the version is saved only when
                // the finished file has reached its final name.
                store = new File(context.getFilesDir(), FILE_STORE_DEX + ".part")
                        .renameTo(new File(context.getFilesDir(), FILE_STORE_DEX));
                Log.d(TAG, "storeDexFile() OK");
            } else {
                Log.d(TAG, "storeDexFile: " + httpConnection.getResponseMessage());
                store = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            store = false;
        } finally {
            // Releases the stream, file and connection on every exit path, success or failure.
            try {
                if (inputStream != null) inputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
                if (httpConnection != null) httpConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return store;
    }
    
    private DexLoader() {
    }

    /**
     * Lazily creates the single instance; the second check inside the lock keeps two threads that
     * both passed the first check from each creating one.
     */
    public static DexLoader getInstance() {
        if (instance == null) {
            synchronized (DexLoader.class) {
                if (instance == null) {
                    instance = new DexLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Preferences are cached in a static field on first use, taken from whichever context arrives
     * first.
     */
    private static SharedPreferences getPrefs(Context context) {
        if(prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs;
    }

    /**
     * One editor is created and reused for every later write.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        if(prefsEditor == null)
            prefsEditor = getPrefs(context).edit();
        return prefsEditor;
    }

    private static int getDexVersion(Context context) {
        return getPrefs(context).getInt(PREFERENCE_DEX_VERSION, -1);
    }

    private static void saveDexVersion(Context context, int value) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        getEditor(context).putInt(PREFERENCE_DEX_VERSION, value).apply();
    }
}
