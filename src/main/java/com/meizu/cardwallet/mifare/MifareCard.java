/*
 * Manages one card instance on top of BusCardSnb without a real payment step. Opening makes a
 * local order number from the current time and reports payment as completed. It then asks
 * walletServiceProvider.appletManage to create the instance and switches to it on success.
 * Deleting sends the matching delete request, topup does nothing, and the fee is always zero. Both
 * card operations return the reply's result_code and put the raw reply or the exception message in
 * extraOutput[0].
 */
package com.meizu.cardwallet.mifare;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.IProgressCallback;
import com.meizu.cardwallet.buscard.BusCardSnb;
import com.meizu.cardwallet.buscard.utils.CommonUtils;
import com.meizu.cardwallet.buscard.utils.SztUtils;
import com.meizu.cardwallet.data.snbdata.GetOrdernoResponse;
import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.cardwallet.utils.ProgressHandler;

import org.json.JSONObject;

public class MifareCard extends BusCardSnb {
    /**
     * aid also serves as instance_id in both JSON requests and as the id passed to cardSwitch.
     */
    public MifareCard(Context context) {
        super(context);
        setType("1000000");
        aid = "A0000003964D344D114D45495A554D46";
        cardName = "示例员工卡";
    }

		/**
		 * Topup does no work and reports success.
		 */
		@Override
		public int eCashTopup(ICardWalletCallback cb,
				IProgressCallback progressCallback, Object[] extraOutput) {
			return 0;
		}
    @Override
    public Bundle[] buildTransElements(String busCardName) {
        Bundle[] commonElements = CommonUtils.buildCommonTransElements(busCardName);
        Bundle[] sztElements = SztUtils.buildSztTransElements();
        Bundle[] result = new Bundle[commonElements.length + sztElements.length];
        int i = 0;
        for (Bundle element : commonElements) {
            result[i++] = element;
        }
        for (Bundle element : sztElements) {
            result[i++] = element;
        }
        return result;
    }

    /**
     * orderStatus is always "2" here. A missing order response falls back to the current time in
     * milliseconds as the order number.
     */
    private Bundle buildResultBundle(int res, GetOrdernoResponse orderResponse) {
        Bundle bundle = new Bundle();
        bundle.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        bundle.putString("cardReferenceID", getType());
        bundle.putString("appletID", aid);
        String orderNo = orderResponse != null ? orderResponse.getSnbOrderNo()
                : System.currentTimeMillis() + "";
        bundle.putString("orderNo", orderNo);
        bundle.putString("orderMoney", getPaymentMoney());
        bundle.putString("paymentChannel", paymentChannel);
        bundle.putString("orderStatus", "2");
        Bundle result = new Bundle();
        result.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        result.putInt("callbackStatus", res);
        result.putBundle("result", bundle);
        result.putString("appletID", aid);
        result.putInt("callbackType", Constants.CALLBACK_TYPE_PAYMENT_COMPLETED);
        return result;
    }

    @Override
    public int applyCard(ICardWalletCallback cbPayment,
                         IProgressCallback progressCallback, Object[] extraOutput) {
        // Starts at ERR_CODE_EXCEPTION, so a path that never parses a result_code reports an
        // exception.
        int res = ErrorCode.ERR_CODE_EXCEPTION;
        ProgressHandler handler = new ProgressHandler(Looper.getMainLooper(), progressCallback);
        handler.startProgress();

        /**
         * 本地创建订单
         */
        prepareOrderNo();
        // Payment is reported as completed before the instance is created, using the order made
        // just above; a later create failure does not take it back.
        cbPayment.onResult(buildResultBundle(0, getOrdernoResponse()));
        String inputJson = "{\"operation\":createMifare,\"instance_id\": " + aid + "}";
        if (Constants.D) {
            Log.d("MifareCard", "applyCard: input = " + inputJson);
        }
        try {
            // The raw reply goes to extraOutput[0]. A reply that does not parse, or whose
            // result_code is missing or not a number, throws, and the catch turns it into
            // ERR_CODE_EXCEPTION.
            String result = walletServiceProvider.appletManage(inputJson);
            extraOutput[0] = result;

            JSONObject json = new JSONObject(result);
            res = Integer.parseInt(json.optString("result_code"));
            // On success aid goes to cardSwitch, which the log describes as setting the default
            // card.
            if (res == 0) {
                Log.i("MifareCard", "applyCard: " + aid + " set default card...");
                walletServiceProvider.cardSwitch(aid);
            } else {
                Log.w("MifareCard", "applyCard failed for " + aid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            extraOutput[0] = e.getMessage();
            res = ErrorCode.ERR_CODE_EXCEPTION;
        }

        // Progress completes only on result 0; any other code, ERR_CODE_EXCEPTION included, stops
        // it.
        if (res == 0) {
            handler.completeProgress();
        } else {
            handler.stopProgress();
        }
        if (Constants.D) {
            Log.d("MifareCard", "applyCard: res = " + res);
        }
        return res;
    }

    @Override
    public int deleteCard(ICardWalletCallback cb,
                          IProgressCallback progressCallback, Object[] extraOutput) {
        // Same request pattern as applyCard, with the delete operation, no payment callback and no
        // card switch. The initial ERR_CODE_EXCEPTION stays when the call or the parsing throws.
        int res = ErrorCode.ERR_CODE_EXCEPTION;
        ProgressHandler handler = new ProgressHandler(Looper.getMainLooper(), progressCallback);
        handler.startProgress();
        String inputJson = "{\"operation\":deleteMifare,\"instance_id\": " + aid + "}";
        if (Constants.D) {
            Log.d("MifareCard", "deleteCard: input = " + inputJson);
        }
        try {
            String result = walletServiceProvider.appletManage(inputJson);
            extraOutput[0] = result;

            JSONObject json = new JSONObject(result);
            res = Integer.parseInt(json.optString("result_code"));
        } catch (Exception e) {
            e.printStackTrace();
            extraOutput[0] = e.getMessage();
        }
        if (res == 0) {
            handler.completeProgress();
        } else {
            handler.stopProgress();
        }
        if (Constants.D) {
            Log.d("MifareCard", "deleteCard: res = " + res);
        }
        return res;
    }

    @Override
    public int getApplyCardFee(Object[] extraOutput) {
        extraOutput[0] = "0";// fee
        extraOutput[1] = "0";
        return 0;
    }

    /**
     * Creates the local order, with the current time in milliseconds as order number and an empty
     * notify URL. It is stored so getOrdernoResponse hands it to buildResultBundle.
     */
    private void prepareOrderNo() {
        GetOrdernoResponse orderBody = new GetOrdernoResponse();
        orderBody.setSnbOrderNo(System.currentTimeMillis() + "");
        orderBody.setNotifyUrl("");
        setOrdernoResponse(orderBody);
    }
}
