/*
 * Runnable that re-reads the eID state and reports it to the given listener. An installed
 * certificate gives code 0 with an empty message; any other state gives 57345 with a failure
 * message.
 */
package cn.telvotec.service;

import com.meizu.mznfcpay.eid.utils.EIDManager;

public class CreateStateCheckTask implements Runnable {
    private final CreateStateListener listener;
    public CreateStateCheckTask(CreateStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        int eidState = EIDManager.getInstance().getEidState();
        if (EIDManager.EIDState.INSTALLED_CERTIFICATE.is(eidState)) {
            CreateStateListener.notifyResult(listener, 0, "");
        } else {
            CreateStateListener.notifyResult(listener, 57345, "eID 添加失败");
        }
    }
}
