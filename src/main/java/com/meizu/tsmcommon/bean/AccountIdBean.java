package com.meizu.tsmcommon.bean;

/** The account id a task input may carry; sent to the server as x-snbps-account-id. */
public class AccountIdBean {
    /**
     * Gson maps fields by name, so this name is the JSON key.
     */
    public String account_id;
}
