/*
 * Shows the Alibus account that was just added as a card, with a finish button and an up arrow
 * that both close the page. The account arrives as a parcelable extra under "pay_account_info",
 * written by createIntent and read back by readPayAccountInfo, so both must use the same key.
 * AddAlibusAccountActivity opens this page for a result with code 17 and finishes itself when the
 * page closes.
 */
package com.meizu.mznfcpay.alipaycode.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.meizu.common.util.WindowUtils;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.model.AlibusCardItem;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.widget.CardWithStatusView;
import flyme.support.v7.app.ActionBar;

public class AddAlibusAccountFinishActivity extends AbsMeizuPayActivity implements View.OnClickListener {

    @Override
    public String getPageName() {
        return "page_alibus_apply_finish";
    }

    private PayAccountInfo payAccountInfo;
    private CardWithStatusView cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if(window != null) {
            WindowUtils.applyColor(window, Color.WHITE);
            WindowUtils.applyStyle(window, true, true);
        }

        setContentView(R.layout.activity_add_alibus_account_finish);
        readPayAccountInfo();
        if(payAccountInfo == null) {
            Logger.e("no pay account info!");
            finish();
        }
        bindCardView();
        setupActionBar();
    }

    private void readPayAccountInfo() {
        payAccountInfo = getIntent().getParcelableExtra("pay_account_info");
    }

    private void bindCardView() {
        cardView = (CardWithStatusView) findViewById(R.id.card_with_status_view);
        // The card view is bound with the account read from the intent extra.
        cardView.bindData(new AlibusCardItem(payAccountInfo));

        Button btn = (Button) findViewById(R.id.main_button);
        btn.setText(R.string.button_finished);
        btn.setOnClickListener(this);
    }

    /**
     * Only the up arrow is enabled. Unlike the Alipay finish page, no title is set here.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch(viewId) {
            case R.id.main_button: {
                finish();
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in setupActionBar. Every other item goes to the base
        // class.
        boolean result = false;

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Used by AddAlibusAccountActivity.openFinishPage. The extra key must match
     * readPayAccountInfo.
     */
    public static Intent createIntent(Context context, PayAccountInfo payAccountInfo) {
        Intent intent = new Intent(context, AddAlibusAccountFinishActivity.class);
        intent.putExtra("pay_account_info", payAccountInfo);
        return intent;
    }

}
