/*
 * Gathers storage capacity for the risk module as a JSON array of disks, each with a name, total
 * bytes and used bytes. Primary external storage is measured through Environment and StatFs when
 * the storage permission is held, and further volumes come from parsing the output of the mount
 * command. An extra volume is reported only if a probe file can be created and deleted in it.
 * Failures are logged through ErrorLogger and become zero sizes or missing entries rather than
 * exceptions.
 */
package com.ixlelor.risk_manage;

import com.ixlelor.web.base.ErrorLogger;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.tools.IoUtils;
import com.ixlelor.tools.PermissionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiskUsageHelper {
    public static JSONArray getDiskInfos() {
        JSONArray diskInfos = new JSONArray();
        // The "sd" entry is added even without permission or a mounted volume, in which case both
        // sizes are 0.
        long[] externalSizes = getExternalSizes();
        try {
            JSONObject sdInfo = new JSONObject();
            sdInfo.put("hard_disk_name", "sd");
            sdInfo.put("total_size", externalSizes[0]);
            // Used space is total minus available: 64,000,000,000 total with 20,000,000,000
            // available gives 44,000,000,000 used.
            sdInfo.put("used_size", externalSizes[0] - externalSizes[1]);
            diskInfos.put(sdInfo);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        List<String> listStoragePaths = listStoragePaths();
        // Index 0 is the primary path, already reported as "sd"; extra volumes are named by list
        // index, so the second entry becomes "sd1". An unwritable volume is skipped, which leaves
        // a gap in the numbering.
        for (int i = 1; i < listStoragePaths.size(); i++) {
            String storagePath = listStoragePaths.get(i);
            if (isPathWritable(storagePath)) {
                long[] pathSizes = getPathSizes(storagePath);
                try {
                    JSONObject pathInfo = new JSONObject();
                    pathInfo.put("hard_disk_name", "sd" + i);
                    pathInfo.put("total_size", pathSizes[0]);
                    pathInfo.put("used_size", pathSizes[0] - pathSizes[1]);
                    diskInfos.put(pathInfo);
                } catch (Exception e2) {
                    ErrorLogger.logException(e2);
                }
            }
        }
        return diskInfos;
    }

    public static boolean isExternalMounted() {
        if (PermissionUtils.hasStoragePermission(FqlPaySDK.getContext())) {
            // "mounted" is the value of Environment.MEDIA_MOUNTED.
            return Environment.getExternalStorageState().equals("mounted");
        }
        return false;
    }

    public static String getExternalPath() {
        if (PermissionUtils.hasStoragePermission(FqlPaySDK.getContext())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // An empty string rather than null; getPathSizes and isPathWritable both treat it as no
        // path.
        return "";
    }

    public static long[] getExternalSizes() {
        long[] sizes = {0, 0};
        try {
            if (!isExternalMounted()) {
                return sizes;
            }
            return getPathSizes(getExternalPath());
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return sizes;
        }
    }

    public static boolean isExternalWritable() {
        return isPathWritable(getSdCardPath());
    }

    public static String getSdCardPath() {
        List<String> listStoragePaths = listStoragePaths();
        // Only the first volume after the primary entry counts as the SD card, and the result is
        // null when the mount table yielded none.
        if (listStoragePaths.size() >= 2) {
            String sdCardPath = listStoragePaths.get(1);
            if (!TextUtils.isEmpty(sdCardPath)) {
                return sdCardPath;
            }
        }
        return null;
    }

    // first entry is the primary external storage, further entries are removable volumes found in the mount table
    public static List<String> listStoragePaths() {
        // The primary path is added even when empty, so the list always has at least one element
        // and index 0 stays reserved for it.
        List<String> paths = new ArrayList<>(2);
        paths.add(getExternalPath());
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = Runtime.getRuntime().exec("mount").getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                // These are substring tests, so any line mentioning system, cache, data, tmpfs or
                // the other listed words is dropped first; of the rest, only FAT, FUSE or NTFS
                // mounts qualify.
                if (!(readLine.contains("secure") || readLine.contains("asec") || readLine.contains("media") || readLine.contains("system") || readLine
                        .contains("cache") || readLine.contains("sys") || readLine.contains("data") || readLine.contains("tmpfs") || readLine.contains
                        ("shell") || readLine.contains("root") || readLine.contains("acct") || readLine.contains("proc") || readLine.contains("misc") ||
                        readLine.contains("obb"))) {
                    if (readLine.contains("fat") || readLine.contains("fuse") || readLine.contains("ntfs")) {
                        // In a line such as "/dev/block/vold/179:1 /storage/sdcard1 vfat rw 0 0",
                        // the second space-separated field, /storage/sdcard1, is the mount point;
                        // it is kept because it contains "sd" and is not already listed.
                        String[] split = readLine.split(" ");
                        if (split.length > 1) {
                            String mountPoint = split[1];
                            if (!(mountPoint == null || !mountPoint.contains("sd") || paths.contains(mountPoint))) {
                                paths.add(mountPoint);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } finally {
            // Closes all three readers even when reading the command output threw.
            IoUtils.closeQuietly(bufferedReader, inputStreamReader, inputStream);
        }
        return paths;
    }

    public static long[] getPathSizes(String path) {
        long[] sizes = {0, 0};
        if (!TextUtils.isEmpty(path)) {
            try {
                StatFs statFs = new StatFs(path);
                long blockSize;
                long blockCount;
                long availableBlocks;
                // The long getters exist from API 18; older releases widen the int results to long
                // before multiplying, so 4096-byte blocks times 15,625,000 blocks give
                // 64,000,000,000 without int overflow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = statFs.getBlockSizeLong();
                    blockCount = statFs.getBlockCountLong();
                    availableBlocks = statFs.getAvailableBlocksLong();
                } else {
                    blockSize = (long) statFs.getBlockSize();
                    blockCount = (long) statFs.getBlockCount();
                    availableBlocks = (long) statFs.getAvailableBlocks();
                }
                // The pair is {total, available} in bytes; on an empty or unreadable path it stays
                // {0, 0}.
                sizes = new long[]{blockCount * blockSize, blockSize * availableBlocks};
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        return sizes;
    }

    public static long[] getInternalSizes() {
        long[] sizes = {0, 0};
        try {
            // Measures the partition holding Environment.getDataDirectory and returns {total,
            // available} in bytes, or {0, 0} on failure.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = (long) statFs.getBlockSize();
            return new long[]{((long) statFs.getBlockCount()) * blockSize, blockSize * ((long) statFs.getAvailableBlocks())};
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return sizes;
        }
    }

    public static boolean isPathWritable(String path) {
        if (!TextUtils.isEmpty(path)) {
            // A trailing separator is added when missing before the File is built.
            String dirPath = path.endsWith(File.separator) ? path : path + File.separator;
            File directory = new File(dirPath);
            // A missing directory is created with mkdirs, so this probe can leave new directories
            // behind.
            if (directory.isDirectory() || directory.mkdirs()) {
                File testFile = new File(directory, ".keysharetestgzc");
                try {
                    // A leftover probe file is deleted first so createNewFile can succeed; true
                    // means a file could be created and removed here, and any exception counts as
                    // not writable.
                    if (testFile.exists()) {
                        testFile.delete();
                    }
                    if (testFile.createNewFile()) {
                        testFile.delete();
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }
}
