// Stand-in for the cashier's gateway request com.alipay.android.app.pb.rpc.v2.MspReqV2 (a protobuf
// message of the cashier SDK, not served by any registry): one v2 cashier call.
package com.alipay.android.app.pb.rpc.v2;

public class MspReqV2 {
    public String api_nsp;
    public String api_nm;
    public String action;
    public String synch;
    public String decay;
    public String external_info;
    public String user_id;
    public String session;
    public String trid;
    public Integer trdfrom;
    public Integer locLoginOnce;
    public Integer hasAlipay;
    public String subua1;
    public String subua2;
    public String subua3;
    public String app_key;
    public String extinfo;
    public String secData;

    @Override
    public String toString() {
        return "MspReqV2{" + api_nsp + "/" + api_nm + ", action=" + action + ", session=" + session + "}";
    }
}
