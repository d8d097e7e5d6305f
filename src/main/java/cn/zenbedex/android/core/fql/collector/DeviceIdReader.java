package cn.zenbedex.android.core.fql.collector;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import cn.zenbedex.android.core.fql.util.PrefsUtil;
import cn.zenbedex.android.core.fql.util.StringUtil;
import cn.zenbedex.android.core.fql.util.SystemUtil;
import cn.zenbedex.android.core.fql.crypto.SymmetricCipher;
import cn.zenbedex.android.shell.fql.common.CollectorError;
import cn.zenbedex.android.shell.fql.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class DeviceIdReader {
    /**
     * 依次从系统settings、偏好设置、数据文件和外存中读取deviceId
     *
     * @param context 上下文环境
     * @return deviceId
     */
    public static String getDeviceIdFromSettings(final Context context) {
        String settingId = "";
        if (SystemUtil.hasPermission(context, "")) {
            settingId = Settings.System.getString(context.getContentResolver(), settingsIdKey);

            if (null == settingId) {
                settingId = "";
            }
        }

        String settingIdDecrypt = stripPrefix(getPrefixedPart(settingId, 0), 0);

        final String prefsDeviceValue = stripPrefix(getPrefixedPart((String) PrefsUtil.getDefaultPref(context, settingsIdKey, ""), 1), 1);
        final String fileDeviceValue = stripPrefix(getPrefixedPart(findIdInDirectories(storagePrefix), 2), 2);
        final String sdcardDeviceValue = stripPrefix(getPrefixedPart(readIdFromExternalStorage(storagePrefix), 3), 3);

        String[] values = new String[]{settingIdDecrypt, prefsDeviceValue, fileDeviceValue, sdcardDeviceValue};
        String deviceId = "";
        for (int i = 0; i < values.length; i++) {
            deviceId = values[i];
            if (!StringUtil.isBlank(deviceId)) {
                break;
            }
            deviceId = "";
        }

        if (StringUtil.isBlank(deviceId)) {
            deviceId = (String) PrefsUtil.getPref(context, dirPrefixKey, idKeyName, "");
        }

        return deviceId;
    }

    private static final String settingsIdKey = decodeString("", 15);
    private static final String idKeyName = decodeString("", 16);
    private static final String dirPrefixKey = decodeString("", 42);
    private static final String storagePrefix = decodeString("", 58);

    private static final String prefix0 = decodeString("", 57);
    private static final String prefix1 = decodeString("", 83);
    private static final String prefix2 = decodeString("", 50);
    private static final String prefix3 = decodeString("", 82);

    /**
     * 拼接从数据文件和外存中读取到的id
     *
     * @return 拼接后的id
     */
    public static String getCombinedDeviceId() {
        final String getFileId = findIdInDirectories(decodeString("", 63));
        final String fileId = getFileId + (getFileId.length() == 0 ? "" : decodeString("", 92));
        final String sdcardId = readIdFromExternalStorage(decodeString("", 73));
        return fileId + sdcardId;
    }

    // 校验对应序号的前缀并去掉前8个字符，不匹配时返回空串
    private static String stripPrefix(final String strValue, final int index) {
        String strRes = "";
        if (null != strValue) {
            switch (index) {
                case 0:
                    // 适配GUID 1
                    if (strValue.startsWith(prefix0)) {
                        strRes = strValue.substring(8);
                        break;
                    }
                    strRes = "";
                    break;
                case 1:
                    // 适配GUID 2
                    if (strValue.startsWith(prefix1)) {
                        strRes = strValue.substring(8);
                        break;
                    }
                    strRes = "";
                    break;
                case 2:
                    // 适配GUID 3
                    if (strValue.startsWith(prefix2)) {
                        strRes = strValue.substring(8);
                        break;
                    }
                    strRes = "";
                    break;
                case 3:
                    // 适配GUID 4
                    if (strValue.startsWith(prefix3)) {
                        strRes = strValue.substring(8);
                        break;
                    }
                    strRes = "";
                    break;
            }
            return strRes;
        }
        return strValue;
    }

    // 按序号使用对应的前缀作为种子解密
    private static String getPrefixedPart(final String source, final int index) {
        String result = "";
        if (!StringUtil.isBlank(source)) {
            switch (index) {
                case 0:
                    result = SymmetricCipher.decryptWithSeed(source, prefix0);
                    break;
                case 1:
                    result = SymmetricCipher.decryptWithSeed(source, prefix1);
                    break;
                case 2:
                    result = SymmetricCipher.decryptWithSeed(source, prefix2);
                    break;
                case 3:
                    result = SymmetricCipher.decryptWithSeed(source, prefix3);
                    break;
            }
        }

        return result;
    }

    /**
     * 在若干目录中搜索数据文件
     *
     * @param fileName 文件名
     * @return deviceId
     */
    private static String findIdInDirectories(final String fileName) {
        final File dataDir = new File(decodeString("", 110));
        String result = "";
        if (dataDir.canWrite()) {
            result = readFile(new File(dataDir, fileName));
            if (!StringUtil.isBlank(result)) {
                return result;
            }
        }

        final File etcDataDir = new File(decodeString("", 39));
        final File[] files = etcDataDir.listFiles();
        if (files == null) {
            result = "";
        } else {
            for (File topFile : files) {
                if (topFile.isDirectory()) {
                    if (decodeString("", 104).equals(topFile.getAbsolutePath())) {
                        continue;
                    }
                    if (topFile.canWrite()) {
                        result = readFile(new File(topFile, fileName));
                        if (!StringUtil.isBlank(result)) {
                            return result;
                        }
                    }
                    if (topFile.listFiles() != null)
                        for (File secondFile : topFile.listFiles()) {
                            if (secondFile.isDirectory()) {
                                if (secondFile.canWrite()) {
                                    result = readFile(new File(secondFile, fileName));
                                    if (!StringUtil.isBlank(result)) {
                                        return result;
                                    }
                                }
                            }
                        }
                }
            }
        }
        return result;
    }

    /**
     * 从外存读取数据文件
     *
     * @param fileName 文件名
     * @return deviceId
     */
    private static String readIdFromExternalStorage(final String fileName) {
        return "".equals(Environment.getExternalStorageState()) ? readFile(new File(Environment.getExternalStorageDirectory(), fileName)) : "";
    }

    /**
     * 读入文件反馈
     *
     * @param file 文件目录
     * @return 返回文件信息
     */
    private static String readFile(final File file) {
        String strRaw = "";
        try {
            if (file.exists() && file.canRead()) {
                final FileInputStream in = new FileInputStream(file);
                final byte[] buffer = new byte[1024];
                final int length = in.read(buffer);
                in.close();
                if (length > 0) {
                    strRaw = new String(buffer, 0, length, decodeString("", 6));
                }
            }
        } catch (IOException e) {
            LogUtil.e(decodeString("", 15) + CollectorError.catchErr(e), e);
        }
        return strRaw;
    }

    // 解码混淆的字符串常量
    private static String decodeString(String str, int key) {
        String decodeStr = null;
        try {
            int bLen = (str.length() / 2);
            char[] cArr = str.toCharArray();
            byte[] bArr = new byte[bLen];
            for (int i = 0; i < bLen; i++) {
                int j = i << 1;
                int b0 = "".indexOf(cArr[j]) << 4;
                int b1 = "".indexOf(cArr[j + 1]);
                bArr[i] = (byte) (b0 | b1);
            }
            byte k = (byte) (key ^ 0x44);
            bArr[0] = (byte) (bArr[0] ^ 0x18);
            byte v = bArr[0];
            for (int i = 1; i < bLen; i++) {
                byte tmp = bArr[i];
                bArr[i] = (byte) (v ^ bArr[i] ^ k);
                v = tmp;
            }
            decodeStr = new String(bArr, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeStr;
    }
}
