/*
 * Collects a key name and a numeric PIN and passes them to the digital-key framework to create a
 * digital key. The framework's result or error is only logged, with no feedback on screen.
 * InputFieldHelper manages the two fields, and this class supplies its callback through isActive
 * and getContext.
 */
package com.meizu.mznfcpay.carkey.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.velnevio.digitalkey.DigitalKeyCallback;
import com.velnevio.digitalkey.DigitalKeyFramework;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import helper.InputFieldHelper;
import log.Logger2;

@Deprecated
public class CarKey3cActivity extends AbsMeizuPayActivity implements InputFieldHelper.InputFieldCallback {

    public InputFieldHelper inputHelper;
    public EditText pinInput;
    public EditText nameInput;
    public BottomButtonBar buttonBar;

    @Override
    public String getPageName() {
        return "CarKey3cActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_car_key_3c);
        this.inputHelper = new InputFieldHelper(this);

        this.setTitle("3C车钥匙");
        this.buttonBar = findViewById(R.id.button_bar);
        this.nameInput = findViewById(R.id.input_field_name);
        this.pinInput = findViewById(R.id.input_field_pin);

        // The PIN field accepts digits only.
        this.pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        inputHelper.bindInput(this.pinInput, false);
        inputHelper.bindInput(this.nameInput, false);

        buttonBar.setListener(new BottomButtonBar.ButtonClickAdapter() {
            @Override
            public void onMainClick() {
                // The name is validated before the PIN, so with both empty only the name toast
                // shows. Key creation starts only when both are non-empty.
                String name = getNameInput(CarKey3cActivity.this).getText().toString();
                String pin = getPinInput(CarKey3cActivity.this).getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show("名字不能为空");
                } else if (TextUtils.isEmpty(pin)) {
                    ToastUtils.show("密码不能为空");
                } else {
                    createKeyFrom(CarKey3cActivity.this, name, pin);
                }
            }
        });
        buttonBar.setEnabled(true);

        pinInput.requestFocus();
        // Both fields are bound before activate is called, and the PIN field takes focus first.
        inputHelper.activate();

        // The name field is prefilled; the PIN must be typed by the user before confirming.
        nameInput.setText("CCC_TEST");
        pinInput.setText("");
    }

    /**
     * Static bridge used by the anonymous button listener.
     */
    public static void createKeyFrom(CarKey3cActivity carKey3cActivity, String name, String pin) {
        carKey3cActivity.createDigitalKey(name, pin);
    }

    @Override
    public boolean isActive() {
        // Reports the activity as active until it starts finishing or is destroyed.
        return !this.isFinishing() && !this.isDestroyed();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public final void createDigitalKey(String name, String pin) {
        // The framework takes the PIN before the name, the reverse of this method's parameter
        // order. Both callbacks only log; neither updates the screen nor finishes the activity.
        new DigitalKeyFramework().createDigitalKey(pin, name, new DigitalKeyCallback() {

            @Override
            public void onError(Throwable throwable) {
                Logger2.error("CarKey3cActivity", "onError DigitalKeyFramework: " + throwable.getMessage());
            }

            @Override
            public void onResult(Object object) {
                Logger2.info("CarKey3cActivity", "onResult DigitalKeyFramework: " + object.toString());
            }
        });
    }

    /**
     * Static accessors let the listener read the inputs at click time, so the current text is
     * used.
     */
    public static EditText getNameInput(CarKey3cActivity activity) {
        return activity.nameInput;
    }

    public static EditText getPinInput(CarKey3cActivity activity) {
        return activity.pinInput;
    }
}
