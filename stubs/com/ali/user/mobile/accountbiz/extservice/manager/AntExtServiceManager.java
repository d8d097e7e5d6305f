// Stand-in for the login SDK's com.ali.user.mobile.accountbiz.extservice.manager.AntExtServiceManager,
// which finds the host app's services. The wallet hosts no server-switch service, so there is none
// (callers then read every switch as "").
package com.ali.user.mobile.accountbiz.extservice.manager;

import android.content.Context;

import com.ali.user.mobile.accountbiz.extservice.ServerConfigService;

public class AntExtServiceManager {
    public static ServerConfigService getConfigService(Context context) {
        return null;
    }
}
