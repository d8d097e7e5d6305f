/*
 * Holds one card record whose field names are the JSON keys Gson maps by reflection.
 * SnbUtils.collectNonSnbSeApps writes the same activation_status, install_status and instance_id
 * keys, so such a list can be read into these objects. Every value, including balance, stays a
 * String, and nothing here parses or checks it.
 */
package com.meizu.tsmagent.buscard.snbutils;

import androidx.annotation.Keep;

@Keep
public class CardNew {
    @Keep
    private String activation_status;

    @Keep
    private String install_status;

    @Keep
    private String instance_id;

    @Keep
    private String balance;

    @Keep
    private String card_number;

    @Keep
    private String validity;

    @Keep
    public String getActivation_status() {
        return activation_status;
    }

    @Keep
    public void setActivation_status(String activation_status) {
        this.activation_status = activation_status;
    }

    @Keep
    public String getInstall_status() {
        return install_status;
    }

    @Keep
    public void setInstall_status(String install_status) {
        this.install_status = install_status;
    }

    @Keep
    public String getInstance_id() {
        return instance_id;
    }

    @Keep
    public void setInstance_id(String instance_id) {
        this.instance_id = instance_id;
    }

    @Keep
    public String getBalance() {
        return balance;
    }

    @Keep
    public void setBalance(String balance) {
        this.balance = balance;
    }

    @Keep
    public String getCard_number() {
        return card_number;
    }

    @Keep
    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    @Keep
    public String getValidity() {
        return validity;
    }

    @Keep
    public void setValidity(String validity) {
        this.validity = validity;
    }
}
