/*
 * Part of the stand-in for the Alipay "inside" SDK's card-center RPC (ScardCenterRpcProvider; not served by any
 * registry): one request to the card center. Each call fills the fields it has; unset fields are not sent.
 */
package com.alipay.android.phone.inside.offlinecode.rpc.model;

public class ScardCenterReq {
    public String cardType;
    public String cardNo;
    public String aimedChannelModel;
    public String userId;
    public String platformBizContent;
    public String platformAuthSign;
    public String mobileId;
    public String scriptName;
    public String scriptVersion;
    public String clientSdkVersion;
}
