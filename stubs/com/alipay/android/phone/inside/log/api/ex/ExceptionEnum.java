/*
 * Stand-in for the Alipay "inside" SDK log class com.alipay.android.phone.inside.log.api.ex.ExceptionEnum (not served by
 * any registry): the kind of an exception record.
 */
package com.alipay.android.phone.inside.log.api.ex;

public enum ExceptionEnum {
    EXCEPTION, ERROR
}
