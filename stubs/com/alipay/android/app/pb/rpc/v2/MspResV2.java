// Stand-in for the cashier's gateway reply com.alipay.android.app.pb.rpc.v2.MspResV2 (a protobuf
// message of the cashier SDK, not served by any registry): the answer to one v2 cashier call (the
// next window or page to show, the trade's state and the session).
package com.alipay.android.app.pb.rpc.v2;

public class MspResV2 {
    public String code;
    public String err_msg;
    public String memo;
    public String result;
    public String end_code;
    public String synch;
    public String trade_no;
    public Boolean wpage;
    public Boolean noBack;
    public String uname;
    public String uurl;
    public String tplid;
    public String tpl;
    public String data;
    public Long time;
    public Boolean uac;
    public Boolean dg;
    public String wnd;
    public String page;
    public String session;
    public String tid;
    public String client_key;
    public Boolean ajax;
    public Boolean iajax;
    public String onload;
    public String user_id;
    public String pkey;
    public String extinfo;

    @Override
    public String toString() {
        return "MspResV2{code=" + code + ", end_code=" + end_code + ", err_msg=" + err_msg + "}";
    }
}
