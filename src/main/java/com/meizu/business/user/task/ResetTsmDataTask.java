/*
 * Deletes the TSM data held on the server by posting an empty JSON body to the URL from
 * BusinessConfigs.fetchTsmServer2DeleteTsmData() through the shared network client. execute()
 * first calls prepareRequest(), which fills the inherited requestParam. It then sends the request
 * and returns either the response data as JSON or a fixed failure message, logging the outcome and
 * the elapsed time.
 */
package com.meizu.business.user.task;

import com.meizu.business.bean.ResponseDelTsmData;
import com.meizu.business.config.BusinessConfigs;
import com.meizu.business.util.BusinessSettings;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.exception.SnowballException;
import com.meizu.tsmcommon.logging.LogUtil2;
import com.meizu.tsmcommon.util.ResultSerializer;

public class ResetTsmDataTask extends BaseTask {
    /**
     * Serves both as the log tag and as the prefix of every log message.
     */
    private String tag = "resetTsmData";

    @Override
    public String execute(TaskParam taskParam) throws SnowballException {
        long timeBegin = System.currentTimeMillis();

        // Must run before requestData, because the network call reads the inherited requestParam
        // that this method fills.
        prepareRequest(taskParam);
        @SuppressWarnings("unchecked")
        TaskResult<ResponseDelTsmData> tsmResult = BusinessSettings.getInstance()
                .getNetworkClient().requestData(requestParam, ResponseDelTsmData.class);
        String resultStr;
        ResponseDelTsmData data = tsmResult != null ? tsmResult.getData() : null;
        // A missing result or missing data both yield the plain failure message instead of JSON,
        // so callers get a non-null string either way.
        if (tsmResult == null || data == null) {
            LogUtil2.infoTagged(tag, tag + "  reset tsm data failed");
            resultStr = "reset tsm data failed";
        } else {
            resultStr = ResultSerializer.getInstance().toJson(data);
            // Only a resp_code of "000000" is logged as success; the serialized data is returned
            // whatever the code is.
            if ("000000".equals(data.getResp_code())) {
                LogUtil2.infoTagged(tag, tag + "  reset tsm data successfully");
            } else {
                LogUtil2.infoTagged(tag, tag + "  reset tsm data failed: "
                        + data.getResp_code());
            }
        }
        LogUtil2.infoTagged(tag, tag + "_call_api_response=  result =" + resultStr
                + " costtime:" + (System.currentTimeMillis() - timeBegin) + " ms ");
        return resultStr;
    }

    @Override
    protected String getServerUrl() {
        return BusinessConfigs.fetchTsmServer2DeleteTsmData();
    }

    @Override
    public void prepareRequest(TaskParam taskParam) throws SnowballException {
        requestParam.setContext(taskParam.getContext());
        requestParam.setHeaderParam(helper.buildRequestHeaders(taskParam.getContext(),
                0));

        requestParam.setRequestMethod(1);
        requestParam.setResponseType(5);
        requestParam.setRequestType(3);
        // The delete call carries no parameters, only an empty JSON object as the body.
        String jsonstr = "{}";
        requestParam.setRequestObj(jsonstr);
        requestParam.setServerUrl(getServerUrl());
    }
}
