package com.meizu.mznfcpay.eid.ui.presenter;

import com.meizu.mznfcpay.common.Result;

/**
 * The eID opening screen as its presenter drives it: one method a page of the flow.
 */
public interface EIDOpenView {

    /** The first page: what an eID is, and the button that starts opening one. */
    void showStartFragment();

    /** The permissions the flow needs (the camera for the liveness check). */
    void showPermissionFragment();

    /** The liveness check; false from checkEidReady stops it before it starts. */
    void startLiveness();

    /** The face check failed: the page that offers a retry. */
    void showFailureFragment();

    /** The flow ended; on success the opened eID is shown. */
    void onPayResult(Result result);

    /** Whether the eID service and the account are ready; when not, the screen says so. */
    boolean checkEidReady();
}
