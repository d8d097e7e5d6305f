package com.meizu.mznfcpay.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.meizu.mznfcpay.alipaycode.db.EncryptedFieldCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Field encryption through the native cipher: what is stored can be read back, and only by it. */
@RunWith(RobolectricTestRunner.class)
public class DataCryptorTest {

    @Test
    public void storedTextIsCipherTextThatDecryptsBack() {
        EncryptedFieldCipher cipher = new EncryptedFieldCipher(RuntimeEnvironment.getApplication());
        String token = "alipay-token-0042 令牌";
        // The stored form must not contain the plain text.
        String stored = cipher.encrypt(token);
        assertFalse(stored.contains("alipay-token"));
        // a fresh IV each time: the same text never gives the same cipher text
        assertNotEquals(stored, cipher.encrypt(token));
        assertEquals(token, cipher.decrypt(stored));
    }

    @Test
    public void emptyInputPassesAndUnreadableCipherTextGivesEmpty() {
        DataCryptor cryptor = new DataCryptor(RuntimeEnvironment.getApplication());
        // null stays null and "" stays "" in both directions. Text that cannot be decrypted comes
        // back as "" rather than throwing.
        assertNull(cryptor.encrypt(null));
        assertEquals("", cryptor.encrypt(""));
        assertEquals("", cryptor.decrypt(""));
        // too short for IV and block, then a whole block that does not unpad under the app's key
        assertEquals("", cryptor.decrypt(ByteCodec.encode(new byte[8])));
        assertEquals("", cryptor.decrypt(ByteCodec.encode(new byte[48])));
    }
}
