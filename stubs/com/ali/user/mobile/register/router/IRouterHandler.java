// Stand-in for the login SDK's com.ali.user.mobile.register.router.IRouterHandler: a registration
// page that hears the flow's state changes (ActionCenter) while it is the attached page.
package com.ali.user.mobile.register.router;

import com.ali.user.mobile.base.BaseActivity;
import com.alipay.user.mobile.register.model.State;

public interface IRouterHandler {
    /** @return true when the page handled the change itself. */
    boolean handleStateChange(State state);

    void afterDialog();

    BaseActivity getActivity();
}
