/*
 * Holds fixed settings for the SNB demo: the server domain and the Alipay SDK environment.
 */
package com.meizu.cardwallet.buscard;

import com.alipay.sdk.app.EnvUtils;

/** SNB demo 配置.
 *
 */
public class BusConfig{
    public static final String       SNB_DOMAIN  = "http://rtsm.elterix.com/";
    public static final EnvUtils.EnvEnum      ALIPAY_ENV  = EnvUtils.EnvEnum.ONLINE;
}
