/*
 * Static helpers for the report payload and for small I/O tasks. They cover platform and device
 * fields, the clock in whole seconds, a main-thread test, and whole-file or whole-stream reads and
 * writes.
 */
package com.ixlelor.errorreport;

import android.os.Build;
import android.os.Looper;

import com.ixlelor.tools.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SdkUtils {

    public static String getPlatform() {
        return "2";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static long currentTimeSeconds() {
        // Integer division drops the milliseconds, so 12999 ms gives 12.
        return System.currentTimeMillis() / 1000L;
    }

    public static boolean isMainThread() {
        // myLooper is null on a thread without a Looper, which compares as false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Returns null on any failure; chars are decoded with the platform's default charset.
     */
    public static String readFile(File file) {
        String result = null;
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            char[] buffer = new char[1024];
            inputStreamReader = new InputStreamReader(bufferedInputStream);
            StringBuilder stringBuilder = new StringBuilder();
            int count;
            while ((count = inputStreamReader.read(buffer)) != -1) {
                stringBuilder.append(buffer, 0, count);
                buffer = new char[1024];
            }
            result = stringBuilder.toString();
        } catch (Throwable ignored) {
        } finally {
            // Closed outermost first, down to the file stream.
            IoUtils.closeQuietly(inputStreamReader, bufferedInputStream, fileInputStream);
        }
        return result;
    }

    public static void writeFile(File file, String data) throws IOException {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // Bytes come from the default charset. Any failure, including null data, is caught
            // here, so none reaches the caller.
            bufferedOutputStream.write(data.getBytes());
            bufferedOutputStream.flush();
        } catch (Throwable ignored) {
        } finally {
            IoUtils.closeQuietly(bufferedOutputStream, fileOutputStream);
        }
    }

    /**
     * Reads to end of stream in 1024-byte chunks. The caller's stream is left open, and read
     * errors propagate.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }

}
