/*
 * Stand-in for the Alipay "inside" SDK's RPC model com.alipay.android.phone.inside.barcode.rpc.mobilecodec.SendCtuRequest (not
 * served by any registry): reports the code shown (and the codes shown earlier whose report failed) to the risk service. The fields are the ones the barcode services set or read.
 */
package com.alipay.android.phone.inside.barcode.rpc.mobilecodec;

public class SendCtuRequest {
    public String scene;
    public String batchId;
    public String currShowCode;
    public String sceneInfo;
    public String unReportM2Codes;
}
