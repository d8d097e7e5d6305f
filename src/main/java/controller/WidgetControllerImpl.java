/*
 * Handles the car key widgets' taps and data. A control tap passes its guards, then marks the
 * tapped button as loading and sets the loading flag, the status-refreshed flag and the current
 * bean in CarKeyStateUtils. It redraws the widget through the page controller and then sends the
 * command. Whichever path the command takes, it ends in one callback that clears the current bean
 * and calls finishCommand. Other taps only start activities, each with FLAG_ACTIVITY_NEW_TASK.
 */
package controller;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.aicywidget.CarKeyAppInstallActivity;
import com.meizu.mznfcpay.carkey.aicywidget.CarSelectDialogWidgetActivity;
import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.ui.CarKeyRootActivity;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.homepage.HomeActivity;
import com.meizu.mznfcpay.util.MapEncoder;

import java.util.ArrayList;

import log.Logger2;
import page.PageController;

/**
 * The widgets' controller: keys come from the stored car keys (CarKeyStateUtils), a control
 * button sends its command over the key's RKE session (CCC keys) or the car maker's service, and
 * the widget redraws when the command ends (CarKeyStateUtils.finishCommand).
 */
public class WidgetControllerImpl implements WidgetController {
    private static final String TAG = "WidgetControllerImpl";
    /** A command is running (the button's spinner). */
    private static final int STATUS_LOADING = 1001;
    /**
     * Package of the find app: onFindCarClick checks whether it is installed and, when it is,
     * opens its finder screen directly.
     */
    private static final String FIND_APP = "com.meizu.flyme.find";

    /**
     * Used only to redraw the widget once a command starts; finishCommand drives the redraw when
     * it ends.
     */
    private final PageController page;
    /**
     * Toasts from the command callbacks go through this handler, so they run on the main looper
     * whatever thread reports the result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WidgetControllerImpl(PageController page) {
        this.page = page;
    }

    @Override
    public ArrayList<CarKeyCtrlBean> getCarKeyCtrlBeans() {
        return CarKeyStateUtils.getBeanList();
    }

    @Override
    public CarKeyCtrlBean getSelectedBean(ArrayList<CarKeyCtrlBean> carKeyCtrlBeans) {
        // A null or empty list yields null, and callers must handle that before they read the
        // bean.
        if (carKeyCtrlBeans == null || carKeyCtrlBeans.isEmpty()) {
            return null;
        }
        for (CarKeyCtrlBean bean : carKeyCtrlBeans) {
            if (bean.isSelected()) {
                return bean;
            }
        }
        // When no bean is marked selected, the first one is in front; for example, three
        // unselected beans give index 0.
        return carKeyCtrlBeans.get(0);
    }

    @Override
    public boolean hasCarKeys(ArrayList<CarKeyCtrlBean> carKeyCtrlBeans) {
        return carKeyCtrlBeans != null && !carKeyCtrlBeans.isEmpty();
    }

    @Override
    public boolean shouldShowTip(CarKeyCtrlBean carKeyCtrlBean) {
        CarKeyItem item = carKeyCtrlBean == null ? null : carKeyCtrlBean.getCarKeyItem();
        // A tip shows when there is no key item, when the user is logged out, or when neither the
        // key nor its 3C card is active; a logged-in user whose key is inactive but whose 3C card
        // is active sees the status.
        return item == null || !AccountUtils.isLoggedIn() || (!item.isActive() && !item.is3cCardActive());
    }

    @Override
    public String getTipText(Context context, CarKeyCtrlBean carKeyCtrlBean) {
        // Being logged out takes priority over every other reason, and the bean itself is never
        // consulted here.
        if (!AccountUtils.isLoggedIn()) {
            return context.getString(R.string.carkey_widget_tip_login);
        }
        return context.getString(R.string.carkey_widget_tip_unavailable);
    }

    @Override
    public String getAuthorizationText(Context context, CarKeyCtrlBean carKeyCtrlBean) {
        CarKeyItem item = carKeyCtrlBean == null ? null : carKeyCtrlBean.getCarKeyItem();
        String brand = item == null ? "" : item.getVehicleBrandName();
        // A missing item or brand becomes an empty string, so the formatted text never shows the
        // word null.
        return context.getString(R.string.carkey_widget_authorize_text, brand == null ? "" : brand);
    }

    @Override
    public String getCarImage(CarKeyCtrlBean carKeyCtrlBean) {
        CarKeyItem item = carKeyCtrlBean == null ? null : carKeyCtrlBean.getCarKeyItem();
        return item == null ? "" : item.getMzCardIconUrl();
    }

    @Override
    public void onGridViewClick(Context context, Intent intent, int appWidgetId, CarKeyCtrlBean carKeyCtrlBean) {
        // A missing extra reads as -1, which the operId < 0 guard below rejects.
        int operId = intent.getIntExtra("car_ctrl_type_id", -1);
        Logger2.info(TAG, "onGridViewClick " + operId + " widget " + appWidgetId);
        if (carKeyCtrlBean == null || carKeyCtrlBean.getCarKeyItem() == null || operId < 0) {
            return;
        }
        // isWidgetLoading takes no widget id, so while any command runs, taps on every widget are
        // dropped.
        if (CarKeyStateUtils.isWidgetLoading()) {
            Logger2.info(TAG, "a command is running, tap ignored");
            return;
        }
        // An unauthorized key only gets a toast; nothing is marked loading, so no finishCommand is
        // needed.
        if (!carKeyCtrlBean.isAuthorized()) {
            showToast(context, context.getString(R.string.carkey_widget_not_connected));
            return;
        }
        // the button shows its spinner until the command ends
        if (carKeyCtrlBean.getOperations() != null) {
            // Only the buttons whose id matches operId switch to the spinner status; the others
            // keep their status.
            for (CarOperateType.OperateBean bean : carKeyCtrlBean.getOperations()) {
                if (bean.getId() == operId) {
                    bean.setStatus(STATUS_LOADING);
                }
            }
        }
        // These flags are set before updateWidgetContent so that the redraw already shows the
        // loading state.
        CarKeyStateUtils.setLoading(true);
        CarKeyStateUtils.setStatusRefreshed(false);
        CarKeyStateUtils.setCurrentCtrlBean(carKeyCtrlBean);
        page.updateWidgetContent(context, carKeyCtrlBean);

        // Both outcomes clear the current bean before finishCommand, so the widget stops showing
        // this command; a failure also toasts its message.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger2.info(TAG, "command " + operId + " done");
                CarKeyStateUtils.setCurrentCtrlBean(null);
                CarKeyStateUtils.finishCommand();
            }

            @Override
            public void onFailure(String message) {
                Logger2.info(TAG, "command " + operId + " failed: " + message);
                CarKeyStateUtils.setCurrentCtrlBean(null);
                CarKeyStateUtils.finishCommand();
                showToast(context, message);
            }
        };
        CarKeyItem item = carKeyCtrlBean.getCarKeyItem();
        // CCC keys send over the key's RKE session; other keys go to the car maker's service, and
        // its result is mapped onto the same callback.
        if (item.supports3C()) {
            CCCCarKeyHelper.sendCarCommand(carKeyCtrlBean, operId, true, callback);
        } else {
            CarKeyStateUtils.sendVehicleCommand(item, operId, result -> {
                // A null result counts as a failure with a null message, so no toast shows, but
                // the command still finishes.
                if (result != null && result.isSuccess()) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result == null ? null : result.getResultMsg());
                }
            });
        }
    }

    @Override
    public void onCarSelectClick(Context context, int appWidgetId, int widgetType, ArrayList<CarKeyCtrlBean> carKeyCtrlBeans) {
        // The selection dialog gets the whole bean list, along with the widget type and id, so it
        // can act on the right widget.
        Intent intent = new Intent(context, CarSelectDialogWidgetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("car_key_ctrl_bean_lists", carKeyCtrlBeans);
        intent.putExtra("widget_type", widgetType);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        MapEncoder.startActivitySafely(context, intent);
    }

    @Override
    public void onFindCarClick(Context context, CarKeyCtrlBean carKeyCtrlBean) {
        Intent intent;
        // Without the find app, an install screen opens with the app's name and package instead.
        if (!AppInstalledUtils.isAppInstalled(context, FIND_APP)) {
            intent = new Intent(context, CarKeyAppInstallActivity.class);
            intent.putExtra("install_app_name", context.getString(R.string.carkey_widget_find_app_name));
            intent.putExtra("install_app_pkg", FIND_APP);
            intent.putExtra("install_app_type", 1);
        } else {
            CarKeyItem item = carKeyCtrlBean == null ? null : carKeyCtrlBean.getCarKeyItem();
            intent = new Intent();
            intent.setComponent(new ComponentName(FIND_APP, "com.meizu.flyme.find.ui.PhoneFinderActivity"));
            intent.putExtra("from", context.getPackageName());
            // The vehicle identifier tells the finder which car to locate; it is empty when the
            // bean has no key item.
            intent.putExtra("vin", item == null ? "" : item.getVehicleIdentifier());
        }
        // Widget taps can arrive with a non-activity context, and Android needs this flag to start
        // an activity from one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MapEncoder.startActivitySafely(context, intent);
    }

    @Override
    public void onAddCarClick(Context context) {
        // A logged-out user lands on the home page; a logged-in user opens the car key screens
        // with the source car_widget.
        Intent intent = AccountUtils.isLoggedIn() ? CarKeyRootActivity.buildIntent(context, "car_widget")
                : HomeActivity.createIntent(context);
        // setFlags replaces whatever flags the built intent already had.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MapEncoder.startActivitySafely(context, intent);
    }

    private void showToast(Context context, String message) {
        // A null or empty message, such as a failure without a message, shows nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        mainHandler.post(() -> CarKeyStateUtils.showToast(context, message));
    }
}
