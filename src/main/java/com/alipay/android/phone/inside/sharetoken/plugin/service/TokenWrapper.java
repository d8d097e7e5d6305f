/*
 * Recognises share tokens in text in two ways. One uses a lazily created AVMP security instance
 * that decodes against a config delivered by the server; the other scans the text locally and
 * checks a two-character CRC32 suffix against several character tables. initAvmp creates the
 * single static instance that decodeToken and getConfigTimeVersion both call, and those two catch
 * any failure, including a missing instance, returning "" or -1. extractToken tries the AVMP
 * decode first for 8-character kernels, then slides a window over the text and checks each
 * candidate with crcCodeChars and isAlphanumeric.
 */
package com.alipay.android.phone.inside.sharetoken.plugin.service;

import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.avmp.IAVMPGenericComponent;
import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import java.util.HashMap;
import java.util.zip.CRC32;

public class TokenWrapper {

    /**
     * Shared by all callers; it stays null until initAvmp succeeds, and ShareTokenService and
     * extractToken read it directly to decide whether to initialise.
     */
    public static IAVMPGenericComponent.IAVMPGenericInstance avmpInstance;

    /**
     * 初始化 AVMP 实例
     */
    public static synchronized boolean initAvmp() {
        boolean success = false;
        try {
            if (avmpInstance != null) {
                LoggerFactory.getTraceLogger().debug("sharetoken", "AVMP instance has been initialized");
                success = true;
            } else {
                IAVMPGenericComponent comp = SecurityGuardManager.getInstance(LauncherApplication.getContext().getApplicationContext()).getInterface(IAVMPGenericComponent.class);
                avmpInstance = comp.createAVMPInstance("0c33_sharetoken", "sharetoken");
                success = true;
            }
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException("sharetoken", "unkown exception has occured", e);
            success = false;
        }
        return success;
    }

    /**
     * A null code table is sent as empty bytes. The instance's "decode_token" entry receives
     * table, config and token, each as platform-default bytes followed by its length, plus 300.
     * Its byte result is turned back into a String, and any Throwable, including one from a null
     * instance, gives "".
     */
    public static String decodeToken(String sEncConfig, String sCodeTable, String token) {
        if (sCodeTable == null) {
            sCodeTable = "";
        }
        LoggerFactory.getTraceLogger().debug("sharetoken", "sEncConfig:" + sEncConfig + " sCodeTable:" + sCodeTable);
        String avmpres = "";
        try {
            byte[] tokenB = (byte[]) avmpInstance.invokeAVMP("decode_token", new byte[0].getClass(), sCodeTable.getBytes(), sCodeTable.getBytes().length, sEncConfig.getBytes(), sEncConfig.getBytes().length, token.getBytes(), token.getBytes().length, 300);
            avmpres = new String(tokenB);
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException("sharetoken", "invokeAVMPDecode", e);
        }
        return avmpres;
    }

    public static int getConfigTimeVersion() {
        int version = -1;
        try {
            // A non-numeric answer makes parseInt throw; the exception is caught and the version
            // stays -1.
            byte[] v = (byte[]) avmpInstance.invokeAVMP("get_configtime", new byte[0].getClass());
            version = Integer.parseInt(new String(v));
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException("sharetoken", "getConfigTimeVersion", e);
        }
        return version;
    }


    /**
     * 从字符串中抽取分享token: 从字符串末尾起依次截取 kernelTokenLength + 2 个字符, 后两位为校验码
     *
     * @param sourceStr 需要处理的字符串
     * @return 从字符串中抽取到的分享口令
     */
    public static String extractToken(String sourceStr, int kernelTokenLength, String sConfig, String sCodeTable) {
        String result = "";
        final int TOKEN_END_TAG_LENGTH = 2;
        // Each candidate window holds the kernel plus two checksum characters, for example 10
        // characters for an 8-character kernel.
        int tokenLength = kernelTokenLength + TOKEN_END_TAG_LENGTH;
        LoggerFactory.getTraceLogger().debug("sharetoken", "tokenLength:" + tokenLength + " kernelTokenLength:" + kernelTokenLength);
        // Only 8-character kernels with a non-empty config try the AVMP decode on the whole text;
        // a non-empty answer is returned at once, otherwise the local scan runs.
        if (kernelTokenLength == 8 && !TextUtils.isEmpty(sConfig)) {
            long startTime = System.currentTimeMillis();

            if (!TextUtils.isEmpty(sConfig)) {
                if (TokenWrapper.avmpInstance == null) {
                    TokenWrapper.initAvmp();
                }
            }

            result = TokenWrapper.decodeToken(sConfig, sCodeTable, sourceStr);
            HashMap<String, String> allExtparams = new HashMap<>();
            allExtparams.put("avmpTime", String.valueOf(System.currentTimeMillis() - startTime));

            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        // Text shorter than one window cannot hold a token; result is "" here because a non-empty
        // AVMP result has already been returned.
        if (sourceStr.length() < tokenLength) {
            return result;
        }
        try {
            // Window i ends i characters before the end of the text, so the scan starts at the
            // tail and moves toward the head. Example: 15 characters with tokenLength 10 give i =
            // 0..5, from substring(5, 15) to substring(0, 10).
            for (int i = 0; i < sourceStr.length() - tokenLength + 1; i++) {
                String tmpStr = sourceStr.substring(sourceStr.length() - i - tokenLength, sourceStr.length() - i);
                String token = tmpStr.substring(0, tmpStr.length() - TOKEN_END_TAG_LENGTH);
                String crcCheckSum = tmpStr.substring(tmpStr.length() - TOKEN_END_TAG_LENGTH, tmpStr.length());
                // 全部为数字字母时, 用数字字母表校验
                if (isAlphanumeric(tmpStr, tokenLength)) {
                    String alphanumericString = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                    String crc = crcCodeChars(token, alphanumericString, 62, 3844);
                    if (TextUtils.equals(crcCheckSum, crc)) {
                        return token;
                    }
                } else {
                    // 配置表伪校验码
                    String tableConfigString = "\u5b87\u65af\u8a89\u8bda\u9999\u514b\u4e00\u6570\u5143\u65e2\u5df4\u4e5f\u767d\u8fd9\u90a3\u51c6\u6839\u4e0d\u8f83\u5bf9\u4f55\u54ea\u8f6c\u5373\u4ee5\u8679\u82ac\u8d81\u65b9\u666e\u4e2a\u5206\u7279\u8981\u4ece\u6beb\u51b3\u83ab\u5374\u5e76\u602a\u52a8\u5dee\u6765\u5207\u5927\u5012\u5148\u5ba3\u8fdb\u9010\u5168\u521a\u5c06\u5e38\u975e\u7ecf\u5982\u6b63\u901a\u5f53\u636e\u516b\u53d8\u5b8c\u5f62\u7ec4\u9020\u547c\u4fdd\u575a\u770b\u7a81\u6602\u6c47\u8d77\u6e05\u5904\u5230\u522b\u6b64\u5355\u5f7c\u6545\u56e0\u9664\u501f\u4e3a\u524d\u7531\u4e0e\u957f\u5176\u6328\u591a\u7d2f\u5c61\u518d\u5306\u6025\u81ea\u5427\u6781\u8001\u4f1f\u5de8\u5e7f\u6269\u6700\u91cd\u5446\u66ff\u73b0\u8fbe\u5c82\u6bcf\u53ee\u8be5\u53ea\u5577\u5e94\u76f8\u9002\u53cd\u5f85\u7b49\u4e34\u505a\u53d7\u76f4\u9047\u906d\u96be\u53d6\u77e5\u7701\u82f1\u6587\u4f7f\u83b7\u89c9\u4f3c\u6709\u4ed6\u4f60\u5979\u597d\u5b83\u6211\u822c\u603b\u560e\u5c14\u9ad8\u5ffd";
                    if (!TextUtils.isEmpty(tableConfigString)) {
                        // The config string is split on commas and its tables are tried last to
                        // first. Each table uses its length as count and the square of its length
                        // as mode, so both checksum indexes stay within the table.
                        String[] tableConfig = tableConfigString.split(",");
                        if (tableConfig != null && tableConfig.length > 0) {
                            for (int index = tableConfig.length - 1; index >= 0; index--) {
                                String tmpTable = tableConfig[index];
                                String tmpCrc = crcCodeChars(token, tmpTable, tmpTable.length(), tmpTable.length() * tmpTable.length());
                                if (TextUtils.equals(crcCheckSum, tmpCrc)) {
                                    LoggerFactory.getTraceLogger().debug("sharetoken", "tableConfig check");
                                    return token;
                                }
                            }
                        }
                    }

                    // 中文字典校验码
                    String longString = "\u9706\u8861\u5112\u9759\u7ff0\u5fc6\u4e3d\u8000\u827a\u5dcd\u5170\u96ea\u5c27\u6167\u8fea\u8d5b\u777f\u5fb7\u96c5\u683c\u7eb3\u6b23\u7ef4\u9510\u4f73\u6c83\u665f\u6377\u798f\u8fbe\u4eae\u540d\u6b27\u7279\u8fb0\u5eb7\u94a7\u6b63\u84dd\u6602\u805a\u7565\u6c47\u5b87\u666e\u65af\u6052\u8f89\u7f18\u878d\u8a89\u8bda\u82f1\u8679\u82ac\u99a8\u8fc8\u806a\u5792\u701a\u9a81\u5148\u4f9d\u54f2\u66d9\u6e32\u745c\u83cf\u6613\u5a01\u9053\u552f\u6708\u4e39\u6587\u9999\u9f0e\u514b\u5229\u5361\u60a6\u660e\u7965\u9038\u81f4\u54c1\u5ead\u6714\u80b2\u542f\u632f\u8046\u7fcc\u8fce\u8317\u6770\u667a\u5a77\u8d8a\u6dfc\u4e1a\u610f\u83c1\u840c\u8bed\u8363\u8d6b\u5b81\u94ed\u6bc5\u81fb\u71d5\u707f\u9e92\u9e64\u51e1\u5de7\u79be\u7af9\u5e06\u79c0\u5b97\u8679\u7eaa\u4ead\u4fca\u579a\u79cb\u5029\u5bb8\u831c\u7433\u83e1\u8431\u76db\u4e9a\u534e\u6cf0\u946b\u521b\u661f\u8054\u6668\u745e\u5f69\u66e6\u666f\u5e06\u9a70\u901a\u9a8f\u9886\u8fc5\u9014\u76ca";
                    if (!TextUtils.isEmpty(token)) {
                        // The Chinese dictionary check uses count 155 and mode 155 × 155 = 24025.
                        String crc = crcCodeChars(token, longString, 155, 24025);
                        if (TextUtils.equals(crcCheckSum, crc)) {
                            LoggerFactory.getTraceLogger().debug("sharetoken", "dictHans check");
                            return token;
                        }
                    }

                    // 数字字母表校验码
                    String alphanumericString = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                    // The 62-character table is also tried last for windows that contain other
                    // characters.
                    if (!TextUtils.isEmpty(token)) {
                        String crc = crcCodeChars(token, alphanumericString, 62, 3844);
                        if (TextUtils.equals(crcCheckSum, crc)) {
                            return token;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable during the scan is logged and the method returns "".
            LoggerFactory.getExceptionLogger().addException("sharetoken", "check error", e);
        }
        result = "";
        return result;
    }

    /**
     * 计算 tmpStr 的 CRC32 校验码, 用字符表中的两个字符表示
     */
    private static String crcCodeChars(String tmpStr, String alphanumericString, int count, int mode) {
        // The CRC32 of the text's platform-default bytes is reduced modulo mode and then written
        // in base count as two table characters, high digit first. Example: count 62, mode 3844
        // and CRC 1000005 give 1000005 mod 3844 = 565, then 565 / 62 = 9 and 565 % 62 = 7, so
        // table[9] and table[7] give "97".
        CRC32 crc32 = new CRC32();
        crc32.update(tmpStr.getBytes());
        long mCRCValue = crc32.getValue();
        mCRCValue = mCRCValue % mode;
        return "" + alphanumericString.charAt((int) (mCRCValue / count)) + alphanumericString.charAt((int) (mCRCValue % count));
    }

    /**
     * True only when each of the first length characters is 0-9, a-z or A-Z. The caller passes the
     * full window length, and a string shorter than length would throw.
     */
    private static boolean isAlphanumeric(String str, int length) {
        for (int i = 0; i < length; ++i) {
            char param = str.charAt(i);
            if (param >= '0' && param <= '9') {
                LoggerFactory.getTraceLogger().debug("", "");
            } else if (param >= 'a' && param <= 'z') {
                LoggerFactory.getTraceLogger().debug("", "");
            } else {
                if (param < 'A' || param > 'Z') {
                    return false;
                }
                LoggerFactory.getTraceLogger().debug("", "");
            }
        }
        return true;
    }
}
