package com.meizu.cloud.pushsdk.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex helpers for MD5 digests. Output is always lowercase with two characters per byte, so a
 * 16-byte digest gives 32 characters.
 */
public abstract class Md5Util {
    /**
     * Data for 16 hexadecimal digits.
     */
    private static final String[] HEX_DIGITS =
            new String[]{"0", "1", "2", "3", "4", "5", "6",
                    "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * ThreadLocal to MessageDigest
     */
    private static ThreadLocal digestHolder = new ThreadLocal() {
        // Each thread gets its own MessageDigest because one instance must not be shared across
        // threads; digest() resets it for the next call.
        @Override
        public MessageDigest initialValue() {
            try {
                return MessageDigest.getInstance("MD5");
            }
            catch(NoSuchAlgorithmException nsae) {
                throw new IllegalStateException("no md5 algorythm found");
            }
        }
    };

    /**
     * Compute the MD5 digest of an input string,
     * and return the result as a hexadecimal string.
     * @param input string to compute the digest from
     * @return String of digest in hex decimal format
     */
    public static String md5(String input) {
       return md5WithCharset(input, null);
    }

   /**
    * Compute the MD5 digest of an input string using a spesific charset,
    * and return the result as a hexadecimal string.
    * @param input string to compute the digest from
    * @param charset the name of the character set to use
    * @return String of digest in hex decimal format
    */
   public static String md5WithCharset(String input, String charset) {
      // Any failure, including an unknown charset name or null input, yields null instead of an
      // exception.
      try {
         MessageDigest digest = (MessageDigest) digestHolder.get();
         // A null charset means the platform default encoding, so the same text can hash
         // differently where defaults differ.
         if (charset == null)
            return toHex(digest.digest(input.getBytes()));
         else
            return toHex(digest.digest(input.getBytes(charset)));
      } catch (Exception e) {
         return null;
      }
   }

    /**
     * Takes the raw bytes from the digest and formats them correct.
     *
     * @param bytes the raw bytes from the digest.
     * @return the formatted bytes.
     */
    public static String toHex(byte[] bytes) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
            // Always passes true, so the high digit comes first.
            buf.append(byteToHex(bytes[i], true));
        }

        return buf.toString();
    }

    /**
     * Returns a hexadecimal string representation of the byte.
     *
     * @param byte0 the byte to convert.
     * @param upperCase <code>true</code> to put the high digit first,
     *          <code>false</code> to put the low digit first.
     * @return a hexadecimal string representation of the byte.
     */
    private static String byteToHex(byte byte0, boolean upperCase) {
        // Masking keeps negative bytes in range. For -1, (0xFF & 240) >> 4 = 15 and 0xFF & 15 =
        // 15, giving "ff"; 0x3C gives "3c".
        String char0 = HEX_DIGITS[(byte0 & 240) >> 4];
        String char1 = HEX_DIGITS[byte0 & 15];

        StringBuilder buffer = new StringBuilder();
        if (upperCase) {
            buffer.append(char0);
            buffer.append(char1);
        } else {
            buffer.append(char1);
            buffer.append(char0);
        }
        return buffer.toString();
    }
}
