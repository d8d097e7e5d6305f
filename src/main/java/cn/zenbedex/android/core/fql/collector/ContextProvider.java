/*
 * Supplies the ADB-enabled check through ThrowingSupplier and runs shell commands, returning their
 * output. runShellCommand starts a process, reads its standard output line by line, joins the
 * non-blank lines with a decoded separator, then waits for the process to exit. Its charset,
 * separator and log prefixes come from decodeString, which turns an encoded hex-like string into
 * bytes and un-chains them with a key-derived byte.
 */
package cn.zenbedex.android.core.fql.collector;

import android.content.Context;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;
import cn.zenbedex.android.core.fql.util.StringUtil;
import cn.zenbedex.android.shell.fql.common.CollectorError;
import cn.zenbedex.android.shell.fql.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 委托 {@link DeviceInfoCollector2#isAdbEnabled(Context)}
 */
public final class ContextProvider implements ThrowingSupplier {

    private final Context mContext;

    public ContextProvider(Context context) {
        mContext = context;
    }

    @Override
    public final Object get() throws Throwable {
        return DeviceInfoCollector2.isAdbEnabled(mContext);
    }

    /**
     * 执行命令，返回其非空输出行拼接的结果
     *
     * @param command 要执行的命令
     * @return 命令输出，命令为空或出错时可能为空串
     */
    public static String runShellCommand(String command) {
        String line;
        StringBuilder buffer = new StringBuilder();
        // A blank command returns the empty buffer without starting any process.
        if (StringUtil.isBlank(command)) {
            return buffer.toString();
        }

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream(), decodeString("", 117)));
            // The output is read to end of stream before waitFor runs in finally, so the process's
            // output is drained before waiting for it to exit.
            while ((line = input.readLine()) != null) {
                // 跳过空行
                if (StringUtil.isBlank(line)) {
                    continue;
                }
                // The separator goes only between kept lines: output "a", "", "b" gives "a" +
                // separator + "b", with no leading or trailing separator.
                if (buffer.length() > 0) {
                    buffer.append(decodeString("", 19));
                }

                buffer.append(line);
            }
        } catch (IOException e) {
            // On an IOException, whatever lines were already read are still returned.
            LogUtil.e(decodeString("", 7) + CollectorError.catchErr(e), e);
        } finally {
            if (null != process) {
                try {
                    process.waitFor();
                } catch (InterruptedException e) {
                    // If the wait is interrupted, the process is destroyed so it does not outlive
                    // the call.
                    process.destroy();
                    LogUtil.e(decodeString("", 90) + CollectorError.catchErr(e), e);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Each pair of characters becomes one byte (high nibble, then low nibble), and a trailing odd
     * character is ignored; any exception makes the method return null.
     */
    private static String decodeString(String encoded, int key) {
        try {
            int j = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[j];
            for (int i = 0; i < j; i++) {
                int k = i << 1;
                int m = "".indexOf(chars[k]);
                bytes[i] = (byte) ((m << 4) | "".indexOf(chars[(k + 1)]));
            }
            byte b1 = (byte) (key ^ 0x22);
            bytes[0] ^= 0x43;
            byte b2 = bytes[0];
            for (int i = 1; i < j; i++) {
                byte b3 = bytes[i];
                // Each byte after the first is XORed with the previous still-encoded byte (b3
                // saved before overwrite) and with key ^ 0x22, so decoding depends on the original
                // byte order.
                bytes[i] = ((byte) (b2 ^ bytes[i] ^ b1));

                b2 = b3;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
