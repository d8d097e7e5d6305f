/*
 * Popup screen that explains who can receive a shared car key. It reads the supported-device text
 * from its launch intent and puts it into a formatted string, falling back to a fixed default
 * device list when the text is null or empty.
 */
package com.meizu.mznfcpay.carkey.ui.cccManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.util.ThemeUtils;
import com.elterix.net.R;

import flyme.support.v7.app.LitePopupActivity;

public class CCCShareExplainActivity extends LitePopupActivity {

    public View titleBar;
    public TextView contentText;

    public String supportDevices;

    /**
     * The text is passed as-is and may be null if the manager's device query has not completed.
     */
    public static Intent createIntent(Context context, String supportDevices) {
        Intent intent = new Intent(context, CCCShareExplainActivity.class);
        intent.putExtra("EXTRA_SUPPORT_DEVICES", supportDevices);
        return intent;
    }

    @Override
    public void setTheme(int resid) {
        // Every theme set on this popup is first mapped through ThemeUtils with the argument 4.
        resid = ThemeUtils.resolveTheme(resid, 4);
        super.setTheme(resid);
    }

    public final void setupContent(String supportDevices) {
        findViewById(R.id.title_bar);
        contentText.setText(getString(com.meizu.mznfcpay.R.string.carkey_who_can_receive_car_key,
                TextUtils.isEmpty(supportDevices) ? "MEIZU 21 Pro, MEIZU 21, MEIZU 20, MEIZU 20 PRO, MEIZU 20 Inf" : supportDevices));

        setTitle(com.meizu.mznfcpay.R.string.title_ccc_receiver_explain);
        // O0().b(0): an obfuscated call on the maker's popup base class, with no served counterpart.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meizu.mznfcpay.R.layout.activity_ccc_share_explain);
        titleBar = findViewById(com.bun.miitmdid.R.id.title);
        contentText = findViewById(com.bun.miitmdid.R.id.content);

        Intent intent = getIntent();
        if (intent != null) {
            supportDevices = intent.getStringExtra("EXTRA_SUPPORT_DEVICES");
        }

        setupContent(supportDevices);
    }
}
