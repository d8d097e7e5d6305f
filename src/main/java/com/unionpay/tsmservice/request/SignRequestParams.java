/*
 * Mutable holder for the string fields of a signing request, built on RequestParams. Each field
 * has a getter and setter pair that store and return the value exactly as passed. There is no
 * validation, defaulting or copying, so null and empty strings pass through untouched.
 */
package com.unionpay.tsmservice.request;

public class SignRequestParams extends RequestParams {
	/**
	 * All fields start null until their setter runs. Callers that need a value to be present must
	 * check it themselves.
	 */
	private String mAID;
	private String mSerialNumber;
	private String mSignType;
	private String mLanguage;
	private String mCharset;
	private String mHashAlg;
	private String mSessionId;
	private String mRandom;
	private String mCertCN;
	private String mSignPlainText;


	public String getAID() {
		return mAID;
	}

	public String getCertCN() {
		return mCertCN;
	}

	public String getCharset() {
		return mCharset;
	}

	public String getHashAlg() {
		return mHashAlg;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public String getRandom() {
		return mRandom;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public String getSignPlainText() {
		return mSignPlainText;
	}

	public String getSignType() {
		return mSignType;
	}

	public void setAID(String aID) {
		mAID = aID;
	}

	public void setCertCN(String certCN) {
		mCertCN = certCN;
	}

	public void setCharset(String charset) {
		mCharset = charset;
	}

	public void setHashAlg(String hashAlg) {
		mHashAlg = hashAlg;
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}

	public void setRandom(String random) {
		mRandom = random;
	}

	public void setSerialNumber(String serialNumber) {
		mSerialNumber = serialNumber;
	}

	public void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}

	/**
	 * The plain text is kept as a String. Any charset named in mCharset is not applied here.
	 */
	public void setSignPlainText(String signPlainText) {
		mSignPlainText = signPlainText;
	}

	public void setSignType(String signType) {
		mSignType = signType;
	}

}
