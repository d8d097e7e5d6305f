package com.meizu.mznfcpay.model;

/**
 * One entry of the server's list of outside apps a web page may link to: links starting with
 * prefix open the app named in appInfo.
 */
public class ExternalLinkAppInfoModel {
    /**
     * Either field stays null when it is not set. toString then prints "null".
     */
    public String prefix;
    public AppInfo appInfo;

    public static class AppInfo {
        public String name;
        public String packageName;

        @Override
        public String toString() {
            return "AppInfo{name=" + name + ", packageName=" + packageName + "}";
        }
    }

    @Override
    public String toString() {
        // appInfo prints through its own toString, or as "null" when missing.
        return "ExternalLinkAppInfoModel{prefix=" + prefix + ", appInfo=" + appInfo + "}";
    }
}
