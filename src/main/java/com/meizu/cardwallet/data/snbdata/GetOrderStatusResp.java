/*
 * Read-only status of one order. The fields are private with getters only, so their values come
 * from reflective filling, and any key missing from the reply stays null; unlike the list entries
 * it carries no amount.
 */
package com.meizu.cardwallet.data.snbdata;

import androidx.annotation.Keep;

/** Status of one order as the order server reports it. */
@Keep
public class GetOrderStatusResp {
    @Keep
    private String biz_serial_no;
    @Keep
    private String order_type;
    @Keep
    private String order_status;
    @Keep
    private String order_status_desc;
    @Keep
    private String order_time;

    public String getBiz_serial_no() {
        return biz_serial_no;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getOrder_status_desc() {
        return order_status_desc;
    }

    public String getOrder_time() {
        return order_time;
    }
}
