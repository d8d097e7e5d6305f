/*
 * Sends one OTA command to the TSM server, using a response class given at construction to choose
 * both how the task's input JSON is parsed and how the reply is deserialized. prepareRequest()
 * builds a RequestTsmCommonOta from the parsed input plus the app's package name and version, and
 * rejects any other response class with an exception. execute() calls it first, then reads the
 * built request back to decide on logging. It posts the request through the shared network client
 * and returns the reply as JSON, or null when there is no data.
 */
package com.meizu.business.user.task;

import com.meizu.business.bean.RequestTsmCommonOta;
import com.meizu.business.bean.ResponseDefaultOrIgnoreAidInfo;
import com.meizu.business.bean.ResponseGetCmdList;
import com.meizu.business.bean.ResponseTsmCommonOta;
import com.meizu.business.bean.WSDefaultOrIgnoreAidInfoBean;
import com.meizu.business.bean.WSProviderBean;
import com.meizu.business.config.BusinessConfigs;
import com.meizu.business.util.BusinessSettings;
import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.exception.SnowballException;
import com.meizu.tsmcommon.logging.LogUtil2;
import com.meizu.tsmcommon.util.NetworkUtils;
import com.meizu.tsmcommon.util.ResultSerializer;

public class TsmCommonOtaTask<T> extends BaseTask {
    private String tag = "tsmCommonOta";
    /**
     * Passed to requestData as the target type and compared by class name in prepareRequest() to
     * pick the input bean.
     */
    private Class<T> dataType;

    public TsmCommonOtaTask(Class<T> clazz) {
        this.dataType = clazz;
    }

    @Override
    public String execute(TaskParam taskParam) throws SnowballException {
        long timeBegin = System.currentTimeMillis();

        prepareRequest(taskParam);
        boolean isPrint = true;
        // Reads back the request object that prepareRequest() just stored, to inspect its command.
        RequestTsmCommonOta tsmCommonOta = (RequestTsmCommonOta) requestParam.getRequestObj();
        if (tsmCommonOta != null && "getignoredaid"
                .equals(tsmCommonOta.getCommand())) {
            // The final response log for "getignoredaid" is printed only when
            // SEManager.logIgnoredAids is set; the success or failure lines above are logged
            // regardless.
            isPrint = SEManager.logIgnoredAids;
        }

        @SuppressWarnings("unchecked")
        TaskResult<T> tsmResult = BusinessSettings.getInstance()
                .getNetworkClient().requestData(requestParam, dataType);
        T data = tsmResult.getData();
        // Stays null when the reply has no data, so callers must handle a null return.
        String resultStr = null;
        if (data != null) {
            resultStr = ResultSerializer.getInstance().toJson(data);

            // dataType is expected to be a ResponseTsmCommonOta type; otherwise this cast throws
            // ClassCastException.
            ResponseTsmCommonOta responseTsmCommonOta = (ResponseTsmCommonOta) data;
            if ("000000".equals(responseTsmCommonOta.getResp_code())) {
                LogUtil2.infoTagged(tag, tag + "  tsmCommonOta execute successfully");
            } else {
                LogUtil2.infoTagged(tag, tag + "  tsmCommonOta execute failed: "
                        + ((ResponseTsmCommonOta) data).getResp_code());
            }
        } else {
            LogUtil2.infoTagged(tag, tag + "  tsmCommonOta execute failed");
        }
        if (isPrint) {
            LogUtil2.infoTagged(tag, tag + "_call_api_response=  result =" + resultStr
                    + " costtime:" + (System.currentTimeMillis() - timeBegin) + " ms ");
        }
        return resultStr;
    }

    @Override
    public void prepareRequest(TaskParam taskParam) throws SnowballException {
        requestParam.setContext(taskParam.getContext());
        requestParam.setHeaderParam(helper.buildRequestHeaders(taskParam.getContext(),
                0));
        requestParam.setRequestMethod(1);
        requestParam.setResponseType(5);
        requestParam.setRequestType(3);

        WSProviderBean wsBean = null;
        RequestTsmCommonOta tsmCommonOta = new RequestTsmCommonOta();
        LogUtil2.infoTagged(tag, tag + "  data class name: " + dataType.getName());
        // Only the default-or-ignore AID type reads an AID version and a default AID from the
        // input.
        if (ResponseDefaultOrIgnoreAidInfo.class.getName().equals(dataType.getName())) {
            wsBean = ResultSerializer.getInstance().parseJson(taskParam
                    .getInputParam(), WSDefaultOrIgnoreAidInfoBean.class);
            // A failed parse is reported here, before the casts below can run on a null bean.
            if (wsBean == null) {
                throw new SnowballException("wsBean is null");
            }
            tsmCommonOta.setAid_version(
                    ((WSDefaultOrIgnoreAidInfoBean) wsBean).getAid_version());
            tsmCommonOta.setDefault_aid(
                    ((WSDefaultOrIgnoreAidInfoBean) wsBean).getDefault_aid());
        } else if (ResponseGetCmdList.class.getName().equals(dataType.getName())) {
            wsBean = ResultSerializer.getInstance().parseJson(taskParam
                    .getInputParam(), WSProviderBean.class);
        }

        // Catches both an input that fails to parse as WSProviderBean and any dataType other than
        // the two handled above.
        if (wsBean == null) {
            throw new SnowballException("wsBean is null");
        }

        // The operation becomes the command that execute() checks for "getignoredaid".
        tsmCommonOta.setCommand(wsBean.getOperation());
        tsmCommonOta.setExtra_info(wsBean.getExtra_info());

        // Identifies the calling app to the server by its package name, version code (as a string)
        // and version name, all read from the context.
        tsmCommonOta.setPackage_name(NetworkUtils.getInstance().getPackageName(taskParam.getContext()));
        tsmCommonOta.setPackage_version_code(NetworkUtils.getInstance()
                .getVersionCode(taskParam.getContext()) + "");
        tsmCommonOta.setPackage_version_name(NetworkUtils.getInstance()
                .getVersionName(taskParam.getContext()));

        requestParam.setRequestObj(tsmCommonOta);
        requestParam.setServerUrl(getServerUrl());
    }

    @Override
    protected String getServerUrl() {
        return BusinessConfigs.fetchTsmServer2TsmCommonOta();
    }
}
