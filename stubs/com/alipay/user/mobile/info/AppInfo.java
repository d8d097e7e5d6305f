// Stand-in for the login SDK's com.alipay.user.mobile.info.AppInfo: the SDK's ids and the device
// token (apdid). The security SDK that issues the apdid is not here; the stand-in makes one random
// token per process.
package com.alipay.user.mobile.info;

import java.util.UUID;

public class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    private final String apdidToken = UUID.randomUUID().toString().replace("-", "");

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getApdidToken() {
        return apdidToken;
    }

    public String getSdkId() {
        return "aliusersdk";
    }

    public String getSdkVersion() {
        return "1.0.0";
    }

    public String getProductId() {
        return "inside_login";
    }
}
