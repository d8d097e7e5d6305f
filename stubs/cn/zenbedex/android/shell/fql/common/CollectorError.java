// Stand-in for the device-data collector SDK's error log (cn.zenbedex.android.shell.fql.common.CollectorError),
// which is not in the tree: keeps the errors the collectors add, in order, and reports them.
package cn.zenbedex.android.shell.fql.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CollectorError {

    /** The kinds of error the collectors add; the error code has one bit per kind that occurred. */
    public enum TYPE {
        ERROR_GETSERVICE_NULL,
        ERROR_TRANSFORM,
        ERROR_SDCARD_FILE,
        ERROR_SIZE_LIMIT
    }

    private static final JSONArray errors = new JSONArray();
    private static int errorCode = 0;

    private CollectorError() {
    }

    public static synchronized void addError(TYPE type, Object detail) {
        errorCode |= 1 << type.ordinal();
        JSONObject entry = new JSONObject();
        try {
            entry.put("type", type.name());
            entry.put("detail", detail);
        } catch (JSONException ignored) {
        }
        errors.put(entry);
    }

    public static synchronized int getErrorCode() {
        return errorCode;
    }

    public static synchronized String getErrorMsg() {
        return errors.toString();
    }

    /** Describes a caught throwable; does not add it to the log. */
    public static JSONObject catchErr(Throwable e) {
        JSONObject error = new JSONObject();
        try {
            error.put("class", e.getClass().getName());
            error.put("message", String.valueOf(e.getMessage()));
        } catch (JSONException ignored) {
        }
        return error;
    }
}
