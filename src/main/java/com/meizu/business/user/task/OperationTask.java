/*
 * Sends one named server operation. The operation string picks the URL. The request is prepared
 * with the base settings but takes its headers from RequestHeaders, and the account_id entry is
 * stripped from the body before sending. A response whose resp_code parses to 0 is logged as
 * success and any other as failure, but the raw response text is returned either way. When the
 * requester gives no data, a failure response with code 400814 is built and returned instead.
 */
package com.meizu.business.user.task;

import com.google.gson.reflect.TypeToken;
import com.meizu.business.config.URLConfig;
import com.meizu.business.snbbean.SnbResponse;
import com.meizu.business.user.RequestHeaders;
import com.meizu.business.util.BusinessSettings;
import com.meizu.tsmagent.util.LogUtils2;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.exception.SnowballException;
import com.meizu.tsmcommon.util.ResultSerializer;
import com.meizu.tsmcommon.util.StringUtils2;

import java.lang.reflect.Type;

public class OperationTask extends BaseTask<String> {


    public static String TAG = "WTaskOrder";
    private String operation;

    public OperationTask(String operation) {
        this.operation = operation;
    }

    @Override
    public String execute(TaskParam param) throws SnowballException {

        // Headers are built before the strip, so the account_id still reaches the
        // x-mztsm-access-token header while being removed from the body.
        prepareRequest(param);

        stripAccountId(param);

        // The requester receives requestParam after both the header swap and the body rewrite.
        TaskResult<String> taskResult = BusinessSettings.getInstance().getRequester().requestData(requestParam, String.class);
        String result = taskResult.getData();

        if (result != null) {
            Type listType = new TypeToken<SnbResponse<Object>>() {
            }.getType();
            SnbResponse snbResponse = ResultSerializer.getInstance().fromJson(taskResult.getData(), listType);
            // Only the log line depends on this check. The caller gets the same result string
            // whether or not the code is 0.
            if (snbResponse != null && (StringUtils2.parseInt(snbResponse.getResp_code()) == 0)) {
                LogUtils2.log(TAG, "execute operation " + operation + " successfully");
            } else {
                LogUtils2.log(TAG, "execute operation " + operation + " failed");
            }
        } else {
            // When no response data comes back, a synthetic failure response is returned, with
            // the code SnbTask reports for no data from the server.
            SnbResponse snbResponse = new SnbResponse();
            snbResponse.setResp_code("400814");
            snbResponse.setResp_msg(String.format("execute operation %s failed", operation));
            result = ResultSerializer.getInstance().toJson(snbResponse);
        }
        return result;
    }

    private void stripAccountId(TaskParam param) {
        // For example, {"account_id":"abc123","x":1} becomes {"x":1}. The pattern matches only
        // when the value is word characters, there is no space around the colon, and a comma
        // follows. An account_id in last position therefore stays in the body.
        String s = param.getInputParam().replaceAll("\\\"account_id\\\":\\\"\\w+\\\",", "");
        param.setInputParam(s);
        // The request object must be replaced too, because prepareRequest already stored the
        // unstripped string there.
        requestParam.setRequestObj(s);
    }

    @Override
    protected void prepareRequest(TaskParam param) throws SnowballException {
        super.prepareRequest(param);
        // This replaces the whole header map set by the base method, so its device headers and
        // x-snbps-account-id header are not sent.
        requestParam.setHeaderParam(RequestHeaders.buildHeaders(param.getContext(), param.getInputParam(), null));
    }

    @Override
    protected String getServerUrl() {
        // An operation name not listed below leaves the URL as an empty string.
        String url = "";
        switch (operation) {
            case "getTransactionFee":
                url = URLConfig.GET_TRANSACTION_FEE;
                break;
            case "getOrderNo":
                url = URLConfig.GET_ORDER_NO;
                break;
            case "getOrderStatus":
                url = URLConfig.GET_ORDER_STATUS;
                break;
            case "getOrderDetail":
                url = URLConfig.GET_ORDER_DETAIL;
                break;
            case "refund":
                url = URLConfig.REFUND;
                break;
            case "getInvoiceCode":
                url = URLConfig.GET_INVOICE_CODE;
                break;
            case "getCardAsset":
                url = URLConfig.GET_CARD_ASSET;
                break;
            case "queryPushDetailInfo":
                url = URLConfig.GET_PUSH_DETAIL_INFO;
                break;
            case "confirmPushComplete":
                url = URLConfig.CONFIRM_PUSH_COMPLETE;
                break;

            case "cardListLntQuery":
                url = URLConfig.GET_CARD_LIST_LNT;
                break;
            case "installedCardsQuery":
                url = URLConfig.GET_INSTALLED_CARDS;
                break;
            case "cardNoQuery" :
                url = URLConfig.GET_CARD_NO;
                break;
            case "shiftCardListQuery" :
                url = URLConfig.GET_SHIFT_CARD_LIST;
                break;
        }
        return url;
    }
}
