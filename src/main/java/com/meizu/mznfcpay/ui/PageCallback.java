/*
 * Page contract: dismiss, show a message, run an action, check readiness, reset.
 */
package com.meizu.mznfcpay.ui;

public interface PageCallback {
    void dismiss();
    void showMessage(CharSequence content);
    void execute(Runnable action);
    boolean isReady();
    void reset();
}
