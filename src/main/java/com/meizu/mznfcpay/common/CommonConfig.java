package com.meizu.mznfcpay.common;

/**
 * Configuration value handed to the native server signing code: the device model.
 */
public class CommonConfig {
    /**
     * Copied once when this class loads; a later change to AppConfig.model does not reach it.
     */
    public static String configValue = AppConfig.model;
}
