/*
 * Glide target that receives the car bitmap requested by
 * CarKeyCtrlBaseWidgetProvider.loadBitmapInto and writes it into the widget's RemoteViews. It
 * shares the provider's timed wait and its one-element timeout flag. The bitmap's arrival releases
 * the wait, and if the wait had already given up, a widget update is requested so the late image
 * still appears.
 */
package com.meizu.mznfcpay.carkey.aicywidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;
import com.meizu.mznfcpay.common.util.ThreadUtils;

import log.Logger2;

public class WidgetBitmapTarget extends AppWidgetTarget {
    public final boolean[] timedOut;
    public final TimedAsyncWait<Boolean> timedWait;
    public final int imageViewId;
    public final RemoteViews imageViews;
    public final CarKeyCtrlBaseWidgetProvider provider;

    public WidgetBitmapTarget(CarKeyCtrlBaseWidgetProvider provider, Context context, int viewId, RemoteViews remoteViews, int[] appWidgetId, RemoteViews imageViews, int imageViewId, TimedAsyncWait<Boolean> blockGlide, boolean... timedOut) {
        super(context, viewId, remoteViews, appWidgetId);
        this.provider = provider;
        this.imageViews = imageViews;
        this.imageViewId = imageViewId;
        this.timedWait = blockGlide;
        this.timedOut = timedOut;
    }

    /**
     * Overrides without calling the superclass, so the bitmap appears only through views the
     * provider pushes itself or through the requested update.
     */
    @Override
    public void onResourceReady(Bitmap bmp, Transition<? super Bitmap> transition) {
        this.imageViews.setImageViewBitmap(imageViewId, bmp);
        this.timedWait.notifyResult(true);
        ThreadUtils.setPriority(5);
        if (timedOut[0]) {
            Logger2.info("CarKeyCtrlBaseWidgetProvider", "blockGlide timeout, reSend update");
            CarKeyStateUtils.sendWidgetUpdate();
        }
    }
}
