/*
 * Returns the configValue field held in CommonConfig each time it is called.
 */
package com.meizu.cardwallet.utils;

public class AppConfig {
    public static String getConfigValue(){
        return com.meizu.mznfcpay.common.CommonConfig.configValue;
    }
}
