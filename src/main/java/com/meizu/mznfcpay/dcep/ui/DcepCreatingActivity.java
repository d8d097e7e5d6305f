/*
 * Shows a progress screen that hosts CreatingFragment while a card is being opened, then waits on
 * the event bus for a DcepOpenEvent. An event that carries a card hands its result code back to
 * the caller, opens that card's detail screen and closes this one. The subscription is registered
 * in onCreate and removed in onDestroy, so events are only handled while the activity exists.
 */
package com.meizu.mznfcpay.dcep.ui;

import android.os.Bundle;

import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.dcep.eventbus.DcepOpenEvent;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.elterix.net.R;

import org.greenrobot.eventbus.ThreadMode;

import log.Logger2;

import eventbus.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;

import com.meizu.mznfcpay.carkey.ui.nfcCarKey.CreatingFragment;

public class DcepCreatingActivity extends AbsMeizuPayActivity {

    public int cardType;

    @Override
    public String getLogTag() {
        return "CarKeyCreatingActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meizu.mznfcpay.R.layout.activity_nfc_car_key_open);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Reads the "type" extra; if it is absent, cardType keeps its current value, which is 0
        // for a new field.
        cardType = getIntent().getIntExtra("type", cardType);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new CreatingFragment(), "CarKeyCreatingFragment")
                .commit();
        EventBusHelper.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenCardFinish(DcepOpenEvent event) {
        Logger2.debug("CarKeyCreatingActivity", "onOpenCardFinish: " + event);
        // Events without a card are ignored, and the progress screen stays open.
        if (event.card != null) {
            setResult(event.resultCode);
            startActivity(BaseCardDetailActivity.buildDetailIntent(this, event.card));
            finish();
        }
    }

}
