/*
 * Shows the server's list of transit card apps and lets the user open one. onCreate wires a
 * MzRecyclerView to BusCardListAdapter and queues GetAppListJob. Its answer either shows the empty
 * view or hands the entries, with a count per card type, to the adapter. Clicking an openable
 * entry requests a pay order from GetPayOrderJob and pays it through AliPayHelper when needPay
 * says so. open then stores the card row and the trade and starts BusCardOpenAction; payHelper is
 * kept so onDestroy can release it.
 */
package com.meizu.mznfcpay.buscard.ui.activity;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.action.BusCardOpenAction;
import com.meizu.mznfcpay.buscard.job.GetPayOrderJob;
import com.meizu.mznfcpay.buscard.model.PayOrderInfo;
import com.meizu.mznfcpay.buscard.pay.AliPayHelper;
import com.meizu.mznfcpay.buscard.job.GetAppListJob;
import com.meizu.mznfcpay.buscard.list.BusCardListAdapter;
import com.meizu.mznfcpay.buscard.model.AppEntry;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.db.BaseCardItemStore;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.trade.model.TradeItem;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;

import java.util.List;

/**
 * Lists the transit cards that can be opened on this phone, grouped by card type: the server's app
 * list (card type 1, see {@link GetAppListJob}), each paired with the local card of the same
 * instance id. Cards already opened and cards the server disables are shown greyed out.
 */
public class SupportedBusCardListActivity extends AbsMeizuPayActivity {

    private static final String TAG = "SupportedBusCardListActivity";

    private MzRecyclerView recyclerView;
    private TextView emptyView;
    private BusCardListAdapter adapter;
    private AliPayHelper payHelper;

    @Override
    public String getPageName() {
        return "page_supported_bus_card_list";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supported_bus_card_list);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_supported_bus_card_list);
            actionBar.setHomeAsUpEnabled(true);
        }

        emptyView = (TextView) findViewById(R.id.empty_view);
        recyclerView = (MzRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BusCardListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(androidx.recyclerview.widget.RecyclerView parent, View view, int position, long id) {
                onCardClick(adapter.getBusCardModel(position));
            }
        });

        loadSupportedCards();
    }

    private void loadSupportedCards() {
        showLoading();
        JobManager.getInstance().addJob(new GetAppListJob(new ResponseCallback<List<AppEntry>>() {
            @Override
            public void onResponse(List<AppEntry> entries) {
                // The job may answer after the user has left; a finishing or destroyed screen
                // drops the answer.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                hideLoading();
                showCards(entries);
            }
        }));
    }

    private void showCards(List<AppEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            // null means the request failed and shows a network error; an empty list means no card
            // is supported.
            emptyView.setText(entries == null ? R.string.err_msg_network_error : R.string.no_supported_bus_card);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        SparseIntArray typeCount = new SparseIntArray();
        for (AppEntry entry : entries) {
            // SparseIntArray.get returns 0 for a missing key, so the first card of a type counts
            // 1: types 2, 2, 5 give {2: 2, 5: 1}.
            typeCount.put(entry.app.busCardType, typeCount.get(entry.app.busCardType) + 1);
        }
        adapter.swapData(entries, typeCount);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * A header row has no entry. A card already opened (index != 0) or disabled by the server
     * (busCardDisabled == 1) cannot be opened again.
     */
    private void onCardClick(AppEntry entry) {
        if (entry == null) {
            return;
        }
        if (entry.index != 0 || entry.app.busCardDisabled == 1) {
            Logger.of(TAG).d("card not openable: " + entry.app.instanceId);
            return;
        }
        Logger.of(TAG).d("open card: " + entry.app.instanceId + " " + entry.app.cardName);
        // The instance id is passed as the order's aid. The fee and the first listed top-up amount
        // go through parseCents, and with no top-up amounts the amount is 0.
        openCard(entry.app, entry.app.instanceId, entry.app.cardName, parseCents(entry.app.cardApplyFee),
                entry.app.topupAmountList == null || entry.app.topupAmountList.isEmpty()
                        ? 0 : parseCents(entry.app.topupAmountList.get(0).amount));
    }

    /**
     * Opening a card: an order for the card fee plus the first top-up amount, paid through Alipay
     * when the order carries signed data, then BusCardOpenAction issues, tops up and reads the card.
     */
    private void openCard(final GetAppListModel.App app, final String aid, final String cardName, int fee, int amount) {
        showLoading();
        // OpenCardAndTopup takes the amount before the fee, the reverse of openCard's parameters.
        JobManager.getInstance().addJob(GetPayOrderJob.OpenCardAndTopup(amount, fee, false, aid, null,
                new ResponseCallback<PayOrderInfo>() {
                    @Override
                    public void onResponse(final PayOrderInfo orderInfo) {
                        // the job delivers on its own thread: the screen's work runs on the main thread
                        execute(new Runnable() {
                            @Override
                            public void run() {
                                onOrder(orderInfo);
                            }
                        });
                    }

                    private void onOrder(final PayOrderInfo orderInfo) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        hideLoading();
                        // An order without an order number fails even with no error message; the
                        // server's message is shown when there is one, otherwise a message naming
                        // the card.
                        if (orderInfo == null || orderInfo.getErrMsg() != null
                                || orderInfo.getSnbOrderNo() == null) {
                            showMessage(orderInfo != null && orderInfo.getErrMsg() != null
                                    ? orderInfo.getErrMsg()
                                    : getString(R.string.bus_card_open_not_available, cardName));
                            return;
                        }
                        // When no payment is needed the card opens at once, with fee plus amount
                        // as the trade amount: fee 2000 and amount 3000 record 5000.
                        if (!orderInfo.needPay()) {
                            open(app, orderInfo.getSnbOrderNo(), fee + amount);
                            return;
                        }
                        // Only a successful payment opens the card; a failure shows the message
                        // and a cancel is only logged, leaving the order unopened.
                        payHelper = new AliPayHelper(SupportedBusCardListActivity.this,
                                new AliPayHelper.PayResultListener() {
                                    @Override
                                    public void onPaySuccess() {
                                        open(app, orderInfo.getSnbOrderNo(), fee + amount);
                                    }

                                    @Override
                                    public void onPayFailed(String errorMsg) {
                                        showMessage(errorMsg);
                                    }

                                    @Override
                                    public void onPayCanceled() {
                                        Logger.of(TAG).d("pay canceled: " + orderInfo.getSnbOrderNo());
                                    }
                                });
                        // The order's signed data is what the payment is made with.
                        payHelper.pay(orderInfo.getSignedData());
                    }
                }));
    }

    /**
     * Stores the card row (status 4) and the open order as a type-3 trade, which IssueCardJob then
     * updates, and starts BusCardOpenAction.
     */
    private void open(GetAppListModel.App app, String orderNo, int orderAmount) {
        // The card row is inserted before BusCardOpenAction starts, so the card already exists
        // locally while the action runs.
        new BaseCardItemStore(this).insert(new BusCardItem(app.instanceId, 4, 0, "", 0, app));
        // The local trade number comes from the current time, and the server's order number is
        // stored alongside it; the amount is the fee plus top-up passed in.
        new TradeDao(this).saveTrade(new TradeItem(ActivityUtil.generateTradeNo(System.currentTimeMillis()), null,
                orderAmount, "3", orderNo, "10000001", app.instanceId), app.instanceId);
        // The instance id and the order number tie the action to the row and trade just stored.
        BusCardOpenAction.open(app.instanceId, orderNo, null, null);
    }

    private static int parseCents(String amount) {
        try {
            // Surrounding spaces are trimmed, so " 3000 " gives 3000; a decimal such as "30.00"
            // throws and gives 0, as does null.
            return amount == null ? 0 : Integer.parseInt(amount.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; null when no payment was started.
        if (payHelper != null) {
            payHelper.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
