/*
 * Shows the extra authorization abilities of one car key in a vertical list. It takes the key from
 * a parcelable "card_item" extra or, failing that, looks it up from a "vid" string extra. With
 * neither, it shows a toast and finishes.
 */
package com.meizu.mznfcpay.carkey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import log.Logger2;

public class CCCExternalAuthManageActivity extends AbsMeizuPayActivity {


    private static final String TAG = "CCCExternalAuthManageAct";
    public CarKeyItem carKeyItem;
    public RecyclerView authRecycler;

    /**
     * Packs the item under the "card_item" key, which onCreate reads first.
     */
    public static Intent createIntent(Context context, CarKeyItem item) {
        Intent intent = new Intent(context, CCCExternalAuthManageActivity.class);
        intent.putExtra("card_item", item);
        return intent;
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccc_external_auth_manage);

        Intent intent = getIntent();
        if (intent != null) {
            this.carKeyItem = (CarKeyItem) intent.getParcelableExtra("card_item");
            if (this.carKeyItem == null) {
                String vid = intent.getStringExtra("vid");
                Logger2.warn(TAG, "onCreate: vid=" + vid);
                this.carKeyItem = CarKeyUtils.findCarKeyByVid(vid);
            }
        }
        // Returning right after finish keeps the list setup below from using a null item.
        if (this.carKeyItem == null) {
            Logger2.debug(TAG, "onCreate: 未找到车辆信息 finish!!!!");
            ToastUtils.show("未找到车辆信息");
            finish();
            return;
        }
        this.authRecycler = (RecyclerView) findViewById(R.id.external_auth_recycler);
        // The adapter receives the item at construction, and receives the ability list through
        // setData after the layout manager is attached.
        ExternalAuthListAdapter arrayUtils = new ExternalAuthListAdapter(this.carKeyItem);
        this.authRecycler.setAdapter(arrayUtils);
        this.authRecycler.setLayoutManager(new LinearLayoutManager(this));
        arrayUtils.setData(this.carKeyItem.getExtraAuthAbilities());
    }
}
