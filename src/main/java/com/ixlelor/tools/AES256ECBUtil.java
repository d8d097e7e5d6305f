/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS7 padding, using the SHA-256
 * hash of a passphrase as a 256-bit key. encrypt returns Base64 text and decrypt takes that text
 * back. Both derive the key the same way and take their IV from getIV, so the same passphrase must
 * be used on both sides.
 */
package com.ixlelor.tools;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 类描述: AES256加密和解密
 */

public class AES256ECBUtil {
    /**
     * Builds a new 16-byte IV, one AES block, left at its default zero bytes. Decryption succeeds
     * only because encrypt and decrypt both receive this same IV.
     */
    public static AlgorithmParameterSpec getIV(){
        byte[] iv = new byte[16];
        return new IvParameterSpec(iv);
    }
    /** aes加密 */
    public static String encrypt(String cKey, String cleartext) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(cKey.getBytes("UTF-8"));
        byte[] encryptedKey =  new byte[32];
        // A SHA-256 digest is exactly 32 bytes, so this copies the whole hash and gives an AES-256
        // key.
        System.arraycopy(digest.digest(), 0, encryptedKey, 0, encryptedKey.length);

        SecretKeySpec skeySpec = new SecretKeySpec(encryptedKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, getIV());
        byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
        // Base64.DEFAULT breaks long output into lines, and decrypt's Base64.decode accepts those
        // breaks.
        return new String(Base64.encode(encrypted,Base64.DEFAULT), "UTF-8");
    }

    /** aes解密   **/
    public static String decrypt(String cKey, String encrypted) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(cKey.getBytes("UTF-8"));
        byte[] encryptedKey =  new byte[32];
        System.arraycopy(digest.digest(), 0, encryptedKey, 0, encryptedKey.length);
        SecretKeySpec skeySpec = new SecretKeySpec(encryptedKey, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, getIV());
        // doFinal throws if the padding does not check out, and the exception reaches the caller.
        byte[] original = cipher.doFinal(Base64.decode(encrypted,Base64.DEFAULT));
        return new String(original,"UTF-8");
    }
}
