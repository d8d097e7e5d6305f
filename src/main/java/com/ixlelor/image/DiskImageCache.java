/*
 * Keeps downloaded bitmaps on disk in a DiskLruCache under the app's cache directory, one PNG file
 * per entry, keyed by the MD5 hex of the URL. All state is static and guarded by LOCK.
 * initDiskCache must run, normally on a worker thread, before reads can hit, and getBitmap waits
 * while it is in progress. If the cache could not be opened because the directory could not be
 * made or there was too little free space, diskCache stays null and both getBitmap and putBitmap
 * do nothing.
 */
package com.ixlelor.image;

import com.jakewharton.disklrucache.DiskLruCache;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.ixlelor.core.FqlPaySDK;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 类描述: 磁盘图片缓存类
 */
public class DiskImageCache {

    /** 0 */
    private static final int ZERO = 0;
    /** 10M */
    private static final int MAX_DISK_CACHE_SIZE = 10 * 1024 * 1024;
    /** 图片压缩质量 */
    private static final int QUALITY = 100;
    /** 磁盘图片缓存目录 */
    private static final String CACHE_DIR_NAME = "ixlelor_image_cache";
    /** 图片压缩方式 */
    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /** lock */
    private static final Object LOCK = new Object();
    /** initializing */
    private static volatile boolean initializing = false;
    /** 磁盘缓存 */
    private static volatile DiskLruCache diskCache = null;

    /**
     * 初始化磁盘缓存，在子线程初始化
     */
    public static void initDiskCache() {
        // Stays true when the directory already exists, so only a failed mkdirs can stop the open.
        boolean dirReady = true;
        synchronized (LOCK) {
            // Set while holding the lock, so any getBitmap caller that takes the lock afterwards
            // waits in its loop until the notifyAll below.
            initializing = true;

            try {
                // A cache that is already open is kept, so repeated calls only reopen after a
                // close.
                if (diskCache == null || diskCache.isClosed()) {
                    File cacheDir = getCacheDirectory(FqlPaySDK.getContext(), CACHE_DIR_NAME);
                    if (!cacheDir.exists()) {
                        dirReady = cacheDir.mkdirs();
                    }

                    // Needs more than 10 MB of usable space, the same figure as the size limit;
                    // otherwise diskCache stays null.
                    if (dirReady && getAvailableSpace(cacheDir) > MAX_DISK_CACHE_SIZE) {
                        // Version 1 with one value per entry, so each key holds a single stream at
                        // index 0, which put and get both use.
                        diskCache = DiskLruCache.open(cacheDir, 1, 1, MAX_DISK_CACHE_SIZE);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Reached even when opening threw, because Throwable is caught above, so waiters are
            // always released.
            initializing = false;
            LOCK.notifyAll();
        }

    }

    /**
     * For example, a cache root of "/data/.../cache" yields "/data/.../cache/ixlelor_image_cache".
     */
    private static File getCacheDirectory(Context context, String cacheDir) {
        String cacheRootDir = context.getCacheDir().getPath();
        return new File(cacheRootDir + File.separator + cacheDir);
    }

    /**
     * Returns null for an empty URL, a closed-off or missing cache, a miss, or any read or decode
     * error, and blocks while initDiskCache is running.
     */
    public static Bitmap getBitmap(String url, MemoryImageCache imageCache) {
        Bitmap result = null;
        if (TextUtils.isEmpty(url)) {
            return result;
        }

        String hashKey = hashKey(url);
        synchronized (LOCK) {
            // Loops rather than waiting once, so an early or spurious wakeup while the flag is
            // still set waits again.
            while (initializing) {
                try {
                    LOCK.wait();
                } catch (Throwable ignored) {
                }
            }

            if (diskCache != null) {
                InputStream inputStream = null;

                try {
                    // The URL is hashed the same way putBitmap hashes its key, so the two refer to
                    // the same entry.
                    DiskLruCache.Snapshot snapshot = diskCache.get(hashKey);
                    if (snapshot != null) {
                        inputStream = snapshot.getInputStream(0);
                    }

                    if (inputStream != null) {
                        // Decoding through the file descriptor relies on the snapshot stream being
                        // a FileInputStream.
                        FileInputStream fis = (FileInputStream) inputStream;
                        // MAX_VALUE bounds mean no downscaling; imageCache, if given, may supply a
                        // reusable inBitmap.
                        result = decodeBitmap(fis.getFD(), Integer.MAX_VALUE, Integer.MAX_VALUE, imageCache);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                    }

                }
            }

            return result;
        }
    }

    /**
     * Writes only when the key is non-empty, the bitmap is non-null and the cache is open; an
     * existing entry is never overwritten.
     */
    public static void putBitmap(String key, Bitmap bitmap) {
        if (TextUtils.isEmpty(key) || bitmap == null) {
            return;
        }

        synchronized (LOCK) {
            if (diskCache != null) {
                String hashKey = hashKey(key);

                DiskLruCache.Snapshot snapshot = null;
                OutputStream out = null;

                try {
                    snapshot = diskCache.get(hashKey);
                    if (snapshot != null) {
                        // On a hit, the snapshot's stream is closed and the method returns, so the
                        // first stored copy wins.
                        snapshot.getInputStream(ZERO).close();
                        return;
                    }

                    // DiskLruCache returns null while another edit of the same key is open, and
                    // then nothing is written.
                    DiskLruCache.Editor editor = diskCache.edit(hashKey);
                    if (editor != null) {
                        out = editor.newOutputStream(ZERO);
                        bitmap.compress(COMPRESS_FORMAT, QUALITY, out);
                        // Committing before the close still leaves the finally block to close out
                        // on any path, including when compress or commit throws.
                        editor.commit();
                        out.close();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }

                }
            }
        }
    }

    /**
     * 根据 URL 获取对应的缓存文件的文件名
     *
     * @param key URL
     * @return String
     */
    private static String hashKey(String key) {
        // Gives 32 hex characters from MD5, or the decimal String.hashCode of the key if the
        // digest cannot be created.
        String cacheKey = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = bytesToHex(digest.digest());
        } catch (Throwable ignored) {
            cacheKey = String.valueOf(key.hashCode());
        }

        return cacheKey;
    }

    /**
     * Writes each byte as two lowercase hex digits: 0x0A masks to 10, prints as "a" and is padded
     * to "0a", while -1 masks to 255 and prints as "ff"; the mask stops negative bytes from
     * sign-extending.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < bytes.length; ++i) {
            byte b = bytes[i];
            String hex = Integer.toHexString(255 & b);
            if (hex.length() == 1) {
                builder.append('0');
            }

            builder.append(hex);
        }

        return builder.toString();
    }

    /**
     * Uses getUsableSpace from API 9 on; older devices multiply available blocks by block size as
     * longs.
     */
    private static long getAvailableSpace(File dir) {
        long space;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            space = dir.getUsableSpace();
        } else {
            StatFs statFs = new StatFs(dir.getPath());
            long blockSize = (long) statFs.getBlockSize();
            space = (long) statFs.getAvailableBlocks() * blockSize;
        }

        return space;
    }

    /**
     * The first pass reads only the bounds. The second decodes at full size, mutable from
     * Honeycomb on so the result can later be recycled as an inBitmap.
     */
    private static Bitmap decodeBitmap(FileDescriptor fd, int maxWidth, int maxHeight, MemoryImageCache imageCache) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            options.inMutable = true;
            if (imageCache != null) {
                imageCache.applyReusableBitmap(options);
            }
        }

        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * Doubles the sample while both halved sides stay above the request, then keeps doubling until
     * the pixel count is at most twice the requested area. For example, 4000x3000 against
     * 1000x1000: the first loop reaches 2, giving 6,000,000 pixels against a cap of 2,000,000, and
     * the second loop stops at 4.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        if (imgWidth > reqWidth || imgHeight > reqHeight) {
            while (imgHeight / 2 / sampleSize > reqHeight && imgWidth / 2 / sampleSize > reqWidth) {
                sampleSize *= 2;
            }

            long totalPixels = (long) (imgWidth * imgHeight / sampleSize);

            long totalReqPixelsCap = (long) (reqWidth * reqHeight * 2);
            while (totalPixels > totalReqPixelsCap) {
                totalPixels /= 2;
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

}
