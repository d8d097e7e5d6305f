/*
 * Stand-in for the face-liveness SDK helper com.sensetime.senseid.sdk.liveness.silent.common.util.FileUtil
 * (not served by any registry): writes bytes to a file, making its folder first.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtil {

    private FileUtil() {
    }

    public static boolean saveDataToFile(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
