/*
 * Result of registering an order: a validity flag, a message, a notify URL and a parameter map.
 */
package com.meizu.mznfcpay.homepage.model;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class SpserverOrderModel {
    public boolean valid;
    public String message;
    public String notifyUrl;
    public Map<String, Object> param;

}
