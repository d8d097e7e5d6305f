/*
 * Computes MD5 digests of strings, byte arrays and files and renders them as lowercase
 * hexadecimal, 32 characters for the 16-byte digest. The digest methods return null on failure,
 * and getFileMD5 also logs it. The private constructor keeps the class from being instantiated.
 */
package com.ixlelor.tools;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public final class MD5 {

	private MD5() {
	}
	
    
    public final static String getMessageDigest(final String buffer) {
        // getBytes() uses the platform default charset, so non-ASCII text may hash differently on
        // other platforms.
        return getMessageDigest(buffer.getBytes());
    }
    

    public final static String getMessageDigest(final byte[] buffer) {
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'}; 
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is widened with its sign before the shift, so the mask is needed. For
                // example, byte 0xAB (-85) yields 'a' then 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];                
            }
            
            return new String(str);
            
        } catch (Exception e) {
            return null;
        }
    }
    
    
    public final static byte[] getRawDigest(final byte[] buffer) {
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            return mdTemp.digest();
        } catch (Exception e) {
            return null;
        }
    }


	public static String getFileMD5(File file) {
		// Directories and missing paths return null before any stream is opened.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest;
		FileInputStream in;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reading in 1024-byte chunks keeps large files out of memory, and len may be shorter
			// on the final read.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
			return bytes2HexString(digest.digest());
		} catch (Exception e) {
			Log.e("getFileMD5", "file: " + file.getAbsolutePath(), e);
			return null;
		}
	}

	public static String bytes2HexString(byte[] bytes) {
		String ret = "";
		if (bytes == null) {
			return null;
		}
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 255 maps negative bytes to 0-255, so -1 becomes "ff". A single digit
			// such as "5" is padded to "05", which makes every byte two characters.
			String hex = Integer.toHexString(bytes[i] & 255);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret = ret + hex;
		}
		return ret;
	}
}
