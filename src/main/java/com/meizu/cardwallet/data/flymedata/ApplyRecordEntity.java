/*
 * Holds one card application record in plain mutable fields, each set and read through a final
 * accessor. Nothing is checked or derived, so a getter returns exactly what its setter last
 * stored, or null (0 for the retry count) before any set.
 */
package com.meizu.cardwallet.data.flymedata;

/** The record of one card application: applet, card number, order, payment and its status. */
public class ApplyRecordEntity {
    private String aid;
    private String cardNo;
    private String orderNo;
    /**
     * The amount is kept as text, so its unit and format are whatever the writer stored; nothing
     * here parses or checks it.
     */
    private String money;
    private String paymentChannel;
    private String applyTime;
    private String status;
    /**
     * Starts at 0 and changes only through set_retryCount; nothing here increments it or puts a
     * bound on it.
     */
    private int retryCount;

    public final String get_aid() {
        return aid;
    }

    public final void set_aid(String aid) {
        this.aid = aid;
    }

    public final String get_cardNo() {
        return cardNo;
    }

    public final void set_cardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public final String get_orderNo() {
        return orderNo;
    }

    public final void set_orderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public final String get_money() {
        return money;
    }

    public final void set_money(String money) {
        this.money = money;
    }

    public final String get_paymentChannel() {
        return paymentChannel;
    }

    public final void set_paymentChannel(String paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    public final String get_applyTime() {
        return applyTime;
    }

    public final void set_applyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public final String get_status() {
        return status;
    }

    public final void set_status(String status) {
        this.status = status;
    }

    public final int get_retryCount() {
        return retryCount;
    }

    public final void set_retryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
