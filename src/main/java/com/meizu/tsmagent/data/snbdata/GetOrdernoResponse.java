/*
 * Holds two strings from an order reply, a notify_url and a biz_serial_no, each with a plain
 * getter and setter and null until set.
 */
package com.meizu.tsmagent.data.snbdata;

import androidx.annotation.Keep;

@Keep
public class GetOrdernoResponse {

    @Keep
    private String notify_url;
    @Keep
    private String biz_serial_no;

    @Keep
    public String getNotify_url() {
        return notify_url;
    }

    @Keep
    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    @Keep
    public String getBiz_serial_no() {
        return biz_serial_no;
    }

    @Keep
    public void setBiz_serial_no(String biz_serial_no) {
        this.biz_serial_no = biz_serial_no;
    }

}
