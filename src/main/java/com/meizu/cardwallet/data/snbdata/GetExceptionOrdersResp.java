/*
 * Holds the order list of the reply. Each Order has setters only for its serial number and type;
 * its status, description, amount and time can only be filled by reflection.
 */
package com.meizu.cardwallet.data.snbdata;

import androidx.annotation.Keep;

import java.util.List;

/** A list of orders as the order server sends it. */
@Keep
public class GetExceptionOrdersResp {
    /**
     * There is no setter and no default list, so this is null when the reply has no such key and
     * callers must check it before iterating.
     */
    @Keep
    private List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }

    /** One order: serial number, type, status (with its description), amount and time. */
    @Keep
    public static class Order {
        @Keep
        private String biz_serial_no;
        @Keep
        private String order_type;
        @Keep
        private String order_status;
        @Keep
        private String order_status_desc;
        /**
         * The amount is text, so a caller must parse it before doing arithmetic.
         */
        @Keep
        private String order_amount;
        @Keep
        private String order_time;

        public String getBiz_serial_no() {
            return biz_serial_no;
        }

        public void setBiz_serial_no(String biz_serial_no) {
            this.biz_serial_no = biz_serial_no;
        }

        public String getOrder_type() {
            return order_type;
        }

        public void setOrder_type(String order_type) {
            this.order_type = order_type;
        }

        public String getOrder_status() {
            return order_status;
        }

        public String getOrder_status_desc() {
            return order_status_desc;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public String getOrder_time() {
            return order_time;
        }
    }
}
