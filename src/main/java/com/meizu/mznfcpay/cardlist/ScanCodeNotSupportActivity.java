package com.meizu.mznfcpay.cardlist;

import android.os.Bundle;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

/**
 * Static page telling the user that code scanning is not supported.
 */
public class ScanCodeNotSupportActivity extends AbsMeizuPayActivity {

    @Override
    public String getPageName() {
        return "ScanCodeNotSupportActivity";
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scancode_not_support);
    }
}
