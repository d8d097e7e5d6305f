package com.meizu.mznfcpay.bankcard.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.trade.BaseTradeDetailActivity;
import com.meizu.mznfcpay.trade.model.TradeItem;
import com.meizu.mznfcpay.zxinglib.view.BarCodePresentView;

import com.meizu.mznfcpay.trade.dao.TradeDao;
import tradeview.TradeViewHelper;

public class BankCardTradeDetailActivity extends BaseTradeDetailActivity {

    public TradeItem tradeItem;
    public BaseCardItem cardItem;

    public static Intent newIntent(Context context, TradeItem tradeItem, BaseCardItem cardItem) {
        Intent intent = new Intent(context, BankCardTradeDetailActivity.class);
        intent.putExtra("arg_trade", tradeItem);
        intent.putExtra("arg_card", cardItem);
        return intent;
    }

    @Override
    public String getPageName() {
        return "page_bank_trade_detail";
    }

    @Override
    public boolean parseIntent() {
        this.tradeItem = this.getIntent().getParcelableExtra("arg_trade");
        this.cardItem = this.getIntent().getParcelableExtra("arg_card");
        return this.tradeItem != null;
    }

    @Override
    public boolean isTradeValid() {
        return tradeItem.isValid();
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void setupProductName(TextView productNameTextView) {
        productNameTextView.setText(tradeItem.getOrderNo());
    }

    @Override
    public void setupAmount(TextView transDetailAmountTextView) {
        transDetailAmountTextView.setText(TradeViewHelper.formatAmount(this, tradeItem.getTradeType(), tradeItem.getAmount()));
    }

    @Override
    public void setupOrderTime(TextView orderTimeTextView) {
        orderTimeTextView.setText(tradeItem.getTradeTime());
    }

    @Override
    public void setupState(TextView stateTextView) {
        TradeViewHelper.bindState(stateTextView, tradeItem);
    }

    @Override
    public void setupTradeDesc(TextView tradeDescTextView) {

    }

    public final boolean isVirtualCard() {
        return tradeItem.getTradeType().startsWith("03");
    }

    @Override
    public void setupActions(View actionContainer, TextView action1TV, TextView action2TV) {

    }

    @Override
    public void setupCardId(View phoneStateCardIdContainer, TextView cardIdTextView) {
        if (!TextUtils.isEmpty(tradeItem.getCardId())) {
            phoneStateCardIdContainer.setVisibility(View.VISIBLE);
            cardIdTextView.setText(tradeItem.getCardId());
            cardIdTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupTransNum(TextView transDetailTransNumTextView) {
        transDetailTransNumTextView.setText("");
    }

    @Override
    public boolean deleteTrade() {
        TradeDao tradeDao = new TradeDao(this);

        tradeDao.delete(tradeItem.getOrderNo(), tradeItem.getAid(), tradeItem.getTradeType());

        return true;
    }

    @Override
    public String getMerchantName() {
        String merchantName = tradeItem.getMerchantName();

        if (TextUtils.isEmpty(merchantName) && cardItem != null) {
            merchantName = cardItem.getCardName();
        }
        return merchantName;
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean hasExtraInfo() {
        return false;
    }

    @Override
    public void initExtraViews() {

    }

    @Override
    public void setupBarCode(View barCodeContainer, BarCodePresentView barCodeView, TextView barCodeTextView) {
        if (isVirtualCard()) {
            barCodeContainer.setVisibility(View.VISIBLE);

            barCodeView.showBarCode(tradeItem.getOrderNo(), null);
            barCodeTextView.setText(tradeItem.getOrderNo());
        }
    }
}
