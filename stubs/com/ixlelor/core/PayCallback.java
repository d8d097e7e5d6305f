// Stand-in for the instalment-pay SDK's pay callback (outside code).
package com.ixlelor.core;

public interface PayCallback {
    void onOpenSuccess();

    void onPayResult(PayResult result);
}
