package com.meizu.business.user.task;

import android.content.Context;

import com.meizu.business.util.BusinessSettings;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.exception.SnowballException;

/**
 * Runs an OTA task (category 1): the applet operation goes to the TSM OTA address. The input JSON is posted with the device headers; the reply body is the task's data.
 */
public class OtaContextTask extends ContextTask<String, String> {
    private String url;

    @Override
    protected void prepare(Context context, String requestJson, String url) throws SnowballException {
        this.url = url;
        request = requestJson;
        requestParam.setContext(context);
        requestParam.setHeaderParam(helper.buildRequestHeaders(context, 0));
        requestParam.setServerUrl(url);
        requestParam.setRequestMethod(1);
        requestParam.setRequestType(3);
        requestParam.setResponseType(5);
        requestParam.setRequestObj(requestJson);
    }

    @Override
    protected TaskResult<String> doRequest(Context context, String requestJson, String url)
            throws SnowballException {
        prepare(context, requestJson, url);
        TaskResult<String> result = BusinessSettings.getInstance().getNetworkClient()
                .requestData(requestParam, String.class);
        response = result.getData();
        return result;
    }

    @Override
    protected String getServerUrl() {
        return url;
    }
}
