package com.meizu.mznfcpay.cardlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.buscard.ui.activity.BusShiftOutConfirmActivity;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.ActivityUtils;

import java.util.ArrayList;

import log.Logger2;

/**
 * Lists only the bus cards that can be shifted out and reports every successfully shifted instance
 * id back to the caller.
 */
public class ShiftableBusCardListActivity extends ManageCardsActivity {

    /**
     * Collects every shift-out that succeeds in this session, so the result sent back holds all of
     * them, not just the last one.
     */
    public final ArrayList<String> shiftedInstanceIds = new ArrayList<>();
    public final ArrayList<String> filterAids = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_manage_shift_out_cards);
        loadFilterAids();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not replace getIntent(), so this reloads the original intent's extras,
        // and they are appended again, which can leave duplicates.
        loadFilterAids();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves this screen with an empty options menu.
        return true;
    }

    public final void loadFilterAids() {
        final ArrayList<String> aidsFilter = getIntent().getStringArrayListExtra("FILTER_CARD_AIDS");
        if (aidsFilter == null || aidsFilter.isEmpty()) return;
        filterAids.addAll(aidsFilter);
    }

    @Override
    public ArrayList<BaseCardItem> filterCards(ArrayList<BaseCardItem> cardItems) {
        ArrayList<BaseCardItem> result = new ArrayList<>();
        if (cardItems == null) return result;
        for (BaseCardItem item : cardItems) {
            if (item instanceof BusCardItem) {
                if (filterAids.contains(item.getCardAid())) {
                    continue;
                }
                if (((BusCardItem) item).isAvailable() && ((BusCardItem) item).isShiftEnable()) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    @Override
    public void onShiftOutCard(BaseCardItem item) {
        if (ActivityUtils.isActionBlocked(this)) {
            return;
        }
        BusCardItem busCardItem = (BusCardItem) item;
        // Request code 95 routes the confirmation result back to onActivityResult.
        startActivityForResult(BusShiftOutConfirmActivity.newIntent(this, busCardItem), 95);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (95 == requestCode) {
            StringBuilder builder = new StringBuilder("SHIFT_OUT_BUS_CARD result: " + resultCode);
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String instanceId = data.getStringExtra("instance_id");
                    // The result list is sent back on every RESULT_OK, even when no instance id is
                    // returned.
                    shiftedInstanceIds.add(instanceId);
                    builder.append(", instance_id: ");
                    builder.append(instanceId);
                }
                setResult(resultCode, new Intent().putStringArrayListExtra("success_list", shiftedInstanceIds));
            }
            Logger2.info(getClass().getSimpleName(), builder.toString());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
