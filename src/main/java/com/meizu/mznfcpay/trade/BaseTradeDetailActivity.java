/*
 * Abstract detail screen for a single trade. onCreate inflates the shared layout and asks the
 * subclass to parseParams; if that fails, the screen finishes, otherwise bindViews passes each
 * field's TextView to a subclass hook. isRefundable controls both the refund link and which
 * contact text is shown, and shouldShowRetry controls the bottom retry button. Tapping the refund
 * link opens a confirmation whose positive button calls requestRefund, tapping the contact link
 * opens the dialer with getContactNumber, and tapping retry calls onRetryClicked.
 */
package com.meizu.mznfcpay.trade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.MapEncoder;

public abstract class BaseTradeDetailActivity extends AbsMeizuPayActivity implements View.OnClickListener {

    /**
     * Holds the refund confirmation most recently shown, or null, so a repeated tap can dismiss it
     * before a new one opens and the dialogs do not stack.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The layout is already set, but no bind hook has run yet, so the hooks can rely on
        // whatever parseParams stores; on false the screen closes and stays blank.
        if (!parseParams()) {
            Logger.tag("TradeDetailActivity").d("Can not init params.");
            finish();
            return;
        }

        initViews();
    }

    protected void initViews() {
        bindViews();
    }

    protected void bindViews() {
        bindAddress((TextView) findViewById(R.id.tv_trade_detail_address));
        bindAmount((TextView) findViewById(R.id.tv_trade_detail_amount));
        bindStatus((TextView) findViewById(R.id.tv_trade_detail_status));
        bindStatusDesc((TextView) findViewById(R.id.tv_trade_detail_status_desc));
        bindOrderNumber((TextView) findViewById(R.id.tv_trade_detail_order_number));
        bindTime((TextView) findViewById(R.id.tv_trade_detail_time));
        bindDiscountInfo(findViewById(R.id.layout_discount), (TextView) findViewById(R.id.tv_origin_amount),
                (TextView) findViewById(R.id.tv_discount));

        // For a refundable trade the refund link appears with the contact_cs text; otherwise the
        // link is hidden and contact_cs_sub is used.
        String contactCs;
        TextView refundTextView = (TextView) findViewById(R.id.tv_refund);
        if (isRefundable()) {
            refundTextView.setVisibility(View.VISIBLE);
            setRefundText(refundTextView, getString(R.string.recahrege_failed_refund), getString(R.string.request_refund));
            contactCs = getString(R.string.contact_cs);
        } else {
            refundTextView.setVisibility(View.GONE);
            contactCs = getString(R.string.contact_cs_sub);
        }

        TextView contactCsTextView = (TextView) findViewById(R.id.tv_contact_cs);
        // getContactNumber is read here for the link text and read again when the link is tapped,
        // so both reads must return the same number.
        setContactCsText(contactCsTextView, contactCs, getContactNumber());


        // The shared bottom button layout is hidden unless a retry is offered; its click comes
        // back to this activity's onClick.
        if (shouldShowRetry()) {
            findViewById(R.id.bottom_button_root_layout).setVisibility(View.VISIBLE);

            Button button = (Button) findViewById(R.id.main_button);
            button.setText(R.string.retry);
            button.setOnClickListener(this);
        } else {
            findViewById(R.id.bottom_button_root_layout).setVisibility(View.GONE);
        }
    }

    private void setRefundText(TextView refundTv, String tips, String name) {
        MapEncoder.setClickableSpanText(refundTv, tips, name, getResources().getColor(R.color.mz_theme_color_blue), new MapEncoder.OnLinkClickListener() {
            @Override
            public void onClick(View widget) {
                // The confirmation opens only when promptWifiSetting returns false; when it
                // returns true, nothing more happens on this tap.
                if (!MapEncoder.promptWifiSetting(BaseTradeDetailActivity.this)) {
                    if (widget instanceof TextView) {
                        showRefundConfirm();
                    }
                }
            }
        });
    }

    private void setContactCsText(TextView contactCsTv, String tips, String name) {
        MapEncoder.setClickableSpanText(contactCsTv, tips, name, getResources().getColor(R.color.mz_theme_color_blue), new MapEncoder.OnLinkClickListener() {
            @Override
            public void onClick(View widget) {
                if (widget instanceof TextView) {
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, so
                    // the user still has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getContactNumber()));
                    startActivity(intent);
                }
            }
        });
    }

    private void showRefundConfirm() {
        // Any earlier confirmation is dismissed and cleared before the new one is built, so only
        // one is ever kept in the field.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.refund_alert);
        builder.setPositiveButton(R.string.request_refund, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // requestRefund runs only from the positive button; the cancel button has a null
                // listener and just closes the dialog.
                requestRefund();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.show();
    }

    @Override
    public void onClick(View v) {
        // main_button, the retry button, is the only id handled here; clicks from any other view
        // are ignored.
        switch (v.getId()) {
            case R.id.main_button:
                onRetryClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, and true is returned for every item, so any item reaching
        // this method counts as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    /**
     * Runs once in onCreate before any bind hook; return false when the trade cannot be shown, and
     * the screen finishes.
     */
    public abstract boolean parseParams();

    public abstract void bindAddress(TextView view);

    public abstract void bindAmount(TextView view);

    public abstract void bindStatus(TextView view);

    public abstract void bindStatusDesc(TextView view);

    public abstract void bindOrderNumber(TextView view);

    public abstract void bindTime(TextView view);

    public abstract void bindDiscountInfo(View discountLayout, TextView originalAmountView,
                                          TextView discountView);

    /**
     * Also selects the contact text, so changing it affects two views.
     */
    public abstract boolean isRefundable();

    public abstract boolean shouldShowRetry();

    public abstract String getContactNumber();

    public abstract void requestRefund();

    public abstract void onRetryClicked();
}
