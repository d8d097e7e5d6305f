/*
 * Fills trade list text views from trade codes: a signed amount, a coloured and possibly hidden
 * status line, and a type description. The three static methods are independent and hold no state.
 */
package com.meizu.mznfcpay.trade.format;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.trade.model.TradeItem;
import com.meizu.mznfcpay.util.MapEncoder;

public class TradeTextFormatter {
    /**
     * Does nothing when either argument is null.
     */
    public static void bindAmount(TextView tvTradeAmount, TradeItem item) {
        if (tvTradeAmount == null || item == null) {
            return;
        }

        // Cents are turned into a yuan string by MapEncoder.formatCentsAsYuan before any sign is
        // added.
        String amount = MapEncoder.formatCentsAsYuan(item.getTradeAmount());
        // Type "1000" gets a minus sign, types "3" and "1" get a plus sign, and any other type
        // gets no sign.
        if ("1000".equals(item.getTradeType())) {
            amount = "-" + amount;
        } else if ("3".equals(item.getTradeType()) ||
                "1".equals(item.getTradeType())) {
            amount = "+" + amount;
        }
        tvTradeAmount.setText(amount);
    }

    /**
     * status must not be null, since switching on a null String throws. Returns true only for a
     * status not listed below, and in that case the view is hidden.
     */
    public static boolean bindStatus(Context context, TextView tvStatus, String status, int green, int red) {
        boolean isStatusSuccess = true;
        String desc = "";

        // Green is set first and kept unless a case switches to red; "10000001", "10000002" and
        // "1008" stay green.
        tvStatus.setTextColor(green);
        switch (status) {
            case "1001":
                desc = context.getString(R.string.trade_desc_payed_open_failed);
                tvStatus.setTextColor(red);
                isStatusSuccess = false;
                break;

            case "10000001":
                desc = context.getString(R.string.trade_desc_payed_opening);
                isStatusSuccess = false;
                break;

            case "10000002":
                desc = context.getString(R.string.trade_desc_payed_recharging);
                isStatusSuccess = false;
                break;

            case "1006":
                desc = context.getString(R.string.trade_desc_wait_processing);
                tvStatus.setTextColor(red);
                isStatusSuccess = false;
                break;

            case "0001":
            case "1002":
            case "1007":
            case "1003":
                desc = context.getString(R.string.trade_desc_recharge_failed);
                tvStatus.setTextColor(red);
                isStatusSuccess = false;
                break;

            // Shown in green, yet still reported as not successful.
            case "1008":
                desc = context.getString(R.string.refund_success);
                isStatusSuccess = false;
                break;

            case "1005":
                desc = context.getString(R.string.refund_failed);
                tvStatus.setTextColor(red);
                isStatusSuccess = false;
                break;

            case "1004":
                desc = context.getString(R.string.refund_in_progress);
                tvStatus.setTextColor(red);
                isStatusSuccess = false;
                break;

            case "1011":
                desc = context.getString(R.string.shift_out_failed);
                tvStatus.setTextColor(red);
                isStatusSuccess = false;
                break;

            case "1015":
                desc = context.getString(R.string.trade_desc_recharge_failed_shift_in);
                tvStatus.setTextColor(red);
                isStatusSuccess = false;
                break;
        }

        // Any status that matched no case leaves desc empty and hides the view.
        if (!TextUtils.isEmpty(desc)) {
            tvStatus.setText(desc);
            tvStatus.setVisibility(View.VISIBLE);
        } else {
            tvStatus.setVisibility(View.GONE);
        }

        return isStatusSuccess;
    }

    /**
     * type must not be null. The incoming desc is kept only for an unknown type, and is replaced
     * by the unknown_loation string when empty; for example, type "9" with desc "Bus" returns
     * "Bus".
     */
    public static String describeType(Context context, String type, String desc) {
        switch (type) {
            case "1":
                desc = context.getString(R.string.consume_type_open_card);
                break;

            case "2":
                desc = context.getString(R.string.trade_desc_consume_type_recharge);
                break;

            case "3":
                desc = context.getString(R.string.trade_desc_consume_type_open_and_recharge);
                break;

            case "1000":
                desc = context.getString(R.string.trade_desc_consume_type_consume);
                break;

            case "5":
                desc = context.getString(R.string.trade_desc_shift_in_short);
                break;

            case "4":
                desc = context.getString(R.string.trade_desc_shift_out_short);
                break;

            case "6":
                desc = context.getString(R.string.trade_desc_shift_in_recharge);
                break;

            default:
                if (TextUtils.isEmpty(desc)) {
                    desc = context.getString(R.string.unknown_loation);
                }

                break;
        }

        return desc;
    }
}
