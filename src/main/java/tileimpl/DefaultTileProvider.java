/*
 * Builds the car control tile and its dialog for a system UI custom tile plugin, with all car key
 * data coming from a CarCtrlPluginPresenter that is started in the constructor and stopped in
 * onDestroy. createTileView and createDialogView each keep their view and call refresh. refresh
 * rebuilds whichever of the two views exists from the presenter's selected key and key list.
 * Tapping a listed key changes the presenter's selection and refreshes again. Tapping a control of
 * the selected key hands that key and operation to the presenter.
 */
package tileimpl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.systemui.plugins.CustomTilePlugin;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.ctrlcenterplugin.presenter.CarCtrlPluginPresenter;
import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;
import com.meizu.mznfcpay.carkey.widget.CarCtrlCenterItemView;

import java.util.ArrayList;

import log.Logger2;
import tile.CustomTileProvider;

/**
 * The car control tile: the tile shows the selected car key's name, the dialog lists the car
 * keys (tapping one selects it). The car key data comes from the app through the presenter
 * (CarCtrlMessengerService); each answer refreshes the views.
 */
public class DefaultTileProvider implements CustomTileProvider {
    private static final String TAG = "DefaultTileProvider";
    private final Context pluginContext;
    private final CarCtrlPluginPresenter presenter;
    private TextView tileView;
    private LinearLayout dialogView;
    private CustomTilePlugin.DialogCallback dialogCallback;
    private CustomTilePlugin.DialogShowCallback dialogShowCallback;

    public DefaultTileProvider(Context sysuiContext, Context pluginContext) {
        this.pluginContext = pluginContext;
        this.presenter = new CarCtrlPluginPresenter(pluginContext, this);
        // The listener only logs connection changes and updates no view.
        presenter.start(new CarCtrlPluginPresenter.PresenterListener() {
            @Override
            public void onDisconnected() {
                Logger2.info(TAG, "onDisconnected");
            }

            @Override
            public void onConnected() {
                Logger2.info(TAG, "onConnected");
            }
        });
    }

    public CarCtrlPluginPresenter getPresenter() {
        return presenter;
    }

    @Override
    public View createTileView(Context context) {
        tileView = new TextView(context);
        refresh();
        return tileView;
    }

    @Override
    public View createDialogView(Context context) {
        dialogView = new LinearLayout(context);
        dialogView.setOrientation(LinearLayout.VERTICAL);
        refresh();
        return dialogView;
    }

    @Override
    public View createSwitchView(Context context) {
        return null;
    }

    @Override
    public void refresh() {
        // With no selected key, the tile falls back to the car key app name instead of a card
        // name.
        CarKeyCtrlBean selected = presenter.getSelectedBean();
        if (tileView != null) {
            tileView.setText(selected != null ? selected.getCardName()
                    : pluginContext.getString(R.string.app_name_car_key));
        }
        if (dialogView != null) {
            // The dialog is emptied and rebuilt on each refresh, so repeated calls never stack
            // rows. For example, three keys and a selected key with two operations always give
            // five children.
            dialogView.removeAllViews();
            ArrayList<CarKeyCtrlBean> beans = presenter.getBeanList();
            if (beans != null) {
                for (CarKeyCtrlBean bean : beans) {
                    TextView item = new TextView(dialogView.getContext());
                    item.setText(bean.getCardName());
                    // The highlight compares by reference, so a row shows as selected only if the
                    // presenter returns the same object from both getSelectedBean and getBeanList.
                    item.setSelected(bean == selected);
                    item.setOnClickListener(v -> {
                        // The selection is set before refreshing, so the rebuilt dialog shows the
                        // new highlight and the new key's controls.
                        presenter.setSelectedBean(bean);
                        refresh();
                    });
                    dialogView.addView(item);
                }
            }
            // the selected key's controls: a tap sends its command to the app
            if (selected != null && selected.getOperations() != null) {
                for (CarOperateType.OperateBean op : selected.getOperations()) {
                    CarCtrlCenterItemView itemView = (CarCtrlCenterItemView) LayoutInflater.from(dialogView.getContext())
                            .inflate(R.layout.carkey_ctrl_center_item, dialogView, false);
                    // A key that is not authorized still gets its controls, drawn dimmed, and they
                    // stay wired to send the command.
                    itemView.bindOperateDimmed(op, !selected.isAuthorized());
                    itemView.setOnClickListener(v -> presenter.sendControlCommand(selected, op));
                    dialogView.addView(itemView);
                }
            }
        }
    }

    @Override
    public void onDisplaySizeChanged() {
        refresh();
    }

    @Override
    public void setDialogCallback(CustomTilePlugin.DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void setDialogShowCallback(CustomTilePlugin.DialogShowCallback dialogShowCallback) {
        this.dialogShowCallback = dialogShowCallback;
    }

    @Override
    public void onDestroy() {
        // The views are dropped after the presenter stops, so any later refresh skips both views
        // through their null checks.
        presenter.stop();
        tileView = null;
        dialogView = null;
        dialogCallback = null;
        dialogShowCallback = null;
    }
}
