/*
 * Shows one card trade on the detail screen that the base activity lays out. newIntent packs the
 * trade's order number, type and card AID plus the card, and parseParams reloads the trade from
 * TradeDao by those keys. The base class then calls the bind and setup hooks, which fill the given
 * views from tradeItem and fall back to cardItem for the merchant name and the contact number. The
 * hooks read tradeItem without a null check, so they rely on parseParams having returned true.
 */
package com.meizu.mznfcpay.bankcard.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meizu.mznfcpay.R;

import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.trade.BaseTradeDetailActivity;
import com.meizu.mznfcpay.trade.format.TradeTextFormatter;
import com.meizu.mznfcpay.trade.model.TradeItem;
import com.meizu.mznfcpay.zxinglib.view.BarCodePresentView;

import com.meizu.mznfcpay.trade.dao.TradeDao;

public class BankCardTradeDetailActivity extends BaseTradeDetailActivity {

    /**
     * Set by parseParams from the trade table, and null when the intent lacks the keys or no row
     * matches.
     */
    public TradeItem tradeItem;
    /**
     * The card passed as a Parcelable. It may be null, which getMerchantName and getContactNumber
     * check for.
     */
    public BaseCardItem cardItem;

    public static Intent newIntent(Context context, TradeItem tradeItem, BaseCardItem cardItem) {
        Intent intent = new Intent(context, BankCardTradeDetailActivity.class);
        // the trade goes by its keys and is read back from the trade table
        intent.putExtra("arg_trade", new String[]{tradeItem.getOrderNo(), tradeItem.getTradeType(), tradeItem.getCardAid()});
        intent.putExtra("arg_card", cardItem);
        return intent;
    }

    @Override
    public String getPageName() {
        return "page_bank_trade_detail";
    }

    @Override
    public boolean parseParams() {
        String[] trade = this.getIntent().getStringArrayExtra("arg_trade");
        // A missing array leaves tradeItem null. The array must hold three keys in newIntent's
        // order: order number, trade type and card AID.
        this.tradeItem = trade != null ? new TradeDao(this).find(trade[0], trade[1], trade[2]) : null;
        this.cardItem = this.getIntent().getParcelableExtra("arg_card");
        // Only the trade decides success, so a missing card still lets the page open.
        return this.tradeItem != null;
    }

    public boolean isTradeValid() {
        return tradeItem.isRecordValid();
    }

    public String getSubtitle() {
        return null;
    }

    @Override
    public void bindOrderNumber(TextView productNameTextView) {
        productNameTextView.setText(tradeItem.getOrderNo());
    }

    @Override
    public void bindAmount(TextView transDetailAmountTextView) {
        TradeTextFormatter.bindAmount(transDetailAmountTextView, tradeItem);
    }

    @Override
    public void bindTime(TextView orderTimeTextView) {
        orderTimeTextView.setText(tradeItem.getTradeTime());
    }

    @Override
    public void bindStatus(TextView stateTextView) {
        // Both colors are passed, and TradeTextFormatter picks which one applies from the status.
        TradeTextFormatter.bindStatus(this, stateTextView, tradeItem.getTradeStatus(),
                ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.failed_color));
    }

    @Override
    public void bindStatusDesc(TextView tradeDescTextView) {

    }

    public final boolean isVirtualCard() {
        // Decided by the trade type's prefix alone: a type starting "03" counts as virtual and any
        // other does not. The trade type must be non-null here.
        return tradeItem.getTradeType().startsWith("03");
    }

    public void setupActions(View actionContainer, TextView action1TV, TextView action2TV) {

    }

    public void setupCardId(View phoneStateCardIdContainer, TextView cardIdTextView) {
        // The card-ID row is only ever shown here, never hidden, so with an empty AID it keeps
        // whatever visibility the layout gave it.
        if (!TextUtils.isEmpty(tradeItem.getCardAid())) {
            phoneStateCardIdContainer.setVisibility(View.VISIBLE);
            cardIdTextView.setText(tradeItem.getCardAid());
            cardIdTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setupTransNum(TextView transDetailTransNumTextView) {
        transDetailTransNumTextView.setText("");
    }

    public boolean deleteTrade() {
        TradeDao tradeDao = new TradeDao(this);

        // Removes the row matching the order number and trade type, and the method returns true
        // without checking what the delete did.
        tradeDao.deleteByTypes(tradeItem.getOrderNo(), tradeItem.getTradeType(), tradeItem.getTradeType());

        return true;
    }

    public String getMerchantName() {
        String merchantName = tradeItem.getMerchantName();

        // An empty or null merchant falls back to the card's name. For example, merchant "" and
        // card "Gold" gives "Gold", while with no card the empty or null value is returned as it
        // is.
        if (TextUtils.isEmpty(merchantName) && cardItem != null) {
            merchantName = cardItem.getCardName();
        }
        return merchantName;
    }

    public void initData() {

    }

    /**
     * With no extra info, initExtraViews below stays empty.
     */
    public boolean hasExtraInfo() {
        return false;
    }

    public void initExtraViews() {

    }

    public void setupBarCode(View barCodeContainer, BarCodePresentView barCodeView, TextView barCodeTextView) {
        // Only for virtual-card trades does the barcode encode the order number and show it as
        // text too. Otherwise the container's visibility is left as it was.
        if (isVirtualCard()) {
            barCodeContainer.setVisibility(View.VISIBLE);

            barCodeView.setContent(tradeItem.getOrderNo());
            barCodeTextView.setText(tradeItem.getOrderNo());
        }
    }

    /** Where the trade took place: the merchant, else the card's name. */
    @Override
    public void bindAddress(TextView view) {
        view.setText(getMerchantName());
    }

    /** Card trades carry no discount. */
    @Override
    public void bindDiscountInfo(View discountLayout, TextView originalAmountView, TextView discountView) {
        // Only the layout is hidden, and the amount views inside it are left untouched.
        discountLayout.setVisibility(View.GONE);
    }

    /** A card trade is settled by the bank; no refund or retry is asked here. */
    @Override
    public boolean isRefundable() {
        return false;
    }

    @Override
    public boolean shouldShowRetry() {
        // With both this and isRefundable false, requestRefund and onRetryClicked below do
        // nothing.
        return false;
    }

    /** The card's own service line; without one, the card network's for a bank card only. */
    @Override
    public String getContactNumber() {
        // A non-empty service number on the card wins. Otherwise only a BankCardItem gets the
        // fixed number, and a null card or any other card type gets null, since instanceof is
        // false for null.
        if (cardItem != null && !TextUtils.isEmpty(cardItem.getServiceNumber())) {
            return cardItem.getServiceNumber();
        }
        return cardItem instanceof BankCardItem ? "95516" : null;
    }

    @Override
    public void requestRefund() {
    }

    @Override
    public void onRetryClicked() {
    }
}
