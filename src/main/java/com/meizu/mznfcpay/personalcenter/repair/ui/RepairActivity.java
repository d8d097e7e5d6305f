/*
 * Repair screen that binds a container view from its layout, reads an optional repair type and
 * card from the launch intent, and attaches a factory-made presenter to the container. The
 * presenter is detached again when the activity is destroyed.
 */
package com.meizu.mznfcpay.personalcenter.repair.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bun.miitmdid.R;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.personalcenter.repair.ui.view.RepairContainer;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import repair.RepairPresenter;
import repair.RepairPresenterFactory;

public class RepairActivity extends AbsMeizuPayActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, RepairActivity.class);
    }

    public int repairType = 7;
    public BaseCardItem card;
    public RepairContainer repairContainer;
    public RepairPresenter repairPresenter;


    private void readExtras() {
        // Keys match those written by RepairFailureDetailActivity.newIntent. A missing type keeps
        // the default of 7, and a missing card leaves card null.
        repairType = getIntent().getIntExtra("repair_type", repairType);
        card = getIntent().getParcelableExtra("card_item");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        repairContainer = (RepairContainer) findViewById(R.id.repairContainer);

        readExtras();

        repairPresenter = new RepairPresenter();
        repairPresenter.attach(RepairPresenterFactory.create(), repairContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onCreate having created the presenter.
        repairPresenter.detach();
    }

    public boolean hasBottomBar() {
        return true;
    }

    @Override
    public String getPageName() {
        return "RepairActivity";
    }
}
