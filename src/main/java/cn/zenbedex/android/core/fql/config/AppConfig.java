/*
 * Global settings shared through public static fields that any code can read or change at run
 * time, with no locking. The environment type, the two URLs and the partner code start from the
 * defaults in Constants. The flags start false and limit starts at Integer.MAX_VALUE. The app
 * keys, channel and collectType keep Java defaults (null or 0) until something assigns them.
 */
package cn.zenbedex.android.core.fql.config;

import cn.zenbedex.android.shell.fql.settings.Constants;

public final class AppConfig {

    //环境类型
    public static String envType = Constants.DEFAULT_ENV_TYPE;

    public static String doubleUrl = Constants.DEFAULT_DOUBLE_URL;

    public static String proxyUrl = Constants.DEFAULT_PROXY_URL;
    //商户号
    public static String partnerCode = Constants.DEFAULT_PARTNER_CODE;

    public static boolean debug = false;

    public static boolean testMode = false;

    public static boolean verbose = false;

    public static int limit = Integer.MAX_VALUE;

    public static String appKey;

    public static String appId;

    public static String appSecret;

    public static String channel;

    public static boolean sandbox = false;

    public static boolean enableNetwork = false;

    public static int collectType;
}
