/*
 * Activity that shows a single-choice dialog of the car keys passed in from the widget, with the
 * item flagged as current preselected. Choosing a car sets and saves the selected flag on every
 * item. It then broadcasts the chosen bean to the app's own package, dismisses the dialog and
 * finishes. Cancelling or dismissing also finishes the activity. The dialog is created once and
 * shown again when a later intent arrives while it still exists.
 */
package com.meizu.mznfcpay.carkey.aicywidget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;

import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.ui.activity.NoDisplayActivity;
import com.elterix.net.R;

import flyme.support.v7.app.AlertDialog;

import cardlist.DialogManager;

import java.util.ArrayList;

import log.Logger2;

public class CarSelectDialogWidgetActivity extends NoDisplayActivity {
    public String[] carNames;
    /**
     * Preselected dialog row; it stays 0 unless an item reports isCurrSelectCarKey, and the last
     * such item wins.
     */
    public int selectedIndex = 0;
    public ArrayList<CarKeyCtrlBean> carKeyCtrlBeans;
    public ArrayList<CarKeyItem> carKeyItems;


    @Override
    public String getPageName() {
        return "CarSelectDialogWidgetActivity";
    }

    @Override
    public void handleIntent(Intent intent) {
        Logger2.info("CarSelectDialogWidgetActivity", "  handleIntent  ");
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        carKeyCtrlBeans = intent.getParcelableArrayListExtra("car_key_ctrl_bean_lists");
        carKeyItems = toCarKeyItems(carKeyCtrlBeans);
        bindCarNames(carKeyItems);
        // Built only once per activity. A repeat intent with the dialog hidden shows the existing
        // one again, which keeps the names and widget id from the intent that created it.
        if (mDialog == null) {
            AlertDialog.Builder alertDialog = new AlertDialog
                    .Builder(this)
                    .setTitle(getString(com.meizu.mznfcpay.R.string.carkey_widget_select_car))
                    .setSingleChoiceItems(carNames, selectedIndex, (dialog, which) ->
                            onCarSelected(appWidgetId, dialog, which))
                    .setNegativeButton(R.string.mc_cancel, (dialog, which) ->
                            onCancelClicked(dialog, which));
            mDialog = alertDialog.show();
            mDialog.setOnDismissListener(dialogInterface -> onDialogDismissed(dialogInterface));
        } else if (!mDialog.isShowing()) {
            mDialog.show();
        }
        DialogManager.getInstance().track(this, mDialog);
    }

    /**
     * Dismisses and forgets the dialog so a later handleIntent builds a new one, then finishes the
     * activity.
     */
    public final void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        finish();
    }

    public final ArrayList<CarKeyItem> toCarKeyItems(ArrayList<CarKeyCtrlBean> carKeyCtrlBeans) {
        ArrayList<CarKeyItem> items = new ArrayList<>();
        for (CarKeyCtrlBean item : carKeyCtrlBeans) {
            items.add(item.getCarKeyItem());
        }
        return items;
    }

    /**
     * Returns null for a null list or an index past its end; the provider then receives a null
     * selection.
     */
    public final CarKeyCtrlBean getCarKeyBean(int selectedIndex) {
        if (carKeyCtrlBeans != null && selectedIndex < carKeyCtrlBeans.size()) {
            return carKeyCtrlBeans.get(selectedIndex);
        }
        return null;
    }

    /**
     * Saves the new selection flags, then broadcasts ACTION_SELECT_CAR_DIALOG with the widget id
     * and the chosen bean and closes the dialog.
     */
    public final void onCarSelected(int appWidgetId, DialogInterface dialogInterface, int index) {
        updateSelectedCar(carKeyItems, index);
        Intent intent = new Intent();
        intent.setAction("com.meizu.mznfcpay.carkey.aicywidget.ACTION_SELECT_CAR_DIALOG");
        intent.setPackage("com.meizu.mznfcpay");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("selected_car_key_ctrl_bean", getCarKeyBean(index));
        sendBroadcast(intent);
        dismissDialog();
    }

    public final void onCancelClicked(DialogInterface dialogInterface, int index) {
        dismissDialog();
    }

    public final void onDialogDismissed(DialogInterface dialogInterface) {
        ActivityUtil.finishActivity(this);
    }

    /**
     * With a null or empty list carNames stays unset. Example: three items with the second flagged
     * current give three names and selectedIndex 1.
     */
    public final void bindCarNames(ArrayList<CarKeyItem> carKeyItems) {
        if (CollectionUtils.isEmpty(carKeyItems)) {
            return;
        }
        carNames = new String[carKeyItems.size()];
        for (int i = 0; i < carKeyItems.size(); i++) {
            CarKeyItem item = carKeyItems.get(i);
            carNames[i] = item.getCardName();
            if (item.isCurrSelectCarKey()) {
                selectedIndex = i;
            }
        }
    }

    /**
     * Marks only the item at index as current and saves every item, so exactly one flag is set
     * when index is in range and none otherwise.
     */
    public final void updateSelectedCar(ArrayList<CarKeyItem> carKeyItems, int index) {
        if (CollectionUtils.isEmpty(carKeyItems)) {
            return;
        }
        for (int i = 0; i < carKeyItems.size(); i++) {
            CarKeyItem item = carKeyItems.get(i);
            item.setCurrSelectCarKey(i == index);
            CarKeyStateUtils.saveCarKeyItem(item);
        }
    }
}
