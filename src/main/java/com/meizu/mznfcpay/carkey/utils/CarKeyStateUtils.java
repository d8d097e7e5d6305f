/*
 * Holds process-wide car-key control state in volatile statics: the cached current key and control
 * bean, plus two flags for a running command. The key screens and widgets read and set this state.
 * Every change notice funnels into refresh(), which asks CarKeyStatusRefresher to refresh and then
 * broadcasts a redraw to each widget provider. Commands set the loading flag before sending, and
 * finishCommand clears it and redraws. The current key is resolved lazily, with a fallback chain
 * when nothing is cached.
 */
package com.meizu.mznfcpay.carkey.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.CarKeyResultModel;
import com.meizu.mznfcpay.common.ResultCallback;

import java.util.ArrayList;
import java.util.function.Consumer;

import log.Logger2;

/**
 * The car control state that the home-screen widgets, the control-center tile and the key
 * screens share: the key in front (the selected car), whether a command is running, and the
 * notices that make each of them redraw (a widget data-change broadcast, the card provider's
 * change notice).
 */
public class CarKeyStateUtils {
    private static final String TAG = "CarKeyStateUtils";
    /** The widgets redraw on this action (CarKeyCtrlBaseWidgetProvider). */
    public static final String ACTION_DATA_CHANGE_UPDATE = "com.meizu.mznfcpay.carkey.aicywidget.ACTION_DATA_CHANGE_UPDATE";
    /**
     * Each class here gets its own explicit broadcast, so a new widget size only redraws if its
     * provider class name is added to this array.
     */
    private static final String[] WIDGET_PROVIDERS = {
            "com.meizu.mznfcpay.carkey.aicywidget.CarKeyCtrl4x2WidgetProvider",
            "com.meizu.mznfcpay.carkey.aicywidget.CarKeyCtrl4x4WidgetProvider",
    };

    /**
     * The flags and cached objects are volatile, and methods read each one once into a local, so a
     * null check and the later use see the same value.
     */
    private static volatile boolean sLoading;
    private static volatile boolean sStatusRefreshed;
    private static volatile CarKeyItem sCurrentKeyItem;
    private static volatile CarKeyCtrlBean sCurrentBean;

    // ------------------------------------------------------------------ running command

    public static boolean isLoading() {
        return sLoading;
    }

    public static void setLoading(boolean loading) {
        sLoading = loading;
    }

    /** A widget shows its spinner while a command runs and the car's status is not read back yet. */
    public static boolean isWidgetLoading() {
        // Example: a command starts (loading true, refreshed false), so the spinner shows. Once
        // setStatusRefreshed(true) is called, the spinner hides even while sLoading is still true.
        return sLoading && !sStatusRefreshed;
    }

    public static void setStatusRefreshed(boolean refreshed) {
        sStatusRefreshed = refreshed;
    }

    /** A command ended: nothing runs any more, and the widgets show the result. */
    public static void finishCommand() {
        sLoading = false;
        sStatusRefreshed = true;
        sendWidgetUpdate();
    }

    /**
     * Sends a car command (a button id) for the key: over the key's RKE session; the consumer gets
     * the outcome as the car key service's result model.
     */
    public static void sendVehicleCommand(CarKeyItem item, int operId, Consumer<CarKeyResultModel> consumer) {
        // The callbacks below never touch sLoading, so it stays true until finishCommand or
        // setLoading(false) is called.
        setLoading(true);
        CCCCarKeyHelper.sendCarCommand(getCarKeyBean(item), operId, false, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // A success carries an empty message, with the button id attached so the consumer
                // knows which command finished. A failure carries only the service's message and
                // no button id.
                CarKeyResultModel model = CarKeyResultModel.newSuccessInstance("");
                model.setDetailAction(operId);
                consumer.accept(model);
            }

            @Override
            public void onFailure(String message) {
                consumer.accept(CarKeyResultModel.newFailedInstance(message));
            }
        });
    }

    // ------------------------------------------------------------------ the key in front

    public static CarKeyItem getCurrentKeyItem() {
        // Lookup order: the cached key, then the stored key flagged as selected, then the key of
        // the first active bean. The result is null only when no key qualifies.
        CarKeyItem item = sCurrentKeyItem;
        if (item != null) return item;
        for (CarKeyItem key : CarKeyUtils.getCarKeyItems()) {
            if (key.isCurrSelectCarKey()) return key;
        }
        ArrayList<CarKeyCtrlBean> beans = getBeanList();
        return beans.isEmpty() ? null : beans.get(0).getCarKeyItem();
    }

    public static void setCurrentKeyItem(CarKeyItem item) {
        sCurrentKeyItem = item;
        CarKeyCtrlBean bean = sCurrentBean;
        // The cached bean survives only if it belongs to the same virtual card ref id. Example: a
        // bean for ref "A" with a new key of ref "B" is dropped, so getCurrentBean rebuilds it
        // from "B". A null key always drops it.
        if (bean != null && (item == null || bean.getCarKeyItem() == null
                || !TextUtils.equals(bean.getCarKeyItem().getVirtualCardRefId(), item.getVirtualCardRefId()))) {
            sCurrentBean = null;
        }
    }

    public static CarKeyCtrlBean getCurrentBean() {
        CarKeyCtrlBean bean = sCurrentBean;
        // Without a cached bean, a fresh one is built on each call and not stored. With no key at
        // all, the default bean is returned.
        return bean != null ? bean : getCarKeyBean(getCurrentKeyItem());
    }

    public static void setCurrentCtrlBean(CarKeyCtrlBean bean) {
        sCurrentBean = bean;
        // A null bean leaves the cached key unchanged, so clearing the bean does not clear the
        // key.
        if (bean != null) sCurrentKeyItem = bean.getCarKeyItem();
    }

    /** The control bean (buttons, authorisation) of a key; the empty bean when there is no key. */
    public static CarKeyCtrlBean getCarKeyBean(CarKeyItem item) {
        return item == null ? CarKeyCtrlBean.createDefault() : CarKeyCtrlBean.createByCarKeyItem(item);
    }

    /** One control bean per opened car key, the selected one marked. */
    public static ArrayList<CarKeyCtrlBean> getBeanList() {
        ArrayList<CarKeyCtrlBean> beans = new ArrayList<>();
        CarKeyItem current = sCurrentKeyItem;
        for (CarKeyItem item : CarKeyUtils.getCarKeyItems()) {
            // A key is listed if either of its two active flags is set; all other keys are
            // skipped.
            if (!item.isActive() && !item.is3cCardActive()) continue;
            CarKeyCtrlBean bean = CarKeyCtrlBean.createByCarKeyItem(item);
            // The in-memory current key takes precedence over the stored flag. With a current key
            // of ref "A", only the "A" bean is selected, even if another key is flagged as
            // selected in storage.
            bean.setSelected(current != null ? TextUtils.equals(current.getVirtualCardRefId(), item.getVirtualCardRefId())
                    : item.isCurrSelectCarKey());
            beans.add(bean);
        }
        return beans;
    }

    /** Stores the key with the selected flag it carries; the key so flagged becomes the current one. */
    public static void saveCarKeyItem(CarKeyItem item) {
        if (item == null) return;
        // The key is stored before it may become current, and the widgets are told only after both
        // steps.
        CarKeyUtils.updateCarKeyItem(item);
        if (item.isCurrSelectCarKey()) setCurrentKeyItem(item);
        sendWidgetUpdate();
    }

    /** The owner's key (not a key a friend shared). */
    public static boolean isOwnKey(CarKeyItem item) {
        return item != null && item.isOwnerKey();
    }

    /** A button that is running keeps its place; the others are enabled by the key's state. */
    public static void checkButtonState(CarKeyCtrlBean bean) {
        if (bean == null || bean.getOperations() == null) return;
        // With no command running this returns at once. Otherwise it only writes debug lines and
        // leaves the bean unchanged.
        if (!sLoading) return;
        for (CarOperateType.OperateBean op : bean.getOperations()) {
            Logger2.debug(TAG, "running, button " + op.getId());
        }
    }

    // ------------------------------------------------------------------ redraw notices

    /** Tells the widgets to redraw. */
    public static void sendWidgetUpdate() {
        // The application context lets this be called without an Activity. Setting the component
        // makes each broadcast reach just that one provider.
        Context context = MeizuPayApp.getAppContext();
        for (String provider : WIDGET_PROVIDERS) {
            Intent intent = new Intent(ACTION_DATA_CHANGE_UPDATE);
            intent.setComponent(new ComponentName(context.getPackageName(), provider));
            context.sendBroadcast(intent);
        }
    }

    /** The keys changed: the screens reload (card provider) and the widgets redraw. */
    public static void refresh() {
        // The refresher runs first, then the widget broadcast, so both consumers hear of every
        // change.
        CarKeyStatusRefresher.refresh();
        sendWidgetUpdate();
    }

    public static void refreshAll() {
        refresh();
    }

    public static void refreshItem(CarKeyItem item) {
        CarKeyItem current = sCurrentKeyItem;
        // Only a newer copy of the same key replaces the cache. A different key never becomes
        // current here.
        if (item != null && current != null && TextUtils.equals(current.getVirtualCardRefId(), item.getVirtualCardRefId())) {
            sCurrentKeyItem = item;
        }
        refresh();
    }

    public static void refreshRemoved(CarKeyItem item) {
        onCarKeyDeleted(item);
    }

    public static void notifyStateChanged() {
        refresh();
    }

    public static void notifyCarKeyChanged() {
        refresh();
    }

    /**
     * A connection change only redraws the widgets and does not call the refresher.
     */
    public static void notifyBleConnectionChanged() {
        sendWidgetUpdate();
    }

    /** A deleted key is no longer the key in front. */
    public static void onCarKeyDeleted(CarKeyItem item) {
        CarKeyItem current = sCurrentKeyItem;
        // Both cached key and bean are cleared, so the next getCurrentKeyItem falls back to the
        // stored flag or the first active key.
        if (item != null && current != null && TextUtils.equals(current.getVirtualCardRefId(), item.getVirtualCardRefId())) {
            sCurrentKeyItem = null;
            sCurrentBean = null;
        }
        refresh();
    }

    // ------------------------------------------------------------------ toasts

    public static void showToast(Context context, String text) {
        // Empty or null text shows nothing.
        if (TextUtils.isEmpty(text)) return;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToast(Context context, String text) {
        // Empty text is replaced by the generic control-failure string, so a failure always shows
        // a toast.
        showToast(context, TextUtils.isEmpty(text) ? context.getString(com.meizu.mznfcpay.R.string.carkey_control_failure) : text);
    }

    /** The result of a command: the button's name and what the car reported. */
    public static void showCtrlResultToast(Context context, int operId, String cmdStatus) {
        CarOperateType.OperateBean bean = CarOperateType.OperateBean.createById(operId);
        // The toast shows the button name plus a space and the status, for example "name status".
        // An empty status shows the name alone.
        showToast(context, bean.getName() + (TextUtils.isEmpty(cmdStatus) ? "" : " " + cmdStatus));
    }
}
