/*
 * Stand-in for the Alipay "inside" SDK log class com.alipay.android.phone.inside.log.api.behavior.BehaviorType (not served
 * by any registry): the kind of a behaviour record.
 */
package com.alipay.android.phone.inside.log.api.behavior;

public enum BehaviorType {
    EVENT, CLICK, OPEN_PAGE, EXPOSURE
}
