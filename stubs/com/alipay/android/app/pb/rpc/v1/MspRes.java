// Stand-in for the cashier's gateway reply com.alipay.android.app.pb.rpc.v1.MspRes (a protobuf
// message of the cashier SDK, not served by any registry): the answer to one v1 cashier call.
package com.alipay.android.app.pb.rpc.v1;

public class MspRes {
    public String api_nsp;
    public String api_nm;
    public String api_ver;
    public String code;
    public String params;
    public String err_msg;

    @Override
    public String toString() {
        return "MspRes{" + api_nsp + "/" + api_nm + ", code=" + code + ", err_msg=" + err_msg + "}";
    }
}
