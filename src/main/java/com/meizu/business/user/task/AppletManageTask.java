/*
 * Runs an applet management request. The category given at construction picks both the context
 * task and the server URL: category 2 uses a script task and the script URL, and any other value
 * uses an OTA task and the OTA server. The input is checked first. Its instance_id is then
 * adjusted, taken from target_id for category 2 and blanked when it reads "none", and the
 * rewritten JSON goes to the context task's doRequest. The result is serialized to JSON, logged
 * with the elapsed time and returned.
 */
package com.meizu.business.user.task;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.business.bean.WSProviderBean;
import com.meizu.business.config.BusinessConfigs;
import com.meizu.business.config.URLConfig;
import com.meizu.tsmcommon.bean.TargetIdBean;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.exception.SnowballException;
import com.meizu.tsmcommon.logging.LogUtil2;
import com.meizu.tsmcommon.util.ResultSerializer;

public class AppletManageTask extends BaseTask {

    private String tag = " appletManage ";
    private int category;

    public AppletManageTask(int category) {
        this.category = category;
    }

    @Override
    public String execute(TaskParam param) throws SnowballException {

        long startRequestServerTimeMillis = System.currentTimeMillis();

        // The request runs only when this returns 0. Any other value skips it, and an empty
        // default TaskResult is serialized instead.
        int checkResult = helper.checkInput(param, this, true, false);

        TaskResult<String> taskResult = new TaskResult<String>();

        WSProviderBean ccareWSProviderBeanObj = null;

        // Parsed from the raw input whatever the check result, but used only inside the checked
        // branch below.
        ccareWSProviderBeanObj = ResultSerializer.getInstance().fromJson(param.getInputParam(), WSProviderBean.class);
        if (checkResult == 0) {

            // For category 2, the input's target_id replaces instance_id whenever the TargetIdBean
            // parses.
            if (category == 2) {
                TargetIdBean targetIdBean = ResultSerializer.getInstance().fromJson(param.getInputParam(), TargetIdBean.class);
                if (targetIdBean != null) {
                    ccareWSProviderBeanObj.setInstance_id(targetIdBean.target_id);
                }
            }
            // The literal "none" means no instance and is sent as an empty string. getInstance_id
            // must be non-null here, or equals throws.
            if (ccareWSProviderBeanObj.getInstance_id().equals("none")) {
                ccareWSProviderBeanObj.setInstance_id("");
                LogUtil2.info(tag + " instance_id is none,not loadinstall,no need to synchronized card status ");
            } else {
                LogUtil2.info(tag + " instance_id is " + ccareWSProviderBeanObj.getInstance_id() +
                        " maybe loadinstall, need to synchronized card status ");
            }
            LogUtil2.infoTagged(tag, "catagory " + this.category);

            ContextTask contextTask = null;

            // Unknown categories fall back to the same OTA task as category 1, which matches the
            // fallback in getServerUrl.
            switch (this.category) {
                case 1:
                    contextTask = new OtaContextTask();

                    break;
                case 2:
                    contextTask = new ScriptContextTask();

                    break;
                default:
                    contextTask = new OtaContextTask();
            }

            // Only instance_id is rewritten; every other field of the input goes to the server as given.
            JsonObject input = JsonParser.parseString(param.getInputParam()).getAsJsonObject();
            input.addProperty("instance_id", ccareWSProviderBeanObj.getInstance_id());
            // The URL also comes from the category, so the task type and the URL always agree.
            taskResult = contextTask.doRequest(param.getContext(), input.toString(), this.getServerUrl());
        }
        LogUtil2.infoTagged(tag, tag + "  result =" + taskResult.getResult_code());

        String result = ResultSerializer.getInstance().toJson(taskResult);

        // The cost time counts from the start of execute, so it includes the input checks and
        // parsing as well as the request.
        LogUtil2.infoTagged(tag, tag + "_call_api_response=  result =" + result + " costtime:" + (System.currentTimeMillis() - startRequestServerTimeMillis) + " ms ");

        return result;
    }

    @Override
    protected String getServerUrl() {
        String serverUrl;
        // The category is fixed at construction, so a task instance always targets the same
        // server.
        switch (category) {
            case 1:
                serverUrl = BusinessConfigs.fetchTsmServer2Ota();
                break;
            case 2:
                serverUrl = URLConfig.REQUEST_SCRIPT;
                break;
            default:
                serverUrl = BusinessConfigs.fetchTsmServer2Ota();
        }

        return serverUrl;
    }
}
