/*
 * Reads the bus card from the intent and closes at once without one; otherwise a tap on confirm
 * starts the shift-out for that card. Progress comes back as ShiftOutEvent on the EventBus,
 * delivered on the main thread. Each event drives the state text, the confirm button and the
 * screen's result. The activity registers for events at the end of onCreate and unregisters in
 * onDestroy.
 */
package com.meizu.mznfcpay.buscard.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.action.ShiftOutBusCardAction;
import com.meizu.mznfcpay.buscard.event.ShiftOutEvent;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Asks the user to confirm moving one bus card off this phone. On confirm the shift-out runs; when
 * it succeeds the screen returns RESULT_OK with the card's "instance_id", when it fails the user
 * may try again.
 */
public class BusShiftOutConfirmActivity extends AbsMeizuPayActivity {
    private static final String EXTRA_CARD = "bus_card_item";

    private BusCardItem cardItem;
    private Button confirmButton;
    private TextView stateText;

    public static Intent newIntent(Context context, BusCardItem item) {
        return new Intent(context, BusShiftOutConfirmActivity.class).putExtra(EXTRA_CARD, item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_shift_out_confirm);
        cardItem = getIntent().getParcelableExtra(EXTRA_CARD);
        if (cardItem == null) {
            // With no card there is nothing to move, so the screen finishes before any view or
            // event wiring.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.shift_out_card_name)).setText(cardItem.getCardName());
        stateText = findViewById(R.id.shift_out_state);
        confirmButton = findViewById(R.id.shift_out_confirm);
        confirmButton.setOnClickListener(v -> {
            // Disabled so that one tap starts only one shift-out; only a failure event enables the
            // button again.
            confirmButton.setEnabled(false);
            ShiftOutBusCardAction.startShiftOut(cardItem);
        });
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShiftOutEvent event) {
        if (event.status == ShiftOutEvent.STATUS_SHIFTING_OUT) {
            stateText.setText(R.string.bus_shift_out_running);
        } else if (event.status == ShiftOutEvent.STATUS_SHIFT_OUT_SUCCESS) {
            // The result carries the card's aid under "instance_id", so the caller can tell which
            // card left.
            setResult(RESULT_OK, new Intent().putExtra("instance_id", cardItem.getCardAid()));
            finish();
        } else {
            stateText.setText(R.string.bus_shift_out_failed);
            confirmButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "page_bus_shift_out_confirm";
    }
}
