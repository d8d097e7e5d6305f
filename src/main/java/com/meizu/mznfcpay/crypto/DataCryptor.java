/*
 * Wraps a native encryption routine for strings: encrypt turns text into UTF-8 bytes, passes them
 * with the application context to NativeService and encodes the returned bytes as text through
 * ByteCodec, and decrypt runs the same steps in reverse.
 */
package com.meizu.mznfcpay.crypto;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.jni.NativeService;

public class DataCryptor {
    public Context context;

    public DataCryptor(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Null or empty input is returned unchanged; if the native call or the encoding throws, the
     * error is logged and null is returned, so callers must handle a null result.
     */
    public String encrypt(String srcData) {
        String encryptData = null;
        if (!TextUtils.isEmpty(srcData)) {
            try {
                byte[] encryptBytes = NativeService.encrypt(this.context, srcData.getBytes("UTF-8"));
                encryptData = ByteCodec.encode(encryptBytes);
            } catch (Exception e) {
                Logger.withTag("DataCryptor").error("Encrypt fail:" + e.getMessage());
            }
        } else {
            encryptData = srcData;
        }
        return encryptData;
    }

    /**
     * Unlike encrypt, never returns null: empty input, a failed decode or native call, and a null
     * or zero-length decrypted array all yield an empty string.
     */
    public String decrypt(String encryptData) {
        if (TextUtils.isEmpty(encryptData)) {
            return "";
        }
        String srcData = null;
        try {
            byte[] sourceArray = NativeService.decrypt(this.context, ByteCodec.decode(encryptData));
            if (sourceArray != null && sourceArray.length > 0) {
                srcData = new String(sourceArray, "UTF-8");
            }
        } catch (Exception e) {
            Logger.withTag("DataCryptor").error("Decrypt fail:" + e.getMessage());
        }
        if (srcData == null) {
            return "";
        }
        return srcData;
    }
}
