/*
 * Encrypts and decrypts strings with AES under a key derived from a password, and turns the
 * ciphertext into text and back. encrypt seeds a SecureRandom with the password bytes, lets a
 * 128-bit AES KeyGenerator draw the key from it, encrypts the string's default-charset bytes and
 * passes the result to encodeBase64. decrypt runs the reverse path: it decodes with decodeBase64,
 * rebuilds the key by the same steps and turns the plaintext bytes back into a String. Both return
 * null when data is null or when one of the caught checked cryptographic exceptions is thrown.
 */
package com.meizu.mznfcpay.common.util;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static final byte[] BASE64_TABLE = new byte[] {};

    public static String encrypt(String data, String password){
        String encryptedData = null;
        if(data != null){
            KeyGenerator keyGenerator = null;
            try {
                keyGenerator = KeyGenerator.getInstance("AES");
                SecureRandom secureRandom = null;
                // From API 23 (M) on, the SecureRandom gets a CryptoProvider instance passed
                // directly; earlier releases look the provider up by the registered name "Crypto".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    secureRandom = SecureRandom.getInstance("", new CryptoProvider());
                } else {
                    secureRandom = SecureRandom.getInstance("", "Crypto");
                }
                // The seed is set before keyGenerator.init draws from the generator, so the key
                // follows from the password's default-charset bytes; a null password throws
                // NullPointerException here, and none of the catch clauses handle it.
                secureRandom.setSeed(password.getBytes());
                // 128 bits gives a 16-byte AES key.
                keyGenerator.init(128, secureRandom) ;
                SecretKey secretKey = keyGenerator.generateKey() ;
                byte[] encoded = secretKey.getEncoded();
                SecretKeySpec secretKeySpec = new SecretKeySpec(encoded, "AES");
                // Only the algorithm name is given, so mode and padding are the provider's
                // defaults; decrypt asks for the same transformation so it can read this output.
                Cipher cipher = Cipher.getInstance("AES");//创建密码器
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                // getBytes uses the platform default charset, and decrypt's new String(result)
                // must decode with the same charset for non-ASCII text to round-trip.
                byte[] result = cipher.doFinal(data.getBytes());
                encryptedData = encodeBase64(result);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            }
        }
        return encryptedData;
    }

    public static String decrypt(String data ,String password){
        String decodeStr = null;
        if(data != null){
            // Errors inside decodeBase64 are handled there, so content holds whatever bytes were
            // decoded, possibly none.
            byte[] content = decodeBase64(data) ;
            KeyGenerator keyGenerator;
            try {
                keyGenerator = KeyGenerator.getInstance("AES");
                SecureRandom secureRandom = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    secureRandom = SecureRandom.getInstance("", new CryptoProvider());
                } else {
                    secureRandom = SecureRandom.getInstance("", "Crypto");
                }
                // Same seeding and key size as encrypt, so the key is rebuilt from the password
                // alone; nothing about the key travels with the ciphertext.
                secureRandom.setSeed(password.getBytes()) ;
                keyGenerator.init(128,secureRandom);
                SecretKey secretKey = keyGenerator.generateKey() ;
                byte[] enCodeFormat = secretKey.getEncoded();
                SecretKeySpec secretKeySpec = new SecretKeySpec(enCodeFormat, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
                // A wrong password or damaged ciphertext can surface here as BadPaddingException
                // or IllegalBlockSizeException, which the clauses below turn into null.
                byte[] result = cipher.doFinal(content) ;
                decodeStr = new String(result);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                decodeStr = null;
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                decodeStr = null;

            } catch (InvalidKeyException e) {
                e.printStackTrace();
                decodeStr = null;

            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                decodeStr = null;

            } catch (BadPaddingException e) {
                e.printStackTrace();
                decodeStr = null;

            } catch (NoSuchProviderException e) {
                e.printStackTrace();
                decodeStr = null;
            }
        }
        return decodeStr;
    }

    /**
     * Packs each group of three bytes into a 24-bit int c and emits four characters, one for each
     * 6-bit slice from high to low, using each slice (0..63) as an index into BASE64_TABLE.
     * Example: bytes 0x01 0x02 0x03 give c = 0x010203, whose slices are 0, 16, 8 and 3.
     */
    private static String encodeBase64(byte[] data) {
        int i, c;
        StringBuilder encodedTxt = new StringBuilder();
        i = 0;

        // The bound data.length - 2 keeps i + 2 in range; for length 5 the loop runs once (i = 0)
        // and leaves i = 3.
        while (i < data.length - 2) {
            c = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
            encodedTxt.append((char)BASE64_TABLE[(c >> 18) & 63]);
            encodedTxt.append((char)BASE64_TABLE[(c >> 12) & 63]);
            encodedTxt.append((char)BASE64_TABLE[(c >> 6) & 63]);
            encodedTxt.append((char)BASE64_TABLE[c & 63]);
            i += 3;
        }

        // Two leftover bytes give three characters and one '=', one leftover byte gives two
        // characters and "=="; for length 5, i = 3 = length - 2 takes this branch, for length 4, i
        // = 3 = length - 1 takes the next, and an empty array matches neither and yields an empty
        // string.
        if (i == data.length - 2) {
            // The missing third byte counts as zero, so the third slice holds only the low four
            // bits of the second byte.
            c = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
            encodedTxt.append((char)BASE64_TABLE[(c >> 18) & 63]);
            encodedTxt.append((char)BASE64_TABLE[(c >> 12) & 63]);
            encodedTxt.append((char)BASE64_TABLE[(c >> 6) & 63]);
            encodedTxt.append('=');
        } else if (i == data.length - 1) {
            c = ((data[i] & 0xff) << 16);
            encodedTxt.append((char)BASE64_TABLE[(c >> 18) & 63]);
            encodedTxt.append((char)BASE64_TABLE[(c >> 12) & 63]);
            encodedTxt.append('=');
            encodedTxt.append('=');
        }

        return encodedTxt.toString();

    }

    /**
     * Converts the text to US-ASCII bytes, reads them one value at a time through
     * Base64DecoderStream until it returns -1, and collects every value in a
     * ByteArrayOutputStream; a null string throws NullPointerException at getBytes.
     */
    private static byte[] decodeBase64(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = null;
        Base64DecoderStream bin = null;
        try {
            bytes = data.getBytes("US-ASCII");
            bin = new Base64DecoderStream(new ByteArrayInputStream(bytes));
            int b;
            while ((b = bin.read()) != -1) {
                out.write((byte)b);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
