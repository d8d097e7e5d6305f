/*
 * Routes messages between a web page and native WebAction handlers, and leaves the parsing of page
 * messages, request approval and supplying the Context to subclasses. It keeps three pieces of
 * shared state: a rolling request code, a lazily built map from request code to the WebAction
 * waiting on that code, and a lazily built list of lifecycle listeners. A WebAction registers
 * itself in the map by asking for a code, so a later result can be sent back to it. The pause and
 * resume callbacks are passed on to every listener, and release sends destroy to them before
 * dropping both collections.
 */
package com.ixlelor.web.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * js 命令调度器
 */
public abstract class JsController extends DestroyListener {

    /**h5调用native的类型*/
    public static final String H5_CALL_TYPE = "TYPE_H5_CALL";
    /**
     * native 调用h5 的日志输出标示
     */
    public static final String CALL_H5_TYPE_NAME = "TYPE_CALL_H5";

    //当前请求码
    private short requestCode;
    //请求之后 会将当前回调类
    private volatile SparseArray<WebAction> actions;
    //生命周期回调监听列表
    private volatile ArrayList<DestroyListener> listeners;
    protected String extra = "";
    //网页更新会更改URL的值
    private String url = "";
    public void onPageMessage(String message) {

    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 此处负责处理
     *
     * @param obj
     * @param json
     */
    public abstract void handleMessage(Object obj, String json);

    /**
     * 处理请求,返回true,则继续执行处理方法
     *
     * @param actionId 唯一ID
     * @param data     数据
     * @return true 可执行, false不可执行
     */
    public abstract boolean handleRequest(int actionId, String data);

    /**
     * 获取Context
     *
     * @return
     */
    public abstract Context getContext();

    /**
     * 生成RequestCode
     *
     * @return
     */
    public synchronized short nextRequestCode() {
        // Keeps codes in 1..251: a value of 250 passes the check and returns 251, and the next
        // call sees 251, resets to 0 and returns 1. After a wrap, codes repeat, and putAction with
        // a repeated code replaces the older action stored under it.
        if (requestCode < 0 || requestCode > 250) {
            requestCode = 0;
        }
        return ++requestCode;
    }

    /**
     * 获取Actions
     *
     * @return SparseArray<WebAction>
     */
    public SparseArray<WebAction> getActions() {
        // Creates the map on first use with double-checked locking; the volatile field makes the
        // new reference visible to other threads that skip the lock.
        if (actions == null) {
            synchronized (this) {
                if (actions == null) {
                    actions = new SparseArray<WebAction>();
                }
            }
        }
        return actions;
    }

    public void putAction(int requestCode, WebAction actioin) {
        getActions().put(requestCode, actioin);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after the inherited pause handling, then tells each registered listener through
        // code 5.
        dispatchLifeCycle(5);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchLifeCycle(4);
    }


    /**
     * 在主线程中调用startActivityForResult
     *
     * @param intent
     * @param requestCode
     */
    public void startActivityForResult(final Intent intent, final int requestCode) {
        // getContext must return an Activity or null; any other Context makes this cast throw.
        final Activity activity = (Activity) getContext();
        if (activity != null) {
            Looper looper = Looper.myLooper();
            // Off the main thread the launch is posted with runOnUiThread; on the main thread it
            // runs at once.
            if (looper == null || looper != Looper.getMainLooper()) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivityForResult(intent, requestCode);
                    }
                });
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * 获取生命周期监听类
     * @return ArrayList<DestroyListener>
     */
    public ArrayList<DestroyListener> getLifeCycleListeners() {
        if (listeners == null) {
            synchronized (this) {
                if (listeners == null) {
                    listeners = new ArrayList<DestroyListener>();
                }
            }
        }
        return listeners;
    }

    /**
     * 添加生命周期监听
     *
     * @param cycle {@link DestroyListener}
     */
    public void addLifeCycleListener(DestroyListener cycle) {
        if (cycle != null) {
            getLifeCycleListeners().add(cycle);
        }
    }

    /**
     * 解绑生命周期监听
     *
     * @param cycle {@link DestroyListener}
     */
    public void removeLifeCycleListener(DestroyListener cycle) {
        if (cycle != null) {
            getLifeCycleListeners().remove(cycle);
        }
    }

    /**
     * Codes 1 to 7 map to create, start, restart, resume, pause, stop and destroy; within this
     * class only 4, 5 and 7 are ever passed. The field is read once into a local, so a release
     * that sets it to null cannot break the null check, and the size is read again on each pass.
     */
    private void dispatchLifeCycle(int action) {
        ArrayList<DestroyListener> listeners = this.listeners;
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                DestroyListener cycle = listeners.get(i);
                if (cycle != null) {
                    switch (action) {
                        case 1:
                            cycle.onCreate();
                            break;
                        case 2:
                            cycle.onStart();
                            break;
                        case 3:
                            cycle.onRestart();
                            break;
                        case 4:
                            cycle.onResume();
                            break;
                        case 5:
                            cycle.onPause();
                            break;
                        case 6:
                            cycle.onStop();
                            break;
                        case 7:
                            cycle.onDestroy();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }


    /**
     * Destroy is sent before the collections are cleared so listeners still hear it; afterwards
     * both getters build fresh empty collections if they are called again.
     */
    public void release() {
        dispatchLifeCycle(7);
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        if (actions != null) {
            actions.clear();
            actions = null;
        }
    }

}
