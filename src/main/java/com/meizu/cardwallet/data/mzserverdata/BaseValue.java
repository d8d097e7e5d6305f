package com.meizu.cardwallet.data.mzserverdata;

/**
 * Package-private abstract base for the response Value classes, holding httpCode plus a result
 * code and message. It has no abstract methods, so being abstract only stops direct instantiation.
 */
abstract class BaseValue {
	protected int httpCode;
	protected String resultCode;
	protected String resultMsg;

	public final int getHttpCode() {
		return httpCode;
	}

	public final void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

	public final String getResultCode() {
		return resultCode;
	}

	public final void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public final String getResultMsg() {
		return resultMsg;
	}

	public final void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
