// Stand-in for the cashier's gateway request com.alipay.android.app.pb.rpc.v1.MspReq (a protobuf
// message of the cashier SDK, not served by any registry): one v1 cashier call.
package com.alipay.android.app.pb.rpc.v1;

public class MspReq {
    public String api_nsp;
    public String api_nm;
    public String api_ver;
    public String params;
    public String auth_key;
    public String ver;
    public String ua;
    public String session;
    public String tid;
    public String imei;
    public String imsi;

    @Override
    public String toString() {
        return "MspReq{" + api_nsp + "/" + api_nm + " v" + api_ver + ", session=" + session + "}";
    }
}
