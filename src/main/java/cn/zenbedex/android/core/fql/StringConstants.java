package cn.zenbedex.android.core.fql;

public class StringConstants {
    public static String appId;

    public static String partnerId;

    public static String channelName;

    public static String logTag;

    public static String hostUrl;

    public static String apiPath;

    public static String userAgent;

    /* Default empty value */
    public static String defaultValue = "";

    public static byte[] keyBytes;

    public static String cacheDir;

    public static String encodingName;

    public static String sdkVersion;
}
