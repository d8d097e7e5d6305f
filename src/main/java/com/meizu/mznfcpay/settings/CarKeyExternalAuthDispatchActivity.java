package com.meizu.mznfcpay.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.util.MapEncoder;

import log.Logger2;

/**
 * After the car maker's account authorised a car key (OEM auth), opens the key's external
 * authorisation screen (CCCExternalAuthManageActivity) for the key given as JSON in "keyData".
 */
public class CarKeyExternalAuthDispatchActivity extends Activity {
    private static final String TAG = "CarKeyExternalAuthDispatch";
    static final String EXTERNAL_AUTH_SCREEN = "com.meizu.mznfcpay.carkey.ui.CCCExternalAuthManageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String keyData = getIntent().getStringExtra("keyData");
        // A missing or empty keyData means there is no key, and the activity just closes.
        CarKeyItem item = TextUtils.isEmpty(keyData) ? null : new Gson().fromJson(keyData, CarKeyItem.class);
        Logger2.info(TAG, "dispatch: " + (item != null ? item.getCarKeyId() : null));
        if (item != null) {
            Intent intent = new Intent().setClassName(this, EXTERNAL_AUTH_SCREEN);
            intent.putExtra("card_item", item);
            MapEncoder.startActivitySafely(this, intent);
        }
        // Finishes whether or not a key was found, so this dispatch screen never stays on the back
        // stack.
        finish();
    }
}
