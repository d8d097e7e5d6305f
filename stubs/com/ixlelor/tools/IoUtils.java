// Stand-in for the instalment-pay SDK's IO helper (outside code).
package com.ixlelor.tools;

import java.io.Closeable;

public class IoUtils {
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeQuietly(Closeable... cs) {
        for (Closeable c : cs) {
            close(c);
        }
    }
}
