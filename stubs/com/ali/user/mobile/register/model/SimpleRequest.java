// Stand-in for the login SDK's com.ali.user.mobile.register.model.SimpleRequest: one action of the
// registration flow handed to ActionCenter.dispatch (its name, parameter, time limit in ms, and
// whether a loading view is shown meanwhile).
package com.ali.user.mobile.register.model;

public class SimpleRequest {
    public String action;
    public Object param;
    public long timeout;
    public boolean showLoading = true;
}
