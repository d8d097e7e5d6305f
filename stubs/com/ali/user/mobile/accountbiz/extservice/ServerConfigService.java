// Stand-in for the login SDK's com.ali.user.mobile.accountbiz.extservice.ServerConfigService: the
// host app's server-switch service.
package com.ali.user.mobile.accountbiz.extservice;

public interface ServerConfigService {
    String getConfig(String key);
}
