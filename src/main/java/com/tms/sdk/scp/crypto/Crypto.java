package com.tms.sdk.scp.crypto;

import com.tms.sdk.scp.enums.KeyType;

/**
 * Key-typed cryptographic operations; callers pick the key by KeyType rather than passing key
 * bytes.
 */
public interface Crypto {

    /**
     * Calculate AES-MAC
     * @param keyType key type
     * @param data Source data of calculate mac
     * @return MAC of source data
     */
    byte[] calcAesMac(KeyType keyType, byte[] data);

    /**
     * Pure AES encryption/decryption
     * @param keyType key type
     * @param cipher Cipher mode (Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE)
     * @param data The encrypted/decrypted data, no padding, total length of data must be an integer multiple of 16
     * @return Data after encryption/decryption
     */
    byte[] doCipherWithAESECB(KeyType keyType, int cipher, byte[] data);

    /**
     * AES-CBC encryption/decryption
     * @param keyType key type
     * @param cipher Cipher mode (Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE)
     * @param data The encrypted/decrypted data, no padding, total length of data must be an integer multiple of 16
     * @param iv Initialization vector, total length of iv must be 16
     * @return Data after encryption/decryption
     */
    byte[] doCipherWithAESCBC(KeyType keyType, int cipher, byte[] data, byte[] iv);

    /**
     * Key derivation function
     * @param keyType Key type
     * @param derivationData Derived data
     * @param derivationContext derived context
     * @param newKeyBitLen Length of the generated key in bytes
     * @return New keys after derivation
     */
    byte[] kdf(KeyType keyType, byte[] derivationData, byte[] derivationContext, int newKeyBitLen);

}
