/*
 * Base for tasks run through execute. Subclasses supply the server URL. prepareRequest fills the
 * shared requestParam with the context, fixed numeric method, request and response type codes,
 * that URL, device headers plus an account id header, and the raw input JSON as the body.
 * Subclasses call it before sending.
 */
package com.meizu.business.user.task;

import com.meizu.business.util.CommonUtils2;
import com.meizu.data.interaction.RequesterParam;
import com.meizu.tsmcommon.bean.AccountIdBean;
import com.meizu.tsmcommon.exception.SnowballException;
import com.elterix.common.util.JsonUtil;

import java.util.Map;

public abstract class BaseTask<T> {

    /**
     * There is one per task instance, and each prepareRequest call overwrites its fields.
     */
    protected RequesterParam<T> requestParam = new RequesterParam<T>();
    protected CommonUtils2 helper = CommonUtils2.getInstance();

    public abstract String execute(TaskParam param) throws SnowballException;

    protected abstract String getServerUrl();

    protected void prepareRequest(TaskParam param) throws SnowballException {
        requestParam.setContext(param.getContext());

        requestParam.setRequestMethod(1);
        requestParam.setRequestType(3);
        requestParam.setServerUrl(getServerUrl());

        Map<String, String> headerParam = helper.buildDeviceHeaders(param.getContext());

        AccountIdBean accountIdBean = JsonUtil.getInstance().deSerializeString(param.getInputParam(), AccountIdBean.class);
        if (null != accountIdBean) {
            headerParam.put("x-snbps-account-id", accountIdBean.account_id);
        }
        requestParam.setHeaderParam(headerParam);

        // This is an unchecked cast: the raw input string is stored as T whatever T is.
        requestParam.setRequestObj((T) param.getInputParam());
        requestParam.setResponseType(5);

    }

}
