package com.meizu.business.user.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;
import com.meizu.apdu.channel.Channel2;
import com.meizu.business.snbbean.ResponseData;
import com.meizu.business.snbbean.SnbRequest;
import com.meizu.business.snbbean.SnbResponse;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.exception.SnowballException;
import com.meizu.tsmcommon.util.ResultSerializer;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Runs an OTA task (category 1) through SnbTask's loop: the server's commands go to the SE and their
 * results go back, step by step, until the script ends. Every step goes to the address the task was
 * given (the TSM OTA address) with the applet request as the callers gave it, and the result names
 * the last command that ran on the SE (last_cmd, which the OTA callers read).
 */
public class OtaContextTask extends SnbTask {
    private String url;

    @Override
    protected void prepare(Context context, String requestJson, String url) throws SnowballException {
        super.prepare(context, requestJson, url);
        this.url = url;
        AppletRequest applet = ResultSerializer.getInstance().parseJson(requestJson, AppletRequest.class);
        if (applet != null) {
            // The whole caller JSON is kept, so keys that SnbRequest does not declare are still
            // sent. When parsing gives null, the request is null too.
            applet.input = JsonParser.parseString(requestJson).getAsJsonObject();
        }
        request = applet;
        requestParam.setRequestObj(request);
    }

    @Override
    protected TaskResult<String> executeRecursive(Context context, TaskResult<String> resultStr,
            SnbRequest request, SnbResponse response, Channel2 channel, boolean isFirst)
            throws SnowballException {
        ResponseData data = response == null ? null : (ResponseData) response.getResp_data();
        // The last command is recorded before the step runs. A missing, null or empty command list
        // leaves the previous last_cmd in place.
        if (data != null && data.getCommands() != null && !data.getCommands().isEmpty()) {
            resultStr.setLastCmd(data.getCommands().get(data.getCommands().size() - 1));
        }
        return super.executeRecursive(context, resultStr, request, response, channel, isFirst);
    }

    @Override
    protected String getServerUrl() {
        return url;
    }

    /** The callers' applet request with the script's step, session and command results. */
    @JsonAdapter(AppletRequest.Writer.class)
    static class AppletRequest extends SnbRequest {
        transient JsonObject input;

        static class Writer implements JsonSerializer<AppletRequest> {
            @Override
            public JsonElement serialize(AppletRequest src, Type type, JsonSerializationContext context) {
                // Copying first keeps input unchanged, so each step starts again from the caller's
                // JSON.
                JsonObject json = src.input.deepCopy();
                // Serializing as SnbRequest uses that type's reflective adapter instead of this
                // one, which avoids recursion. The transient input is left out. SnbRequest's
                // fields overwrite caller keys of the same name.
                for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(src, SnbRequest.class)
                        .getAsJsonObject().entrySet()) {
                    json.add(field.getKey(), field.getValue());
                }
                return json;
            }
        }
    }
}
