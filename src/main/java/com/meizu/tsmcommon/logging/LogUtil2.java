/*
 * Writes messages to the Android log under one fixed tag and captures recent logcat output for
 * this process and related ones into a StringWriter. dumpLog asks buildPidGrep for a pid
 * alternation taken from filtered ps output, appends its own pid, and copies matching logcat lines
 * up to a configured limit. Failures in the capture path are caught and printed, leaving the
 * writer with whatever was appended.
 */
package com.meizu.tsmcommon.logging;

import android.text.TextUtils;
import android.util.Log;

import com.meizu.business.bean.ExtraInfo;
import com.meizu.business.util.CommonUtils2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Helper class for logging.
 */
public class LogUtil2 {
    private static final String TAG = "mTSM_WalletService";
    private static List<Object> pending = new ArrayList<>();
    /**
     * An empty tag leaves text unprefixed, otherwise it becomes tag_text; null text with an empty
     * tag throws NullPointerException at the contains check. Levels other than 0 and 1 write
     * nothing.
     */
    private static void writeLog(String tag, String text, int level) {
        if (!TextUtils.isEmpty(tag)) {
            text = tag + "_" + text;
        }
        // Any '{' formats the whole prefixed message, not only a JSON part.
        if (text.contains("{")) {
            text = JsonFormatter.formatJson(text);
        }
        // level 0 is info, level 1 is error
        switch (level) {
            case 0:
                Log.i(TAG, text);
                break;
            case 1:
                Log.e(TAG, text);
                break;
            default:
                break;
        }
    }

    public static void info(String text) {
        writeLog("", text, 0);
    }

    public static void infoTagged(String tag, String text) {
        writeLog(tag, text, 0);
    }

    public static void error(String tag, String error) {
        writeLog(tag, error, 1);
    }

    public static void dumpLog(StringWriter writer) {
        String line = null;
        Process process = null;
        BufferedReader reader = null;
        int maxLine = -1;
        ExtraInfo.ClientLogParams clientLogParams = CommonUtils2.getInstance().getClientLogParams();
        if (clientLogParams == null) {
            maxLine = -1;
        } else {
            maxLine = clientLogParams.getMaxLogLine();
        }
        // Missing client params or a negative limit fall back to 50000 lines; a limit of 0 writes
        // nothing, though one line is still read and logged.
        if (maxLine < 0) {
            maxLine = 50000; // 50K lines
        }
        int num = 0;
        Log.i("LogUtil", "read Log max line: " + maxLine);
        try {
            String regex = null;
            String serverParams = clientLogParams == null ? null : clientLogParams.getRegx();
            regex = buildPidGrep(serverParams);
            // buildPidGrep ends each pid with '|', so appending our pid closes the alternation:
            // 123|456| becomes 123|456|789 for pid 789. With null, only our own pid is grepped.
            if (regex != null) {
                regex = regex + android.os.Process.myPid();
            } else {
                regex = android.os.Process.myPid() + "";
            }
            Log.d("LogUtil", "regx = " + regex);
            // The pipe needs a shell, hence sh -c; grep matches the pids as substrings anywhere in
            // a line.
            String logcatCmd = "logcat -d -v threadtime -b main -b system|grep -iE "
                    + "\"" + regex + "\"";
            String[] command = {"sh", "-c", logcatCmd};

            process = java.lang.Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = reader.readLine();
            Log.d("LogUtil", "line = " + line);
            while (line != null && num < maxLine) {
                writer.append(line + "\n");
                line = reader.readLine();
                num++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String buildPidGrep(String serverParams) {
        String regex = null;
        BufferedReader reader = null;
        Process process = null;
        Log.i("LogUtil", "server client log params: " + serverParams);
        // The default filter keeps the ps header, which contains PID, NFC-related process lines,
        // and the error text a ps without -ef support prints; server params replace it entirely.
        String genericGrepParams = "\"PID|nfc|openmobileapi|nfceeapi|bad pid '-ef'\"";
        if (serverParams != null) {
            genericGrepParams =  serverParams;
        }
        Log.i("LogUtil", "genericGrepParams: " + genericGrepParams);
        int pidIndex = 0;
        try {
            StringBuilder regxBuilder = new StringBuilder();
            // The filter is written shell-quoted, so unquote strips the outer quotes before
            // compiling; an invalid server pattern is caught below and yields null.
            Pattern pattern = Pattern.compile(unquote(genericGrepParams), Pattern.CASE_INSENSITIVE);
            String[] psCommand = {"ps", "-ef"};
            process = java.lang.Runtime.getRuntime().exec(psCommand);
            reader = filterLines(process, pattern);
            String line = reader.readLine();
            // fall back to plain ps when "-ef" is not supported
            if (line != null && line.contains("bad pid '-ef'")) {
                Log.d("LogUtil", "bad pid '-ef', try ps");
                reader.close();
                process.destroy();
                psCommand = new String[] {"ps"};
                process = java.lang.Runtime.getRuntime().exec(psCommand);
                reader = filterLines(process, pattern);
                line = reader.readLine();
            }
            // The first matched line must be the header; pidIndex is the position of the field
            // exactly equal to PID, so for "UID PID PPID C" it is 1.
            if (line == null || !line.contains("PID")) {
                pidIndex = -1;
            } else {
                boolean found = false;
                String[] split = line.split("\\s+");
                for (String key : split) {
                    if ("PID".equals(key.trim())) {
                        found = true;
                        break;
                    }
                    pidIndex++;
                }
                if (!found) {
                    pidIndex = -1;
                }
            }
            if (pidIndex == -1) {
            } else {
                line = reader.readLine();
                while (line != null) {
                    Log.d("LogUtil", "line = " + line);
                    // Each later matched line must have a field at pidIndex; that field is taken
                    // as a pid.
                    String pidStr = line.split("\\s+")[pidIndex].trim();
                    regxBuilder.append(pidStr + "|");
                    line = reader.readLine();
                }
                if (regxBuilder.length() > 0) {
                    regex = regxBuilder.toString();
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (PatternSyntaxException e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return regex;
    }

    private static String unquote(String value) {
        // One pair of matching outer quotes, single or double, is removed; a value shorter than 2
        // characters or with unlike ends is returned unchanged.
        if (value.length() >= 2) {
            char first = value.charAt(0);
            char last = value.charAt(value.length() - 1);
            if ((first == '"' || first == '\'') && first == last) {
                return value.substring(1, value.length() - 1);
            }
        }
        return value;
    }

    /**
     * Reads all of the process output into memory, keeps lines where the pattern occurs anywhere,
     * closes the stream and returns a reader over the kept lines; read errors reach the caller.
     */
    private static BufferedReader filterLines(Process process, Pattern pattern) throws IOException {
        StringBuilder matched = new StringBuilder();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
        try {
            String line;
            while ((line = output.readLine()) != null) {
                if (pattern.matcher(line).find()) {
                    matched.append(line).append('\n');
                }
            }
        } finally {
            output.close();
        }
        return new BufferedReader(new StringReader(matched.toString()));
    }
}
