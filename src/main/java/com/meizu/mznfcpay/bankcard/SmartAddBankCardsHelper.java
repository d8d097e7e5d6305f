/*
 * Handles a bank's push notice about a bound card and marks the matching span. Raw push JSON is
 * parsed, the push detail is fetched from the server, and the last four digits of the bound card
 * number are kept in lastFourDigits. The wallet service is then bound and asked for the span list.
 * The first span equal to those digits is passed to the presenter with status 1. State passes
 * between steps through the public fields, so requestSpanList depends on handlePushData having set
 * lastFourDigits first.
 */
package com.meizu.mznfcpay.bankcard;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.cardwallet.data.mzserverdata.BaseResult;
import com.meizu.cardwallet.data.mzserverdata.TsmLibDataDetailResp;
import com.meizu.cardwallet.data.mzserverdata.TsmLibDataPushData;
import com.meizu.cardwallet.data.uptoken2.GetSpanListResp;
import com.meizu.cardwallet.mzserver.MzServerUtils;
import com.meizu.mznfcpay.bankcard.model.SpanInfoStatusBean;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.util.JsonUtil;

import cardhelper.DefaultCardHelper;

import java.util.ArrayList;

import log.Logger2;

import presenter.SpanStatusPresenter;

/**
 * 智能添加银行卡功能助手
 * <p>
 * 接收银行推入的pushData后，获取 span 列表，并标记与推送卡号后四位相同的卡
 */
public class SmartAddBankCardsHelper {
    private static final String TAG = "SmartAddBankCardsHelper";

    public String lastFourDigits;
    public ArrayList<GetSpanListResp.Value.SpanInfo> spanInfoList = new ArrayList<>();
    public SpanStatusPresenter presenter;

    public SmartAddBankCardsHelper() {
        presenter = new SpanStatusPresenter(null);
    }

    public final void handlePushData(TsmLibDataPushData pushData) {
        // A one-slot out-parameter: when ret is 0 the code reads errInfo[0] as the detail JSON;
        // any other return value ends the method without logging.
        String[] errInfo = {""};
        int ret = MzServerUtils.getPushDetailInfo(
                MeizuPayApp.getContext(),
                pushData.sp_id,
                pushData.event,
                pushData.infoId,
                pushData.timeStamp,
                errInfo);
        if (ret == 0) {
            TsmLibDataDetailResp resp = JsonUtil.fromJsonClass(errInfo[0], TsmLibDataDetailResp.class);

            if (resp == null) {
                return;
            }

            String bindCardNo = resp.getValue().getPushMessage().getBindCardNo();
            // Keeps only the last four characters, e.g. "6222001234565678" gives "5678"; a number
            // shorter than four characters makes substring throw.
            lastFourDigits = bindCardNo.substring(bindCardNo.length() - 4);
            Logger2.info(TAG, "getPushDetailInfo bindCardNo: " + lastFourDigits);

            // Starts only after lastFourDigits is set, because refreshSpanStatus compares each
            // span against it.
            requestSpanList();
        }
    }

    public void handlePushJson(String json) {
        // Any exception, including one thrown inside handlePushData, is caught and printed here,
        // so callers never see a failure.
        try {
            BaseResult<TsmLibDataPushData> pushResult = JsonUtil.fromJsonToken(json,
                    new TypeToken<BaseResult<TsmLibDataPushData>>() {
                    });
            if (pushResult == null) {   // 未传收获放的数据
                return;
            }

            handlePushData(pushResult.value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void requestSpanList() {
        DefaultCardHelper.bindWalletService(new DefaultCardHelper.ServiceCallback() {
            @Override
            public void onServiceReady(ICardWalletService service) {
                if (service != null) {
                    Bundle request = new Bundle();
                    // Limits the query to applets of the UPAY_SPTSM_OWNER_ID owner.
                    request.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
                    service.getSpanList(new ICardWalletCallback() {
                        @Override
                        public void onResult(Bundle result) {
                            // Replaces the field with the list stored under the "spanInfoList"
                            // key, on the service callback rather than the caller's thread.
                            spanInfoList = result.getParcelableArrayList("spanInfoList");
                            Logger2.info(TAG, "getSpanList() onResult: " + spanInfoList.size());
                            refreshSpanStatus(spanInfoList);
                        }

                        @Override
                        public void onError(int code, String error) {
                            Logger2.info(TAG, "getSpanList() err: " + error);
                        }
                    }, request);
                } else {
                    Logger2.info(TAG, "getSpanList() err 银联服务异常");
                }
            }
        });
    }

    public final void refreshSpanStatus(ArrayList<GetSpanListResp.Value.SpanInfo> spanInfoList) {
        ArrayList<SpanInfoStatusBean> statusList = new ArrayList<>();

        // The scan stops at the first match, so statusList holds at most one entry; with no match
        // the presenter still receives an empty list.
        for (int i = 0; i < spanInfoList.size(); i++) {
            if (TextUtils.equals(lastFourDigits, spanInfoList.get(i).span)) {
                statusList.add(new SpanInfoStatusBean(spanInfoList.get(i), 1));
                break;
            }
        }

        presenter.setStatusList(statusList);
        presenter.present();
    }
}
