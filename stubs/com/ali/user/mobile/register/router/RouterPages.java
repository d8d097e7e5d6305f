// Stand-in for the login SDK's com.ali.user.mobile.register.router.RouterPages: remembers the
// registration page in front (attached in its onResume), to which ActionCenter passes state changes.
package com.ali.user.mobile.register.router;

import java.lang.ref.WeakReference;

public class RouterPages {
    private static volatile WeakReference<IRouterHandler> sCurrent = new WeakReference<>(null);

    public static void attach(IRouterHandler handler) {
        sCurrent = new WeakReference<>(handler);
    }

    public static IRouterHandler current() {
        return sCurrent.get();
    }
}
