/*
 * Offers two ways to create an entrance card: copying an existing card or making a blank one. A
 * click first lets EntranceCardUtil.showDialogIfNeeded stop it, then clears CopyCardHelper state
 * and starts the matching activity for a result, passing on the new_login flag. A RESULT_OK result
 * is handed to this activity's caller and the activity finishes; result code 2 shows a failure
 * dialog and keeps the screen open.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.ui.blankcard.BlankCardCreateActivity;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CardCopyActivity;
import com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper;
import com.meizu.mznfcpay.entrancecard.ui.widget.EntranceCardRootItemView;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

/**
 * Root activity for card creation.
 */
public class RootActivity extends AbsMeizuPayActivity implements View.OnClickListener {
    /**
     * Read from the launching intent in onCreate and forwarded unchanged to both creation
     * activities.
     */
    private boolean newLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entrance_card_root_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ((EntranceCardRootItemView) findViewById(R.id.item_copy_card))
                .setContent(1, this);
        ((EntranceCardRootItemView) findViewById(R.id.item_new_card))
                .setContent(2, this);
        newLogin = getIntent().getBooleanExtra("new_login", false);
    }

    @Override
    public String getPageName() {
        return "ep_activity_root";
    }

    @Override
    public void onClick(View v) {
        if (EntranceCardUtil.showDialogIfNeeded(this)) {
            return;
        }
        // Cleared before either branch, so each attempt starts without copy state left from an
        // earlier one.
        CopyCardHelper.getInstance().clearState();
        switch (v.getId()) {
            case R.id.item_copy_card:
                openCopyCard();
                break;
            case R.id.item_new_card:
                createBlankCard();
                break;
            default:
                break;
        }
    }

    public void openCopyCard() {
        CardLog.log("EntranceCard-RootUI", new String[]{"click copyOldCard"});
        startActivityForResult(new Intent(this, CardCopyActivity.class).putExtra("new_login", newLogin), 1);
    }

    public void createBlankCard() {
        CardLog.log("EntranceCard-RootUI", new String[]{"click createBlankCard"});
        startActivityForResult(new Intent(this, BlankCardCreateActivity.class).putExtra("new_login", newLogin), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are treated alike; only the result code matters.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        } else if (resultCode == 2) {
            // 返回 2 表明开卡失败
            new AlertDialog.Builder(this)
                    .setMessage("开卡失败")
                    .setPositiveButton(R.string.mc_allow, null)
                    .show();
        }

    }
}
