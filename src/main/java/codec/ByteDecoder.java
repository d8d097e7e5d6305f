package codec;

import android.util.Base64;

/**
 * Decodes the Base64 text of the digital key data (e.g. the car maker's id) into its bytes.
 */
public class ByteDecoder {

    /** The bytes of the Base64 text; text that is not Base64 gives no bytes. */
    public static byte[] decode(String base64) {
        try {
            return Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Malformed input and empty text both give an empty array, so callers cannot tell them
            // apart.
            return new byte[0];
        }
    }
}
