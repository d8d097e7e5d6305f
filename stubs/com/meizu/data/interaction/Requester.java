/*
 * Stand-in for the maker's data-interaction library requester (not served by any registry): sends
 * the request a RequesterParam describes to the backend address setting (BackendAddress) and
 * reads the reply into a TaskResult (for a TSM task, the TSM's own result code and last APDU).
 */
package com.meizu.data.interaction;

import com.elterix.net.BackendAddress;
import com.google.gson.Gson;
import com.meizu.tsmcommon.bean.TaskResult;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Requester {
    /** requestMethod value for POST; any other value sends a GET. */
    public static final int METHOD_POST = 1;
    /** responseType of an OTA task: the reply is the TSM's task result (result_code, result_msg, last_cmd). */
    public static final int RESPONSE_TSM_TASK = 5;
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public Requester() {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * Sends the request. On a 2xx reply result_code is "0" and data is the body read as type (the
     * text itself for String); otherwise result_code is the HTTP code, or "-1" when no reply came,
     * and result_msg says why.
     */
    public <T> TaskResult<T> requestData(RequesterParam<?> param, Class<T> type) {
        TaskResult<T> result = new TaskResult<>();
        try {
            Request.Builder builder = new Request.Builder()
                    .url(BackendAddress.rewrite(param.getServerUrl()));
            Map<String, String> headers = param.getHeaderParam();
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        builder.header(e.getKey(), e.getValue());
                    }
                }
            }
            if (param.getRequestMethod() == METHOD_POST) {
                Object obj = param.getRequestObj();
                String body = obj == null ? "{}" : obj instanceof String ? (String) obj : gson.toJson(obj);
                builder.post(RequestBody.create(JSON, body));
            }
            Response response = client.newCall(builder.build()).execute();
            String text = response.body().string();
            if (response.isSuccessful()) {
                result.setResult_code("0");
                result.setResult_msg("success");
                result.setData(type == String.class ? type.cast(text) : gson.fromJson(text, type));
                if (param.getResponseType() == RESPONSE_TSM_TASK) {
                    // the TSM's reply is the task's result: its code, message and last APDU
                    TaskResult<?> tsm = text.trim().startsWith("{") ? gson.fromJson(text, TaskResult.class) : null;
                    if (tsm != null && tsm.getResult_code() != null) {
                        result.setResult_code(tsm.getResult_code());
                        result.setResult_msg(tsm.getResult_msg());
                        result.setLastCmd(tsm.getLastCmd());
                    }
                }
            } else {
                result.setResult_code(String.valueOf(response.code()));
                result.setResult_msg(text);
            }
        } catch (IOException | RuntimeException e) {
            result.setResult_code("-1");
            result.setResult_msg(String.valueOf(e));
        }
        return result;
    }
}
