/*
 * Byte-key subclass of CryptoAbstract. Its constructor passes the three keys on, which sets isJVM,
 * so the base class never calls these index overloads, which just return empty arrays.
 */
package com.tms.sdk.scp.crypto;

public class CryptoJVMImpl extends CryptoAbstract {
    public CryptoJVMImpl(byte[] encKey, byte[] macKey, byte[] dekKey) {
        super(encKey, macKey, dekKey);
    }

    @Deprecated
    @Override
    public byte[] calcAesMac(int keyIndex, byte[] data) {
        return new byte[0];
    }

    @Deprecated
    @Override
    public byte[] doCipherWithAESECB(int keyIndex, int cipher, byte[] data) {
        return new byte[0];
    }

    @Deprecated
    @Override
    public byte[] doCipherWithAESCBC(int keyIndex, int cipher, byte[] data, byte[] iv) {
        return new byte[0];
    }

    @Deprecated
    @Override
    public byte[] kdf(int dekKey, byte[] derivationData, byte[] derivationContext, int newKeyBitLen) {
        return new byte[0];
    }
}
