/*
 * Single-use location request: start hands the work to the merchant's FqlLbsService subclass when
 * FqlPaySDK has one registered, and otherwise runs SystemLocationFetcher and accepts its cached
 * last fix. The listener goes to whichever path runs, and cancel detaches it from both.
 */
package com.ixlelor.lbs;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.ixlelor.core.FqlPaySDK;

public class LbsRequest {


    private SystemLocationFetcher locator;
    private FqlLbsListener listener;
    private Context context;

    private LbsRequest(Context context) {
        this.context = context;
    }

    public static LbsRequest create(Context context) {
        return new LbsRequest(context);
    }

    public LbsRequest setListener(FqlLbsListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 优先使用商户实现的定位服务，否则使用系统定位
     */
    public void start() {
        Class<? extends FqlLbsService> lbsServiceClass = FqlPaySDK.getLbsServiceClass();
        if (lbsServiceClass != null) {
            startLbsService();
        } else {
            locate(true);
        }
    }


    /**
     * With onlyLastLoc true, a fix already cached by any fetcher is returned at once without
     * touching GPS; the fetcher is kept so that cancel can stop it.
     */
    public void locate(boolean onlyLastLoc) {
        if (context == null) {
            notifyListener(false, null);
        } else {
            SystemLocationFetcher fetcher = new SystemLocationFetcher(context);
            fetcher.setListener(listener);
            fetcher.start(onlyLastLoc);
            locator = fetcher;
        }
    }

    //自动定位,并且缓存定位结果 --使用商户实现的定位服务
    public void startLbsService() {
        if (context == null) {
            notifyListener(false, null);
            return;
        }

        Class<? extends FqlLbsService> lbsServiceClass = FqlPaySDK.getLbsServiceClass();
        if (lbsServiceClass == null) {
            notifyListener(false, null);
        } else {
            String invokeKey = buildInvokeKey();
            // Registered before the service starts so a fast result cannot be missed; if the key
            // is already active, the service skips this run and the listener gets the in-flight
            // result.
            FqlLbsService.addListener(listener);
            //启动服务
            if (!FqlLbsService.startService(context, invokeKey, lbsServiceClass)) {
                //如果打开服务失败，则移除监听器
                FqlLbsService.removeListener(listener);
            }
        }
    }

    /**
     * Activities and services key by instance, e.g. MainActivity_12345; other contexts key by
     * 5-second bucket, e.g. 1,000,012,000 ms gives bucket 200002, so repeated calls in that window
     * share one key and run once.
     */
    private String buildInvokeKey() {
        String invokeKey;
        if (context == null) {
            invokeKey = "";
        } else if (context instanceof Activity || context instanceof Service) {
            invokeKey = context.getClass().getSimpleName() + '_' + context.hashCode();
        } else {
            invokeKey = context.getClass().getSimpleName() + '_' + (System.currentTimeMillis() / 5000L); //5秒内认为是同一区间
        }
        return invokeKey;
    }

    private void notifyListener(boolean result, FqlLocation fqlLocation) {
        //检查listener不是null然后发送地点信息，然后把listener清空
        FqlLbsListener listener = this.listener;
        if (listener != null) {
            if (result && fqlLocation != null) {
                listener.onReceiveLocation(true, fqlLocation);
            } else {
                listener.onReceiveLocation(false, null);
            }
            this.listener = null; //因为是一次性的
        }
    }

    public void cancel() {
        if (context == null) {
            listener = null;
        } else {
            // Detaching stops future callbacks; stop removes the GPS request.
            if (locator != null) {
                locator.setListener(null);
                locator.stop();
                locator = null;
            }
            //只要是调用了取消，检查是否注册了完成监听器
            FqlLbsService.removeListener(listener);
            //释放资源,防止用户重复发起同一请求而不重新置invokeKey
            FqlLbsService.releaseInvokeKey(buildInvokeKey());
            listener = null;
        }
    }
}
