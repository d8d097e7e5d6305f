/*
 * Two-way string transform applied to account columns on save and load.
 */
package com.meizu.mznfcpay.alipaycode.db;

public interface FieldCipher {

    String encrypt(String source);

    String decrypt(String target);

}
