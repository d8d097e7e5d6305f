package cn.zenbedex.android.core.fql.collector;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import cn.zenbedex.android.core.fql.StringConstants;
import cn.zenbedex.android.core.fql.crypto.SymmetricCipher;
import cn.zenbedex.android.core.fql.util.PrefsUtil;
import cn.zenbedex.android.core.fql.util.StringUtil;
import cn.zenbedex.android.core.fql.util.SystemUtil;
import cn.zenbedex.android.shell.fql.common.CollectorError;
import cn.zenbedex.android.shell.fql.common.HelperJNI;
import cn.zenbedex.android.shell.fql.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public final class DeviceIdResolver {

    static Map candidateVotes;

    static final String settingsKey =  decodeString("", 94);

    static final String fileName =  decodeString("", 60);

    private static int stateFlags = 0;

    static void writeSettingsId(Context context, String id) {
        if (SystemUtil.hasPermission(context, "")) {
            Settings.System.putString(context.getContentResolver(), settingsKey, id);
        }
    }

    static void writePrefsId(Context context, String id) {
        PrefsUtil.saveString(context, settingsKey, id);
    }

    static void writeFileId(Context context, String id) {
        writeFileText(new File(context.getFilesDir().getAbsolutePath(), fileName), id);
    }

    static int getStateFlags() {
        return stateFlags;
    }

    public static String resolveDeviceId(Context context) {

        stateFlags = 0x0000;

        String settingsEnc = null;
        if (SystemUtil.hasPermission(context, "")) {
            settingsEnc = Settings.System.getString(context.getContentResolver(), settingsKey);
        }

        String preferencesEnc = (String) PrefsUtil.getDefaultPref(context, settingsKey, "");
        if (preferencesEnc.equals(""))
            preferencesEnc = null;

        String currentFile = context.getFilesDir().getAbsolutePath();
        File idFile = new File(currentFile, fileName);
        String fileEnc = readFileText(idFile);

        String sdEnc = DeviceIdResolver.voteSdCardId();

        String[] encIds = new String[4];
        encIds[0] = settingsEnc;
        encIds[1] = preferencesEnc;
        encIds[2] = fileEnc;
        encIds[3] = sdEnc;

        // mark every slot that holds no stored id
        for (int idx = 0; idx < encIds.length; idx++) {
            if (encIds[idx] == null || encIds[idx].length() == 0) {
                stateFlags |= 0x01 << idx;
            }
        }

        String deviceId;

        String[] decIds = new String[4];
        decIds[0] = decryptWithFlag(0, encIds[0]);
        decIds[1] = decryptWithFlag(1, encIds[1]);
        decIds[2] = decryptWithFlag(2, encIds[2]);
        decIds[3] = decryptWithFlag(3, encIds[3]);

        if (StringUtil.isAllEmpty(decIds)) {
            StringConstants.cacheDir = UUID.randomUUID().toString();
            HelperJNI.exprot(2, 0);
            deviceId = StringConstants.apiPath;

            String IDfile = deviceId;
            Thread thread = new Thread(new CollectorTask(context, IDfile));
            thread.start();

        } else {

            // count how many slots hold each id
            candidateVotes = new HashMap();
            for (int i = 0; i < decIds.length; i++) {
                String decId = decIds[i];
                if (StringUtil.isBlank(decId))
                    continue;
                if (decId.equals(decodeString("", 41)))
                    continue;
                if (candidateVotes.containsKey(decId)) {
                    int count = (Integer) candidateVotes.get(decId);
                    candidateVotes.put(decId, count + 1);
                } else {
                    candidateVotes.put(decId, 1);
                }
            }

            IntValueComparator vComparator = new IntValueComparator();
            TreeMap<String, Integer> sortedMap = new TreeMap<String, Integer>(vComparator);
            sortedMap.putAll(candidateVotes);

            String deviceId1;
            if (sortedMap.isEmpty()) {
                // no slot holds a usable id: make a new one, as when every slot is empty
                StringConstants.cacheDir = UUID.randomUUID().toString();
                HelperJNI.exprot(2, 0);
                deviceId1 = StringConstants.apiPath;
            } else {
                deviceId1 = sortedMap.firstKey();
            }

            deviceId = deviceId1;
            String IDfile = deviceId;
            Thread thread = new Thread(new CollectorTask(context, IDfile));
            thread.start();

            // flag slots whose id differs from the chosen one
            int error = 0;
            for (int i = 0; i < decIds.length; i++) {
                String decId = decIds[i];
                if (decId == null || decId.length() == 0) {
                    error++;
                    continue;
                }

                if (!decId.equals(deviceId)) {
                    if (i != 3) {
                        stateFlags |= (1<<8)<<i;
                    } else {
                        if (error < 2) {
                            stateFlags |= (1 << 8) << i;
                        }
                    }

                }
                error++;
            }

        }
        return deviceId;
    }

    private static String decryptWithFlag(int idx, String seed) {

        HelperJNI.exprot(3, idx);

        if (StringConstants.hostUrl == null) {
            HelperJNI.exprot(3, idx);
        }

        String result = null;
        if (StringConstants.hostUrl != null && seed != null) {
            try {
                byte[] dec = SymmetricCipher.decrypt(seed.getBytes(decodeString("", 121)), StringConstants.hostUrl.getBytes(decodeString("", 51)));
                result = new String(dec, decodeString("", 35));
            } catch (Exception e) {
                LogUtil.d(decodeString("", 115) + CollectorError.catchErr(e));
                stateFlags |= 0x10 << idx;
            }
        }
        return result;
    }

    // encrypts the given id with the native-supplied key
    static String decryptSlot(int idx, String seed) {
        HelperJNI.exprot(3, idx);

        if (StringConstants.hostUrl == null) {
            HelperJNI.exprot(3, idx);
        }

        String result = null;
        if (StringConstants.hostUrl != null && seed != null) {
            try {
                byte[] enc = SymmetricCipher.encrypt(seed.getBytes(decodeString("", 99)), StringConstants.hostUrl.getBytes(decodeString("", 106)));
                result = new String(enc, decodeString("", 108));
            } catch (Exception e) {

            }
        }
        return result;
    }

    private static String voteSdCardId() {
        Map candidateId = new HashMap();
        int ret = 1;
        int num = 0;
        String mPath = Environment.getExternalStorageState();
        String mSDCardPath = decodeString("", 49);
        if ("".equals(mPath)) {
            mSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        File mSDCard = new File(mSDCardPath);
        if (mSDCard.canRead()) {
            String id = DeviceIdResolver.readFileText(new File(mSDCard, fileName));
            candidateId.put(id, 1);
        }
        try {
            File[] children = mSDCard.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        File childFile = new File(child, fileName);
                        String cId = DeviceIdResolver.readFileText(childFile);
                        if (candidateId.containsKey(cId)) {
                            int count = (Integer) candidateId.get(cId);
                            candidateId.put(cId, count + 1);
                        } else {
                            candidateId.put(cId, 1);
                        }
                        num++;
                        if (num >= 10)
                            break;
                    }
                }
            }
        } catch (Exception e) {
            CollectorError.addError(CollectorError.TYPE.ERROR_SDCARD_FILE, decodeString("", 21));
        }

        // A folder without the id file reads null, which is no candidate.
        candidateId.remove(null);
        String predId = null;
        for (Map.Entry<String, Integer> entry : (Set<Map.Entry<String, Integer>>) candidateId.entrySet()) {
            if (entry.getValue() >= ret) {
                predId = entry.getKey();
                ret = entry.getValue();
            }
        }
        return predId;
    }

    private static String readFileText(File idFile) {
        try {
            if (!idFile.exists())
                return null;
            if (!idFile.canRead())
                return null;
            FileInputStream fis = new FileInputStream(idFile);
            byte[] buffer = new byte[1024];
            int len;
            len = fis.read(buffer);
            fis.close();

            if (len == -1)
                return null;

            return new String(buffer, 0, len, decodeString("", 36));
        } catch (Exception e) {
            LogUtil.e(decodeString("", 47) + CollectorError.catchErr(e), e);
        }

        return null;
    }

    private static boolean writeFileText(File idFile, String text) {
        boolean isSuccess = true;
        try {
            if (!new File(idFile.toString()).exists()) {
                new File(idFile.toString()).createNewFile();
            }
            if (idFile.canWrite()) {
                FileOutputStream fos = new FileOutputStream(idFile);
                fos.write(text.getBytes(decodeString("", 92)));
                fos.close();

                if (SystemUtil.isSdkAtLeast(9)) {
                    if (!idFile.setReadable(true, false)) {
                        Runtime.getRuntime().exec(decodeString("", 51) + idFile.getAbsolutePath());
                    }
                } else {
                    Method setReadable = idFile.getClass().getMethod(decodeString("", 56), boolean.class, boolean.class);
                    setReadable.invoke(idFile, true, false);
                }
            } else {
                isSuccess = false;
            }
        } catch (Exception e) {
            LogUtil.d(decodeString("", 76) + CollectorError.catchErr(e));
            isSuccess = false;
        }
        return isSuccess;
    }

    // decodes a hex-encoded, xor-chained string literal
    public static String decodeString(String str, int flag) {
        try {
            byte[] in = new byte[str.length() / 2];
            char[] oCh = str.toCharArray();
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) (("".indexOf(oCh[2 * i])) << 4 | ("".indexOf(oCh[2 * i + 1])));
            }
            int j = in.length;
            byte key = (byte) (flag ^ 0x4f);
            in[0] ^= 0x2a;
            byte prev = in[0];
            int m = 1;
            while (m < j) {
                byte cur = in[m];
                in[m] = (byte) (prev ^ in[m] ^ key);
                m++;
                prev = cur;
            }
            return new String(in, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void writeSdCardId(Context context, String id) {
        String mPath = Environment.getExternalStorageState();
        String mSDCardPath = decodeString("", 25);
        if ("".equals(mPath)) {
            mSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        if (SystemUtil.hasPermission(context, "")) {
            File mSDCard = new File(mSDCardPath);
            if (mSDCard.canWrite()) {
                writeFileText(new File(mSDCardPath, fileName), id);
            }
            try {
                if (mSDCard.listFiles() != null) {
                    File[] children = mSDCard.listFiles();
                    int written = 0;
                    for (File child : children) {
                        if (child.isDirectory() && child.canWrite()) {
                            if (writeFileText(new File(child, fileName), id)) {
                                written++;
                            }
                            if (written >= 10) {
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CollectorError.addError(CollectorError.TYPE.ERROR_SDCARD_FILE, decodeString("", 95));
            }
        }
    }

}
