/*
 * Callback that carries one create request's outcome back to the blocked binder thread. onCancel
 * reports 57345 directly. onCreateComplete instead re-checks the state on a new thread. Both paths
 * end in onCreateResult, which fills the caller's RespParams, wakes the CREATE_LOCK waiter and
 * unregisters this listener from EIDService.
 */
package cn.telvotec.service;

import com.meizu.mznfcpay.common.util.ThreadUtils;

public class CreateStateListener extends CreateCallback {
    private final TeIDBinder binder;
    private final RespParams params;

    public CreateStateListener(TeIDBinder binder, RespParams params) {
        this.binder = binder;
        this.params = params;
    }

    @Override
    public void onCancel() {
        this.onCreateResult(57345, "取消添加 eID");
    }

    @Override
    public void onCreateComplete(boolean success, String detail) {
        // re-check the installed state off the calling thread
        binder.runOnSubThread(new CreateStateCheckTask(this));
    }

    public final void onCreateResult(int retCode, String msg) {
        if (log.Logger2.traceEnabled) {
            log.Logger2.trace("TeIDEngine", "eid create onResult");
        }
        log.Logger2.info("TeIDEngine", "listenCreateState result: " + retCode + " " + msg);

        // These fields must be written before the lock is notified, because the woken createeID
        // returns this same RespParams object.
        params.setCode(retCode);
        params.setMessage(msg);

        ThreadUtils.notifyLock(binder.CREATE_LOCK);

        EIDService.getInstance().removeListener(this);
    }

    public static void notifyResult(CreateStateListener listener, int retCode, String errMsg) {
        listener.onCreateResult(retCode, errMsg);
    }
}
