/*
 * Shows the detail page of a linked Alipay account on the shared card-detail screen, together with
 * its trades. It refreshes the account's user info on open, and logs out and deletes the account
 * on request. parseParams narrows cardItem into card. onCreate then creates the AlipayService
 * client that both the refresh and the logout use, and onActivityResult forwards results to it.
 * Trades come from a cursor loader over the stored account and are drawn by
 * PayAccountTradeAdapter; the full list opens PayAccountTradeListActivity.
 */
package com.meizu.mznfcpay.alipaycode.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.loader.content.Loader;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.AlipayService;
import com.meizu.mznfcpay.alipaycode.config.AlipayConstants2;
import com.meizu.mznfcpay.alipaycode.config.AlipayUpdateTime;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.model.AliCardItem;
import com.meizu.mznfcpay.alipaycode.model.AlipayUserInfoModel;
import com.meizu.mznfcpay.alipaycode.result.Outcome;
import com.meizu.mznfcpay.alipaycode.result.UserInfoResult;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.trade.adapter.BaseTradeAdapter;
import com.meizu.mznfcpay.trade.adapter.PayAccountTradeAdapter;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.util.QuickPayManager;

public class PayAccountDetailActivity extends BaseCardDetailActivity {

    private AliCardItem card;
    private AlipayService alipayClient;

    public static Intent createIntent(Context context, PayAccountInfo accountInfo) {
        // Wraps the stored account in a new AliCardItem so the base helper can hand it to the
        // page.
        return createIntent(context, new AliCardItem(accountInfo), PayAccountDetailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client has to exist before refreshUserInfo, which uses it right away.
        alipayClient = new AlipayService(this, 1);
        refreshUserInfo();
    }

    /**
     * Runs only with a network and a parsed account that has PayAccountInfo, and passes the stored
     * access token to getUserInfo. On success the account is saved and the card rebound only if
     * updateUserInfo reports a change; a failure only writes a log line.
     */
    private void refreshUserInfo() {
        if (MapEncoder.isNetworkAvailable(this)) {
            if (card != null && card.getPayAccountInfo() != null) {
                alipayClient.getUserInfo(new AlipayService.AlipayCallback() {
                    @Override
                    public void onResult(Outcome result) {
                        // Marked before the success check, so a failed refresh also updates the
                        // timestamp.
                        AlipayUpdateTime.markUpdated(PayAccountDetailActivity.this);
                        if (result.isSuccess()) {
                            UserInfoResult userInfoResult = (UserInfoResult) result;

                            AlipayUserInfoModel userInfo = userInfoResult.getUserInfo();
                            if (card.getPayAccountInfo().updateUserInfo(userInfo)) {
                                PayAccountDao dao = new PayAccountDao(PayAccountDetailActivity.this);
                                dao.saveAccount(card.getPayAccountInfo());

                                // bindCardInfo touches views, so it goes through runOnUiThread,
                                // which runs it at once if already on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bindCardInfo();
                                    }
                                });
                            }
                        } else {
                            Logger.d("update alipay info failed:" + result);
                        }
                    }
                }, card.getPayAccountInfo().getAccessToken());
            }
        }
    }

    @Override
    protected boolean parseParams() {
        boolean parseResult = super.parseParams();
        if (parseResult) {
            if (cardItem instanceof AliCardItem) {
                card = (AliCardItem) cardItem;
            } else {
                parseResult = false;
            }
        }
        return parseResult;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the client created in onCreate.
        alipayClient.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (alipayClient != null) {
            alipayClient.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean needsCardObserver() {
        return false;
    }

    @Override
    protected String getCardName() {
        return getString(R.string.mz_alipay_account);
    }

    @Override
    protected String getCardNumber() {
        // The number shown is the card's account string.
        return card.getAccount();
    }

    @Override
    protected String getServiceNumber() {
        return AlipayConstants2.getServicePhone();
    }

    @Override
    protected void onDeleteCard() {
        alipayClient.accountLogout(new AlipayService.AlipayCallback() {
            @Override
            public void onResult(Outcome result) {
                Logger.d("login out alipay result:" + result);
                PayAccountDao dao = new PayAccountDao(PayAccountDetailActivity.this);
                boolean deleteResult = dao.deleteAccount(card.getPayAccountInfo());
                Logger.d("delete pay account:" + deleteResult);
                // If the deleted card is the quick pay card, clear it.
                if (QuickPayManager.isQuickPayCard(card)) {
                    QuickPayManager.clear();
                }
                // 无论是否删除成功都刷新
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        showMessage(R.string.delete_card_result_success);
                        finish();
                    }
                });
                // 统计
                StatsTracker.getInstance().trackAliDeleteCard(deleteResult);
            }
        });
    }

    @Override
    protected Loader<Cursor> createLoader() {
        // Passes true, where the full trade list passes false; the flag's meaning is decided in
        // PayAccountDao.
        return PayAccountDao.createTradeCursorLoader(this, card.getPayAccountInfo(), true);
    }

    @Override
    protected BaseTradeAdapter createTradeAdapter(Cursor cursor) {
        return new PayAccountTradeAdapter(this, cursor);
    }

    @Override
    protected void onTradeDetailClick() {
        // Opens the full trade list for this same card.
        startActivity(PayAccountTradeListActivity.createIntent(this, card));
    }

    @Override
    protected void updateCardState(BaseCardItem baseCardItem) {
        super.updateCardState(baseCardItem);
    }

    @Override
    public String getPageName() {
        return "page_ali_detail";
    }
}
