// Stand-in for the login SDK's com.ali.user.mobile.accountbiz.extservice.manager.AntExtServiceManager,
// which finds the host app's services. The wallet hosts no server-switch service, so there is none
// (callers then read every switch as "") unless a test sets one (setConfigService).
package com.ali.user.mobile.accountbiz.extservice.manager;

import android.content.Context;

import com.ali.user.mobile.accountbiz.extservice.ServerConfigService;

public class AntExtServiceManager {
    private static volatile ServerConfigService sConfigService;

    public static ServerConfigService getConfigService(Context context) {
        return sConfigService;
    }

    public static void setConfigService(ServerConfigService service) {
        sConfigService = service;
    }
}
