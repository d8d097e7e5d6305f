// Stand-in for the login SDK's com.alipay.user.mobile.register.store.ActionCenter: holds the
// registration flow's State, moves it to another page (navigate) and runs a page's action
// (dispatch). The register gateway is not here: an action's answer comes in through onRpcResult
// (status -2 with the reply or the error); with none within the request's time limit the page gets
// status -2 with no reply. Each change goes to the page attached in RouterPages, on the main thread.
package com.alipay.user.mobile.register.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ali.user.mobile.register.model.SimpleRequest;
import com.ali.user.mobile.register.router.IRouterHandler;
import com.ali.user.mobile.register.router.RouterPages;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobileapp.biz.rpc.unifyregister.vo.pb.UnifyRegisterAllResPb;
import com.alipay.user.mobile.register.model.State;

public class ActionCenter {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile State state;
    private SimpleRequest pending;
    private IRouterHandler pendingHandler;
    private Runnable pendingTimeout;

    public ActionCenter() {
        this(new State());
    }

    public ActionCenter(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public void initState(State state) {
        this.state = state;
    }

    /** Moves the flow to the named page with its options and tells the page in front. */
    public void navigate(String page, Bundle options) {
        State next = state.edit();
        next.page = page;
        next.bundle = options == null ? null : new Bundle(options);
        state = next;
        deliver(next, RouterPages.current());
    }

    /** Starts an action; its answer (onRpcResult) or its time limit goes to the given page. */
    public synchronized void dispatch(final SimpleRequest request, IRouterHandler handler) {
        pending = request;
        pendingHandler = handler;
        if (pendingTimeout != null) {
            mainHandler.removeCallbacks(pendingTimeout);
        }
        pendingTimeout = new Runnable() {
            @Override
            public void run() {
                onRpcResult(request, null, new RpcException(RpcException.NETWORK_ERROR, "timeout"));
            }
        };
        if (request.timeout > 0) {
            mainHandler.postDelayed(pendingTimeout, request.timeout);
        }
    }

    /** The action now waiting for its answer, or null. */
    public synchronized SimpleRequest getPendingRequest() {
        return pending;
    }

    /** The gateway's answer to an action (res, or the error when the call failed). */
    public void onRpcResult(SimpleRequest request, UnifyRegisterAllResPb res, RpcException error) {
        IRouterHandler handler;
        synchronized (this) {
            if (request != pending) {
                return;
            }
            handler = pendingHandler;
            pending = null;
            pendingHandler = null;
            mainHandler.removeCallbacks(pendingTimeout);
        }
        State next = state.edit();
        next.res = res;
        next.exception = error;
        next.status = -2;
        state = next;
        deliver(next, handler);
    }

    private void deliver(final State changed, final IRouterHandler handler) {
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handleStateChange(changed);
            }
        });
    }
}
