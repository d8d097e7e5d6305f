package com.meizu.mznfcpay.bankcard.contract;

/**
 * A button action of a dialog that a bank card view shows for its presenter.
 */
public interface ActionCallback {
    /**
     * Run when the button it was given with is tapped.
     */
    void onAction();
}
