/*
 * Signals failures in NFC channel handling; each constructor only forwards its message, result
 * code or cause to SnowballException.
 */
package com.meizu.apdu.service;

import com.meizu.tsmcommon.exception.SnowballException;

public class SnowballNfcException extends SnowballException {

	public SnowballNfcException(String msg) {
		super(msg);
	}

	public SnowballNfcException(String msg, int resultCode) {
		super(msg, resultCode);
	}

	public SnowballNfcException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

	public SnowballNfcException(Throwable throwable) {
		super(throwable);
	}

}
