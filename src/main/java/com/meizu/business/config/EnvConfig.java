/*
 * Holds the domain that URLConfig prefixes to every address it builds.
 */
package com.meizu.business.config;

/**
 * 区分当前的环境的服务
 */

public class EnvConfig {

    public static String DOMAIN = "https://nfctsm.example/";

}
