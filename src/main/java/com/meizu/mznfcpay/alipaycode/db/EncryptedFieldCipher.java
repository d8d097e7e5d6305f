/*
 * Implements FieldCipher with a DataCryptor built on the application context, which PayAccountDao
 * uses to store selected account columns encrypted. Null or empty values pass through untouched. A
 * null or empty result from DataCryptor is logged as an error and returned as it is.
 */
package com.meizu.mznfcpay.alipaycode.db;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.crypto.DataCryptor;

public class EncryptedFieldCipher implements FieldCipher {

    private DataCryptor crypto;
    public Context context;

    public EncryptedFieldCipher(Context context) {
        // Keeping only the application context means the cipher never holds on to an Activity.
        this.context = context.getApplicationContext();
        crypto = new DataCryptor(this.context);
    }

    @Override
    public String encrypt(String source) {
        // Empty input is returned without being encrypted, so an empty field is stored empty and
        // decrypt later passes it back empty too.
        if (!TextUtils.isEmpty(source)) {
            String encrypted = crypto.encrypt(source);
            if (TextUtils.isEmpty(encrypted)) {
                Logger.e("encrypt error");
            }
            return encrypted;
        }
        return source;
    }

    @Override
    public String decrypt(String target) {
        if (!TextUtils.isEmpty(target)){
            String decrypted = crypto.decrypt(target);
            if (TextUtils.isEmpty(decrypted)) {
                // The log line includes the ciphertext that failed, which can help match the error
                // to a stored row.
                Logger.e("decrypt error:" + target);
            }
            return decrypted;
        }
        return target;
    }

}
