package parser;

import android.text.TextUtils;

import com.meizu.mznfcpay.common.Result;

import org.json.JSONObject;

/**
 * Checks that a server reply body is a JSON object before the caller maps it onto its model.
 * A missing or non-JSON body is a failure written into the result.
 */
public class JsonResponseParser {

    /**
     * Returns the body when it is a JSON object, else null with the result marked failed.
     */
    public String parse(String body, Result result) {
        if (TextUtils.isEmpty(body)) {
            Result.setSuccess(result, false);
            // Only sets a message if the result has none yet, so an earlier message stays. An
            // empty body counts as a network error.
            Result.setMessageIfNull(result, "网络错误");
            return null;
        }
        try {
            // Parsed only to check the body. The parsed object is dropped and the body string is
            // returned. A JSON array fails here.
            new JSONObject(body);
            return body;
        } catch (Exception e) {
            Result.setSuccess(result, false);
            Result.setMessageIfNull(result, "数据解析错误");
            return null;
        }
    }
}
