/*
 * Supplies script text by name, keeping encrypted copies in a "buscode_scripts" folder under the
 * app's files directory and checking each copy against an HmacMD5 signature before returning it.
 * get reads the local file first; a missing file, a decrypt error or a signature mismatch sends it
 * to the card-center RPC for a fresh download. The downloaded script is checked again and written
 * to the cache only if it matches. The script version string serves as the HMAC key.
 */
package com.alipay.android.phone.inside.offlinecode.utils;

import android.text.TextUtils;

import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;
import com.alipay.android.phone.inside.offlinecode.rpc.ScardCenterRpcProvider;
import com.alipay.android.phone.inside.offlinecode.rpc.model.ScardCenterRes;
import com.alipay.android.phone.inside.storage.file.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UnifyScriptManager {
    private static final String TAG = "UnifyScriptManager";

    public static final String CLIENT_SDK_VERSION = "0.0.5";

    /**
     * The instance is built when getInstance first loads Holder, and JVM class initialization
     * makes that happen once.
     */
    public static class Holder {
        static UnifyScriptManager instance = new UnifyScriptManager();

        private Holder() {
        }
    }

    public static UnifyScriptManager getInstance() {
        return Holder.instance;
    }

    private UnifyScriptManager() {
        Encryption.getInstance();
    }

    /**
     * Any exception here, such as a missing context, propagates; each caller catches it.
     */
    private static String getScriptCachePath() throws Exception {
        StringBuilder path = new StringBuilder();
        path.append(LauncherApplication.getContext().getFilesDir().getAbsolutePath()).append(File.separator);
        path.append("buscode_scripts");
        return path.toString();
    }

    /**
     * Checks that the HmacMD5 of {@code param} under {@code key}, as hex, equals {@code sign}.
     */
    public static boolean verifySign(String param, String sign, String key) {
        // Both the data and the key use the platform default charset, so the signer must encode
        // the same way.
        byte[] data = param.getBytes();
        Key secretKey = new SecretKeySpec(key.getBytes(), "HmacMD5");
        try {
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            byte[] bytes = mac.doFinal(data);

            // The comparison is exact and case-sensitive against HexUtils' output.
            return sign.equals(HexUtils.toHexString(bytes));
        } catch (Exception e) {
            // Algorithm or key setup errors count as a mismatch.
            return false;
        }
    }

    private void saveToFile(String fileName, String scriptStr) {
        try {
            String scriptCachePath = getScriptCachePath();
            File scriptFolder = new File(scriptCachePath);
            if (!scriptFolder.exists()) {
                scriptFolder.mkdirs();
            }
            File file = new File(scriptFolder, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The file holds the encrypted script, which loadFromFile decrypts; write errors are
            // only logged, so get still returns the downloaded script.
            FileUtils.writeFile(file.getAbsolutePath(), Encryption.getInstance().encrypt(scriptStr));
        } catch (Exception e) {
            LoggerFactory.getExceptionLogger().addException(TAG, "UnifyTrafficScriptSaveFileEx", e);
        }
    }

    private String loadFromFile(String scriptName) throws Exception {
        String scriptCachePath = getScriptCachePath();
        File file = new File(scriptCachePath, scriptName);
        if (file.exists()) {
            LoggerFactory.getBehaviorLogger().createBehavior(TAG, BehaviorType.EVENT, "UnifyTrafficScriptLocalStatus").setParam1("true").setParam3("cache");
            return Encryption.getInstance().decrypt(FileUtils.readFile(file));
        } else {
            LoggerFactory.getBehaviorLogger().createBehavior(TAG, BehaviorType.EVENT, "UnifyTrafficScriptLocalStatus").setParam1("false").setParam3("cache");
            // The exception sends get into its download branch.
            throw new FileNotFoundException(scriptName);
        }
    }

    private String downloadScript(String userId, String mobileId, String scriptName, String scriptVersion) {
        String script = null;
        try {
            ScardCenterRpcProvider scardCenterRpcProvider = new ScardCenterRpcProvider();
            ScardCenterRes res = scardCenterRpcProvider.unifyQueryScript(LauncherApplication.getContext(), userId, mobileId, scriptName, scriptVersion);
            // Only a "SUCCESS" code yields a script; any other code leaves null and is logged.
            if (TextUtils.equals(res.code, "SUCCESS")) {
                script = res.getJSONResult().getString("scriptCode");
            }
            LoggerFactory.getBehaviorLogger().createBehavior(TAG, BehaviorType.EVENT, "UnifyTrafficScriptDownload").setParam1(scriptName).setParam2(scriptVersion).setParam3(res.code);
        } catch (Exception e) {
            // RPC or JSON errors also give null.
            LoggerFactory.getExceptionLogger().addException(TAG, "UnifyTrafficScriptDownloadEx", e);
        }

        return script;
    }

    public void delete(String scriptName) {
        try {
            String scriptCachePath = getScriptCachePath();
            File file = new File(scriptCachePath, scriptName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            LoggerFactory.getExceptionLogger().addException(TAG, "UnifyTrafficScriptDeleteFileEx", e);
        }
    }

    /**
     * Returns the cached script if its signature matches, otherwise downloads, verifies and caches it.
     */
    public String get(String userId, String mobileId, String fileName, String scriptName, String scriptVersion, String scriptMac) {
        String script;
        try {
            script = loadFromFile(fileName);
            // When the server publishes a new version and mac, the old cached file fails this
            // check and is deleted, then replaced by a download.
            if (!verifySign(script, scriptMac, scriptVersion)) {
                LoggerFactory.getBehaviorLogger().createBehavior(TAG, BehaviorType.EVENT, "UnifyTrafficScriptSignNotMatch").setParam1(scriptName).setParam2(scriptVersion).setParam3("cache");
                delete(fileName);
                // Thrown inside the try so that control reaches the download branch below.
                throw new Exception("scriptMac not match");
            }
            return script;
        } catch (Exception e) {
            // Any exception from the cache path, including a decryption failure, ends up here.
            script = downloadScript(userId, mobileId, scriptName, scriptVersion);
            if (!verifySign(script, scriptMac, scriptVersion)) {
                LoggerFactory.getBehaviorLogger().createBehavior(TAG, BehaviorType.EVENT, "UnifyTrafficScriptSignNotMatch").setParam1(scriptName).setParam2(scriptVersion).setParam3("download");
                // A downloaded script that fails verification is not cached, and the call ends
                // with a RuntimeException.
                throw new RuntimeException();
            } else {
                saveToFile(fileName, script);
            }
            return script;
        }
    }
}
