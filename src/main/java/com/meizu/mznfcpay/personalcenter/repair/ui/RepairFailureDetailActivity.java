/*
 * Screen that shows a repair result view above a bottom button bar, binding both after the layout
 * is set and attaching a click listener to the bar. Its launch intent, built by newIntent, carries
 * a card and a repair type under the same keys RepairActivity reads.
 */
package com.meizu.mznfcpay.personalcenter.repair.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bun.miitmdid.R;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.personalcenter.repair.ui.view.RepairResultView;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

public class RepairFailureDetailActivity extends AbsMeizuPayActivity {


    public BottomButtonBar buttonBar;
    public RepairResultView resultView;

    public BottomButtonBar.ButtonClickListener buttonListener = new BottomButtonBar.ButtonClickAdapter() {
        @Override
        public void onPositiveClick() {

        }

        @Override
        public void onNegativeClick() {

        }
    };

    /**
     * Must run after setContentView, since both lookups need the inflated layout.
     */
    private void bindViews() {
        resultView = (RepairResultView) findViewById(R.id.resultView);
        buttonBar = (BottomButtonBar) findViewById(R.id.button_bar);
        buttonBar.setListener(buttonListener);
    }

    public static Intent newIntent(Context context, int type, BaseCardItem card) {
        return new Intent(context, RepairFailureDetailActivity.class)
                .putExtra("card_item", card)
                .putExtra("repair_type", type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failure_detail);
        bindViews();
    }

    @Override
    public String getPageName() {
        return "RepairFailureDetailActivity";
    }

    public boolean hasBottomBar() {
        return true;
    }
}
