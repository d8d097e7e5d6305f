/*
 * Runs the Crypto operations with AES either in the JVM or through subclass methods that take key
 * indexes. The byte-key constructor sets isJVM, so every call fetches its key from getKeyByType
 * and runs on the JCE or BouncyCastle. The index constructor clears it; then only key types whose
 * isStatic() is true go to the abstract index methods, and other types still use byte keys.
 * Session keys have no constructor argument and must be set with their setters before use.
 */
package com.tms.sdk.scp.crypto;

import com.tms.sdk.scp.enums.KeyType;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.KDFCounterBytesGenerator;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KDFCounterParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class CryptoAbstract implements Crypto {

    /**
     * Zero-filled 16-byte IV that assertIV returns when the caller passes no IV.
     */
    public static final byte[] DEFAULT_IV_16 = new byte[16];

    private final boolean isJVM;

    /**
     * Taken from encKey's length in byte-key mode, or passed in directly in index mode, where
     * there are no key bytes to measure.
     */
    private final int keyBytesLength;

    private byte[] encKey;
    private byte[] macKey;
    private byte[] dekKey;
    private byte[] sEncKey;
    private byte[] sMacKey;
    private byte[] sRMacKey;


    /**
     * The fields are assigned before the checks, but any null or empty key throws
     * RuntimeException, so no instance is built. Key length is checked later by assertDataAndKey
     * in the MAC and CBC paths.
     */
    public CryptoAbstract(byte[] encKey, byte[] macKey, byte[] dekKey) {
        this.isJVM = true;
        this.encKey = encKey;
        this.macKey = macKey;
        this.dekKey = dekKey;
        if (encKey ==null || encKey.length == 0){
            throw new RuntimeException("enc key 不能为空");
        }
        if (macKey ==null || macKey.length == 0){
            throw new RuntimeException("mac key 不能为空");
        }
        if (dekKey ==null || dekKey.length == 0){
            throw new RuntimeException("dek key 不能为空");
        }
        this.keyBytesLength = encKey.length;
    }

    private int encKeyIndex;
    private int macKeyIndex;
    private int dekKeyIndex;


    /**
     * Leaves every byte key null; static key types then resolve to these indexes, and non-static
     * types need their keys set through the setters.
     */
    public CryptoAbstract(int encKey, int macKey, int dekKey, int keyBytesLength) {
        this.isJVM = false;
        this.encKeyIndex = encKey;
        this.macKeyIndex = macKey;
        this.dekKeyIndex = dekKey;
        this.keyBytesLength = keyBytesLength;
    }

    public abstract byte[] calcAesMac(int keyIndex, byte[] data);

    @Override
    public byte[] calcAesMac(KeyType keyType, byte[] data) {
        // The JVM path computes AES-CMAC with BouncyCastle; the MAC size for AES is 16 bytes, so
        // all 16 are copied into the result.
        if (isJVM || !keyType.isStatic()) {
            byte[] resultBytes = new byte[16];
            byte[] keyBytes = getKeyByType(keyType);
            assertDataAndKey(data, keyBytes);
            AESEngine aes = new AESEngine();
            CMac mac = new CMac(aes);
            byte[] out = new byte[mac.getMacSize()];
            mac.init(new KeyParameter(keyBytes));
            mac.reset();
            mac.update(data, 0, data.length);
            mac.doFinal(out, 0);
            System.arraycopy(out, 0, resultBytes, 0, 16);
            return resultBytes;
        }
        // Static keys are held by index and handled by the implementation
        return calcAesMac(getStaticKeyIndexByType(keyType), data);
    }

    public abstract byte[] doCipherWithAESECB(int keyIndex, int cipher, byte[] data);

    @Override
    public byte[] doCipherWithAESECB(KeyType keyType, int cipher, byte[] data) throws ArithmeticException {
        // Key and data reach the JCE without assertDataAndKey. With NoPadding, data whose length
        // is not a multiple of 16 or a bad key makes the cipher throw. Any exception, including
        // from the index path, is rethrown as ArithmeticException carrying only its message.
        try {
            if (isJVM || !keyType.isStatic()) {
                SecretKeySpec secretKeySpec = new SecretKeySpec(getKeyByType(keyType), "AES");
                Cipher aes4SM4Cipher = Cipher.getInstance("AES/ECB/NoPadding");
                aes4SM4Cipher.init(cipher, secretKeySpec);
                return aes4SM4Cipher.doFinal(data);
            }
            return doCipherWithAESECB(getStaticKeyIndexByType(keyType), cipher, data);
        } catch (Exception e) {
            throw new ArithmeticException(e.getMessage());
        }
    }

    public abstract byte[] doCipherWithAESCBC(int keyIndex, int cipher, byte[] data, byte[] iv);

    @Override
    public byte[] doCipherWithAESCBC(KeyType keyType, int cipher, byte[] data, byte[] iv) {
        if (isJVM || !keyType.isStatic()) {
            // assertIV turns a null or empty iv into DEFAULT_IV_16 and rejects any length other
            // than 16, before the key and data checks.
            byte[] defaultIV = assertIV(iv);
            byte[] keyByte = getKeyByType(keyType);
            assertDataAndKey(data, keyByte);
            try {
                IvParameterSpec ivParameterSpec = new IvParameterSpec(defaultIV);
                SecretKeySpec secretKeySpec = new SecretKeySpec(keyByte, "AES");
                Cipher aes4SM4Cipher = Cipher.getInstance("AES/CBC/NoPadding");
                aes4SM4Cipher.init(cipher, secretKeySpec, ivParameterSpec);
                return aes4SM4Cipher.doFinal(data);
            } catch (Exception e) {
                throw new ArithmeticException(e.getMessage());
            }
        }
        // The index path hands iv on as given, without going through assertIV.
        return doCipherWithAESCBC(getStaticKeyIndexByType(keyType), cipher, data, iv);
    }

    public abstract byte[] kdf(int dekKey, byte[] derivationData, byte[] derivationContext, int newKeyBitLen);

    @Override
    public byte[] kdf(KeyType keyType, byte[] derivationData, byte[] derivationContext, int newKeyBitLen) {
        if (isJVM || !keyType.isStatic()) {
            byte[] keyByte = getKeyByType(keyType);
            // newKeyBitLen sizes the output array, so it counts bytes: 16 yields a 16-byte key,
            // one CMAC block.
            byte[] out = new byte[newKeyBitLen];
            AESEngine aes = new AESEngine();
            CMac mac = new CMac(aes);
            // Counter-mode KDF with CMAC-AES: derivationData is the fixed input before an 8-bit
            // counter and derivationContext the fixed input after it.
            KDFCounterParameters sm4KdfParameters = new KDFCounterParameters(keyByte, derivationData, derivationContext, 8);
            KDFCounterBytesGenerator kdfGenerator = new KDFCounterBytesGenerator(mac);
            kdfGenerator.init(sm4KdfParameters);
            kdfGenerator.generateBytes(out, 0, newKeyBitLen);
            return out;
        }

        return kdf(getStaticKeyIndexByType(keyType), derivationData, derivationContext, newKeyBitLen);
    }

    public int getKeyBytesLength() {
        return keyBytesLength;
    }

    /**
     * Requires non-empty data and a key of 16, 24 or 32 bytes, the AES key sizes; each failure
     * throws ArithmeticException.
     */
    public static void assertDataAndKey(byte[] data, byte[] key) throws ArithmeticException {
        if (data == null || data.length < 1) {
            throw new ArithmeticException("要计算MAC的数据不能为空！");
        }
        if (key == null) {
            throw new ArithmeticException("密钥不能为空！");
        }
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            throw new ArithmeticException("密钥长度只能为 16,24,32 字节！");
        }
    }

    public static byte[] assertIV(byte[] iv) throws ArithmeticException {
        byte[] defaultIV = iv;
        if (defaultIV == null || iv.length < 1) {
            defaultIV = DEFAULT_IV_16;
        } else if (iv.length != 16) {
            throw new ArithmeticException("初始化向量长度必须为 16 字节！");
        }
        return defaultIV;
    }


    /**
     * Returns whatever is stored, which is null for a key never set; the MAC and CBC paths reject
     * such a null through assertDataAndKey.
     */
    private byte[] getKeyByType(KeyType keyType){
        switch (keyType){
            case ENC:return encKey;
            case MAC:return macKey;
            case DEK:return dekKey;
            case S_ENC:return sEncKey;
            case S_MAC:return sMacKey;
            case S_RMAC:return sRMacKey;
            default:throw new RuntimeException("密钥类型错误");
        }
    }
    /**
     * Only ENC, MAC and DEK have indexes; any other type reaching here throws RuntimeException.
     */
    private int getStaticKeyIndexByType(KeyType keyType){
        switch (keyType){
            case ENC:return encKeyIndex;
            case MAC:return macKeyIndex;
            case DEK:return dekKeyIndex;
            default:throw new RuntimeException("密钥类型错误");
        }
    }

    /**
     * These setters replace keys or indexes for later calls without any checks; the session keys
     * can be supplied only this way.
     */
    public void setEncKey(byte[] encKey) {
        this.encKey = encKey;
    }

    public void setMacKey(byte[] macKey) {
        this.macKey = macKey;
    }

    public void setDekKey(byte[] dekKey) {
        this.dekKey = dekKey;
    }

    public void setSEncKey(byte[] sEncKey) {
        this.sEncKey = sEncKey;
    }

    public void setSMacKey(byte[] sMacKey) {
        this.sMacKey = sMacKey;
    }

    public void setSRMacKey(byte[] sRMacKey) {
        this.sRMacKey = sRMacKey;
    }

    public void setEncKeyIndex(int encKeyIndex) {
        this.encKeyIndex = encKeyIndex;
    }

    public void setMacKeyIndex(int macKeyIndex) {
        this.macKeyIndex = macKeyIndex;
    }

    public void setDekKeyIndex(int dekKeyIndex) {
        this.dekKeyIndex = dekKeyIndex;
    }


}
