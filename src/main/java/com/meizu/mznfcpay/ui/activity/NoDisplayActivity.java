package com.meizu.mznfcpay.ui.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * An invisible screen (no-display theme) that only acts on the intent it is started with: the
 * launching intent and each new one go to {@link #handleIntent(Intent)}.
 */
public abstract class NoDisplayActivity extends AbsMeizuPayActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    /** Acts on the intent the screen was started (or started again) with. */
    public void handleIntent(Intent intent) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }
}
