// Stand-in for the login SDK's com.alipay.user.mobile.register.RegContext: the process-wide holder
// of the running registration flow's ActionCenter (null while no flow runs).
package com.alipay.user.mobile.register;

import com.alipay.user.mobile.register.store.ActionCenter;

public class RegContext {
    private static final RegContext INSTANCE = new RegContext();

    public volatile ActionCenter actionCenter;

    public static RegContext getInstance() {
        return INSTANCE;
    }
}
