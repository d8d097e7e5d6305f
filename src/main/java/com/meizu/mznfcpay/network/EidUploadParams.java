package com.meizu.mznfcpay.network;

/**
 * The business fields the eID calls of MzEidServerAccess send to the eID server; each call sends
 * only the fields it names.
 */
public class EidUploadParams {
    /**
     * All fields start null. Each eID call fills only the ones it sends.
     */
    public String data;
    public String signData;
    public String eidPass;
    public String idCarrier;
    public String resultDetail;
    public String eidLicenseCipher;
    public String eidSignPacket;
    public String mobileServerVersion;
    public String desensitizationInfoCipher;
    public String random;
}
