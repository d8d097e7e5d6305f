/*
 * Stand-in for the NFC bank-card reader library class com.sinpo.nfc.a (obfuscated name kept as the
 * callers use it; not served by any registry). a(Context) prepares the reader with the application
 * context; a(byte[]) reads a contactless bank card's number from the card's own data as the reader
 * delivered it (its EMV records, BER-TLV): the digits of the first application PAN (tag 5A) or
 * track 2 equivalent data (tag 57) found, up to the padding F or the separator D; null when the
 * data holds none (a door card's sectors).
 */
package com.sinpo.nfc;

import android.content.Context;

import com.meizu.tsmcommon.util.HexUtil;

import java.util.Arrays;

public class a {
    private static Context appContext;

    /** Prepares the reader; null is ignored. */
    public static void a(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** The context given to the last a(Context) call, or null. */
    public static Context getContext() {
        return appContext;
    }

    /** The bank card number in the card's data, or null. */
    public static String a(byte[] data) {
        return data == null ? null : find(data, 0, data.length);
    }

    private static String find(byte[] d, int i, int end) {
        while (i < end) {
            int tag = d[i++] & 0xFF;
            boolean constructed = (tag & 0x20) != 0;
            if ((tag & 0x1F) == 0x1F) {                 // a tag of more bytes: none of ours
                while (i < end && (d[i] & 0x80) != 0) i++;
                i++;
                tag = -1;
            }
            if (i >= end) return null;
            int len = d[i++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                while (n-- > 0 && i < end) len = (len << 8) | (d[i++] & 0xFF);
            }
            if (len < 0 || len > end - i) return null;
            if (tag == 0x5A || tag == 0x57) {
                String pan = HexUtil.bytesToHex(Arrays.copyOfRange(d, i, i + len)).split("[DF]", 2)[0];
                if (pan.matches("\\d{12,19}")) return pan;
            } else if (constructed) {
                String pan = find(d, i, i + len);
                if (pan != null) return pan;
            }
            i += len;
        }
        return null;
    }
}
