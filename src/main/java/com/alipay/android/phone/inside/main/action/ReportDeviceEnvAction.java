/*
 * Handles the device-environment report action by starting the location-reporting service with an
 * empty argument and answering at once.
 */
package com.alipay.android.phone.inside.main.action;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.report.ReportDeviceEnvCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;

import org.json.JSONObject;

public class ReportDeviceEnvAction implements SdkAction {

    private final String tag = "inside-ReportDeviceEnvAction";

    @Override
    public String getActionName() {
        return ActionEnum.REPORT_DEVICE_ENV.getActionName();
    }

    @Override
    public OperationResult execute(JSONObject params) {
        // The code is SUCCESS before and after the service start, and no payload is set. Nothing
        // from the service is read, and an exception from startService is not caught here, so it
        // reaches the caller.
        OperationResult<ReportDeviceEnvCode> result = new OperationResult<>(ReportDeviceEnvCode.SUCCESS, getActionName());
        // report device location
        ServiceExecutor.startService("REPORT_DEVICE_LOCATION_SERVICE", "");
        result.setCode(ReportDeviceEnvCode.SUCCESS);
        return result;
    }
}
