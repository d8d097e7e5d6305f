package com.meizu.mznfcpay.carkey.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.CarOperateType.OperateBean;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;

/**
 * The air-conditioner part of the car-operation panel: the cabin temperature from the stored
 * vehicle status and one button that starts (operation 900) or stops (operation 901) the air
 * conditioner. While a start or stop is under way the view is busy and takes no new tap. Without
 * a connection to the car the button is off; with no car it shows the empty state.
 */
public class AirConditionerView extends LinearLayout {
    public static final int OP_START = 900;
    public static final int OP_STOP = 901;

    private final TextView temperatureText;
    private final Button actionButton;
    private CarOperationPanelView.OperateListener listener;
    private boolean busy;
    private boolean running;
    private boolean connected;

    public AirConditionerView(Context context) {
        this(context, null);
    }

    public AirConditionerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirConditionerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        temperatureText = new TextView(context);
        actionButton = new Button(context);
        addView(temperatureText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(actionButton);
        actionButton.setOnClickListener(v -> onActionClicked());
        refreshLayout();
    }

    public void setOnOperateListener(CarOperationPanelView.OperateListener listener) {
        this.listener = listener;
    }

    public boolean isBusy() {
        return busy;
    }

    private void onActionClicked() {
        // Taps while busy, without a connection or with no listener are dropped. The last known
        // running state decides between stop and start.
        if (busy || !connected || listener == null) return;
        listener.onOperate(OperateBean.createById(running ? OP_STOP : OP_START));
    }

    /** The car's state: connected or not, and the key whose stored status gives the temperature. */
    public void updateStatus(boolean connected, CarKeyItem carKeyItem) {
        this.connected = connected;
        // A new status ends any pending start or stop, so the button works again whenever the car
        // is connected.
        busy = false;
        String temperature = null;
        if (carKeyItem != null && carKeyItem.getVehicleStatus() != null) {
            // Gson can return null here, hence the check; a missing or empty temperature shows
            // "--".
            UspVehicleStatus status = new Gson().fromJson(carKeyItem.getVehicleStatus(), UspVehicleStatus.class);
            temperature = status != null ? status.getInteriorTemp() : null;
        }
        temperatureText.setText(temperature == null || temperature.isEmpty() ? "--"
                : getContext().getString(R.string.air_conditioner_temperature, temperature));
        // Any status update makes the view visible again, whatever hid it before.
        setVisibility(VISIBLE);
        refreshLayout();
    }

    public void onStartOperate() {
        busy = true;
        // Running flips before the car confirms, so the button already reads stop. It stays
        // disabled until updateStatus or showEmpty clears busy.
        running = true;
        refreshLayout();
    }

    public void onStopOperate() {
        busy = true;
        running = false;
        refreshLayout();
    }

    public void showEmpty() {
        // Running is kept as it was; only the temperature and the button state change.
        connected = false;
        busy = false;
        temperatureText.setText("--");
        refreshLayout();
    }

    /** Redraws the button for the current state. */
    public void refreshLayout() {
        actionButton.setText(running ? R.string.air_conditioner_stop : R.string.air_conditioner_start);
        actionButton.setEnabled(connected && !busy);
        actionButton.setVisibility(View.VISIBLE);
    }
}
