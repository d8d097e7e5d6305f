/*
 * Stand-in for the maker's usage-stats SDK class com.meizu.statsapp.v3.utils.log.FileLogAppender (not
 * served by any registry): appends log lines to a file in the given folder.
 */
package com.meizu.statsapp.v3.utils.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FileLogAppender {
    private final File file;

    public FileLogAppender(String dir) {
        this.file = new File(dir, "statsapp_v3.log");
    }

    synchronized void append(String level, String tag, String msg) {
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
            // a log line that cannot be written is dropped
        }
    }
}
