/*
 * Stand-in for the Alipay RPC annotation com.alipay.mobile.framework.service.annotation.SignCheck (not served by any registry): the call is signed.
 */
package com.alipay.mobile.framework.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SignCheck {
}
