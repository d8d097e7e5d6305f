/*
 * Fills the shared trade-detail screen with a single Alipay account trade, passed as the
 * Parcelable "trade_info" extra. Each bind method copies one field of the trade into the view the
 * base class supplies. The status always reads as success, and retry and refund are turned off.
 */
package com.meizu.mznfcpay.alipaycode.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.config.AlipayConstants2;
import com.meizu.mznfcpay.alipaycode.db.PayAccountTradeInfo;
import com.meizu.mznfcpay.trade.BaseTradeDetailActivity;

public class PayAccountTradeDetailActivity extends BaseTradeDetailActivity {

    private PayAccountTradeInfo tradeInfo;

    public static Intent createIntent(Context context, PayAccountTradeInfo tradeInfo) {
        Intent intent = new Intent(context, PayAccountTradeDetailActivity.class);
        intent.putExtra("trade_info", tradeInfo);
        return intent;
    }

    @Override
    public boolean parseParams() {
        // A missing extra gives null, and parseParams then returns false; the bind methods below
        // use tradeInfo without null checks.
        tradeInfo = getIntent().getParcelableExtra("trade_info");
        return tradeInfo != null;
    }

    @Override
    public void bindAmount(TextView amountView) {
        amountView.setText(getString(R.string.consume_amount_format, tradeInfo.getRealAmount()));
    }

    @Override
    public void bindAddress(TextView addressView) {
        addressView.setText(tradeInfo.getShopName());
    }

    @Override
    public void bindStatus(TextView statusView) {
        statusView.setText(R.string.pay_success);
    }

    @Override
    public void bindStatusDesc(TextView statusDescView) {

    }

    @Override
    public void bindOrderNumber(TextView orderNumberView) {
        // Shows the outside business number when it is non-empty, else the trade number. For
        // example, an empty outBizNo shows getTradeNo().
        String outBizNo = tradeInfo.getOutBizNo();
        orderNumberView.setText(TextUtils.isEmpty(outBizNo) ? tradeInfo.getTradeNo() : outBizNo);
    }

    @Override
    public void bindTime(TextView timeView) {
        timeView.setText(tradeInfo.getPaySuccessDate());
    }

    @Override
    public void bindDiscountInfo(View discountBar, TextView originAmountView, TextView discountAmoutView) {
        // The discount views are shown only when the total discount string is non-empty; otherwise
        // their visibility is left as it was. The strike-through is ORed into the paint flags, so
        // the flags already set are kept.
        String discountAmountStr = tradeInfo.getTotalDiscAmount();
        if (!TextUtils.isEmpty(discountAmountStr)) {
            discountBar.setVisibility(View.VISIBLE);
            originAmountView.setVisibility(View.VISIBLE);
            originAmountView.getPaint().setFlags(
                    originAmountView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            originAmountView.setText(getString(R.string.rmb_number, tradeInfo.getOriginAmount()));

            discountAmoutView.setText(getString(R.string.consume_amount_format, tradeInfo.getTotalDiscAmount()));
        }
    }

    @Override
    public String getContactNumber() {
        return AlipayConstants2.getServicePhone();
    }

    @Override
    public boolean shouldShowRetry() {
        return false;
    }

    @Override
    public boolean isRefundable() {
        return false;
    }

    @Override
    public void requestRefund() {
        // Do nothing.
    }

    @Override
    public void onRetryClicked() {
        // Do nothing.
    }

    @Override
    public String getPageName() {
        return "page_ali_trade_detail";
    }
}
