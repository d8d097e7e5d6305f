/*
 * Maps an operation name to a new task instance. appletManage is the only task that uses the
 * category. Two OTA names share TsmCommonOtaTask with different response classes, and a group of
 * order, card and push query names all become an OperationTask carrying that name. Unknown names
 * are logged and return null, so callers must check the result.
 */
package com.meizu.business.user.task;

import com.meizu.business.bean.ResponseDefaultOrIgnoreAidInfo;
import com.meizu.business.bean.ResponseGetCmdList;
import com.meizu.tsmagent.util.LogUtils2;

public class TaskFactory {


    public static BaseTask create(String operation, int category) {

        BaseTask userOperation = null;

        // A null operation makes this string switch throw a NullPointerException.
        switch (operation) {

            case "appletManage": {
                userOperation = new AppletManageTask(category);
                break;
            }

            case "execTsmCommonOta": {
                userOperation = new TsmCommonOtaTask(ResponseDefaultOrIgnoreAidInfo.class);
                break;
            }

            case "resetTsmData":{
                userOperation = new ResetTsmDataTask();
                break;
            }

            case "getCplc": {
                userOperation = new GetCplcTask();
                break;
            }
            case "getCmdList":{
                userOperation= new TsmCommonOtaTask(ResponseGetCmdList.class);
                break;
            }
            // These empty case blocks have no break, so they fall through and also create an
            // OperationTask.
            case "getOrderNo": {
            }
            case "refund": {
            }
            case "getOrderStatus": {
            }
            case "getTransactionFee": {
            }
            case "getOrderDetail":
            case "getInvoiceCode":
            case "getCardAsset":
            case "queryPushDetailInfo":
            case "confirmPushComplete":
            case "cardListLntQuery":
            case "installedCardsQuery":
            case "cardNoQuery":
            case "shiftCardListQuery":
                // OperationTask keeps the name and uses it to pick its URL, so a name added here
                // needs a matching case there.
                userOperation = new OperationTask(operation);
                break;
            default:
                LogUtils2.log("TaskFactory", "operation: " + operation + " task not exist");

        }

        return userOperation;
    }

}
