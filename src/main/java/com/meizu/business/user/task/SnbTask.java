/*
 * Runs a server-driven APDU script as a chain of rounds. In each round, the commands from the
 * previous server response are executed through apduExecutor, their results are attached to the
 * request, and the request is posted back to fetch the next step. doRequest() calls prepare()
 * first, which parses the operate JSON into the request field, configures requestParam and starts
 * with an empty SnbResponse. executeRecursive() then calls itself once per successful server
 * round. It carries forward the channel left by the last command batch, so later commands can run
 * on it.
 */
package com.meizu.business.user.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.meizu.apdu.channel.Channel2;
import com.meizu.business.config.URLConfig;
import com.meizu.business.snbbean.CommandResults;
import com.meizu.business.snbbean.ResponseData;
import com.meizu.business.snbbean.SnbRequest;
import com.meizu.business.snbbean.SnbResponse;
import com.meizu.business.user.RequestHeaders;
import com.meizu.business.util.BusinessSettings;
import com.meizu.tsmagent.util.LogUtils2;
import com.meizu.tsmcommon.bean.Command;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.exception.SnowballException;
import com.meizu.tsmcommon.util.ResultSerializer;
import com.meizu.tsmcommon.util.StringUtils2;

import java.lang.reflect.Type;
import java.util.List;

/**
 * snb execute script task.
 */
public class SnbTask extends ContextTask<SnbRequest, SnbResponse> {

    /**
     * Parses the script request, then runs the command and server round-trip loop from the first
     * step until the script ends or fails. All channels on the manager are closed afterwards,
     * whether or not the loop returns normally.
     */
    @Override
    public TaskResult<String> doRequest(Context context, String operate, String url)
            throws SnowballException {
        String taskName = " operate param " + operate;
        LogUtils2.log("WTaskProcessSnb", taskName);

        // Sets the request and response fields that are passed into the first executeRecursive
        // call below.
        prepare(context, operate, url);

        apduExecutor.setChannelManager(BusinessSettings.getInstance().getChannelManager());
        TaskResult<String> result;
        try {
            result = executeRecursive(context, new TaskResult<String>(), request,
                    response, null, true);
        } finally {
            apduExecutor.getChannelManager().closeChannlAll();
        }
        return result;
    }

    @Override
    protected void prepare(Context context, String operate, String url)
            throws SnowballException {
        // A null parse result leaves the headers unset; executeRecursive then reports a fixed
        // error without any network call.
        request = ResultSerializer.getInstance().parseJson(operate, SnbRequest.class);
        requestParam.setContext(context);
        if (request != null) {
            requestParam.setHeaderParam(RequestHeaders.buildHeaders(context, operate,
                    request.getExtra_info()));
        }
        requestParam.setServerUrl(url);
        requestParam.setRequestMethod(1);
        requestParam.setRequestType(3);
        requestParam.setResponseType(5);
        // The request object is set only here; later rounds change this same object in place
        // (command results, session, current step) and never call setRequestObj again.
        requestParam.setRequestObj(request);

        // The empty response has no resp_data, so the first round executes no commands and only
        // posts the initial request.
        response = new SnbResponse();
    }

    /**
     * recursive script execute and snb request.
     * @param context android context.
     * @param resultStr task result to fill.
     * @param request snb request.
     * @param response snb response.
     * @param channel the lastly opened channel.
     * @param isFirst first request or not.
     * @return the string of task result.
     * @throws SnowballException exception.
     */
    protected TaskResult<String> executeRecursive(Context context, TaskResult<String> resultStr,
            SnbRequest request, SnbResponse response, Channel2 channel, boolean isFirst)
            throws SnowballException {
        LogUtils2.log("WTaskProcessSnb", " recursion start ");
        try {
            // A null request or response ends the chain at once with a fixed error message in
            // resultStr.
            if (request == null || response == null) {
                String result_msg = "异常错误";
                resultStr.setResult_code(resultStr.getResult_code() + "");
                resultStr.setResult_msg(result_msg);
            } else {
                // On the first round this is the empty SnbResponse from prepare(); on later rounds
                // it is the parsed response of the previous server call.
                ResponseData responseData = (ResponseData) response.getResp_data();
                if (responseData == null) {
                    LogUtils2.log("WTaskProcessSnb", " recursion start responseData is null");
                } else {
                    // Each server response can change the client log parameters through its
                    // extra_info.
                    helper.loadClientLogParams(responseData.getExtra_info());
                }
                Channel2 resultChannel = channel;

                if (responseData != null && responseData.getCommands() != null) {
                    List<Command> commandList = responseData.getCommands();
                    // The returned data is the channel left after the batch; it replaces the
                    // incoming channel and is passed into the next recursion. When there are no
                    // commands, the incoming channel is passed on unchanged.
                    TaskResult<Channel2> result = apduExecutor.executeCommands(context,
                            commandList, channel);
                    resultChannel = result.getData();
                    CommandResults commandResults = new CommandResults();
                    // A result code of "0" marks the batch as succeeded. The command list is
                    // attached either way, so the server also receives the results of a failed
                    // batch.
                    if (result.getResult_code().equals("0")) {
                        commandResults.setSucceed(true);
                    } else {
                        commandResults.setSucceed(false);
                        LogUtils2.log("WTaskProcessSnb", " commandList execute failed");
                    }
                    commandResults.setResults(commandList);
                    request.setCommand_results(commandResults);
                    LogUtils2.log("WTaskProcessSnb", " execute apdu current step:"
                            + responseData.getNext_step());
                }

                if (shouldContinue(request, response)) {
                    long timebegin = System.currentTimeMillis();

                    // The first call goes to the url given to doRequest. After a successful call
                    // the URL is switched to getServerUrl(), so every later round goes to
                    // URLConfig.REQUEST_SCRIPT.
                    TaskResult resultTsm = BusinessSettings.getInstance().getNetworkClient().requestData(
                            requestParam, Object.class);
                    if (resultTsm != null) {
                        LogUtils2.log("WTaskProcessSnb", " resultTsm:" + resultTsm.getResult_code());
                    }
                    if (resultTsm != null && resultTsm.getResult_code().equals("0")) {
                        requestParam.setServerUrl(getServerUrl());

                        String jsondata = ResultSerializer.getInstance().toJson(resultTsm.getData());
                        if (jsondata != null) {
                            LogUtils2.log("WTaskProcessSnb", " jsondata:" + jsondata);
                        }
                        // The data was requested as Object.class, so it is serialized back to JSON
                        // and parsed again. The Gson TypeToken keeps the SnbResponse<ResponseData>
                        // generic type so resp_data comes back as ResponseData.
                        Type tsmtype = new TypeToken<SnbResponse<ResponseData>>() { }.getType();
                        SnbResponse<ResponseData> response1venus = (SnbResponse<ResponseData>) ResultSerializer
                                .getInstance().fromJson(jsondata, tsmtype);
                        if (response1venus == null) {
                            String result_msg = "response is null";
                            resultStr.setResult_code("异常错误");
                            resultStr.setResult_msg(result_msg);
                            return resultStr;
                        }

                        int statusCode = StringUtils2.toInt(response1venus.getResp_code());
                        // The result code and message are overwritten on every round, so the
                        // caller sees those of the last server response.
                        resultStr.setResult_code(statusCode + "");
                        resultStr.setResult_msg(response1venus.getResp_msg());
                        if (statusCode == 0) {
                            ResponseData sd = response1venus.getResp_data();
                            if (sd != null) {
                                // The session and the next step are copied into the request so the
                                // next post carries them. The recursive call then executes the
                                // commands of this response.
                                request.setSession(sd.getSession());
                                request.setCurrent_step(sd.getNext_step());

                                String resultSnb = " request server finish execute_step:"
                                        + sd.getNext_step();

                                LogUtils2.log("WTaskProcessSnb", resultSnb + ",costtime:"
                                        + (System.currentTimeMillis() - timebegin)
                                        + " ms" + ",resultStr=" + resultStr);
                                // Recursion depth grows by one per server round, and the deepest
                                // call's result is passed back up unchanged.
                                resultStr = executeRecursive(context, resultStr, request,
                                        response1venus, resultChannel, false);
                            } else {
                                String result = " request server failed, "
                                        + "response data is null";
                                LogUtils2.log("WTaskProcessSnb", result);
                            }
                        } else {
                            String result = " request server failed, "
                                    + "response status: " + statusCode;
                            LogUtils2.log("WTaskProcessSnb", result);
                        }
                    } else {
                        if (resultTsm != null) {
                            // A network-level failure keeps the client's own code and message. A
                            // null result is reported as 400814 with a fixed message.
                            resultStr.setResult_code(resultTsm.getResult_code());
                            resultStr.setResult_msg(resultTsm.getResult_msg());
                        } else {
                            resultStr.setResult_code("400814");
                            resultStr.setResult_msg("no data from server ");
                        }
                        LogUtils2.log("WTaskProcessSnb",
                                " request server failure result=" + resultStr);
                    }
                }
            }
            LogUtils2.log("WTaskProcessSnb", " recursion end result_code="
                    + resultStr.getResult_code());
            return resultStr;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a SnowballException thrown by a deeper round, is wrapped
            // again with code 499999 and the original message at every level of recursion.
            throw new SnowballException(e.getMessage(), 499999);
        }
    }

    @Override
    protected String getServerUrl() {
        return URLConfig.REQUEST_SCRIPT;
    }

    /**
     * judge to execute next script.
     * @param request snb request.
     * @param response snb response.
     * @return true if want to next script, else false.
     */
    private boolean shouldContinue(SnbRequest request, SnbResponse response) {
        boolean continueScript;
        // A current step of "BOF" always continues, whatever the response holds.
        if ("BOF".equalsIgnoreCase(request.getCurrent_step())) {
            continueScript = true;
        } else {
            String next_step = ((ResponseData) response.getResp_data()).getNext_step();
            // Stops only when next_step equals "eof" in any letter case. For example, "EOF" gives
            // false, while "" and "step2" both give true.
            continueScript = StringUtils2.isEmpty(next_step)
                    || (!StringUtils2.isEmpty(next_step) &&
                    !next_step.equalsIgnoreCase("eof"));
        }
        return continueScript;
    }
}
