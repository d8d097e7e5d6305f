/*
 * Stand-in for the Alipay "inside" SDK's helper com.alipay.android.phone.inside.offlinecode.utils.Encryption (not served by
 * any registry): encrypts the transit-code scripts kept on disk. The real one keys from the security guard, which does
 * not exist here; this one uses AES-GCM with a random key made once and kept in the SDK's private preferences
 * (EncryptPrefUtil). Text out is Base64 of the 12-byte IV followed by the sealed bytes.
 */
package com.alipay.android.phone.inside.offlinecode.utils;

import android.util.Base64;

import com.alipay.android.phone.inside.storage.pref.EncryptPrefUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Encryption {
    private static final String GROUP = "offlinecode";
    private static final String KEY_NAME = "script_key";
    private static volatile Encryption sInstance;
    private final SecureRandom random = new SecureRandom();
    private SecretKeySpec key;

    private Encryption() {
    }

    public static Encryption getInstance() {
        if (sInstance == null) {
            synchronized (Encryption.class) {
                if (sInstance == null) {
                    sInstance = new Encryption();
                }
            }
        }
        return sInstance;
    }

    private synchronized SecretKeySpec key() {
        if (key == null) {
            String stored = EncryptPrefUtil.getString(GROUP, KEY_NAME, null);
            byte[] raw;
            if (stored == null) {
                raw = new byte[32];
                random.nextBytes(raw);
                EncryptPrefUtil.putString(GROUP, KEY_NAME, Base64.encodeToString(raw, Base64.NO_WRAP));
            } else {
                raw = Base64.decode(stored, Base64.NO_WRAP);
            }
            key = new SecretKeySpec(raw, "AES");
        }
        return key;
    }

    public String encrypt(String text) throws Exception {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }
}
