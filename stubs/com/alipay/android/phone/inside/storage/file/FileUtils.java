/*
 * Stand-in for the Alipay "inside" SDK's file helper com.alipay.android.phone.inside.storage.file.FileUtils (not served by
 * any registry): a file's whole text, written and read as UTF-8.
 */
package com.alipay.android.phone.inside.storage.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtils {
    private FileUtils() {
    }

    public static void writeFile(String path, String text) throws IOException {
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
