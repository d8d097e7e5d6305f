package cn.telvotec.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply of each eID engine call to the calling app: a code (0 success), a message and the
 * call's values as one JSON object (content). It crosses the binder as code, message, content.
 */
public class RespParams implements Parcelable {
    private long code;
    private String message;
    private final JSONObject content;

    public RespParams() {
        this(0L, "", new JSONObject());
    }

    /**
     * Keeps the given content object itself; RespParamsBuilder.build passes its own.
     */
    RespParams(long code, String message, JSONObject content) {
        this.code = code;
        this.message = message;
        this.content = content;
    }

    /**
     * Reads long, string, string in the order writeToParcel writes them.
     */
    protected RespParams(Parcel in) {
        code = in.readLong();
        message = in.readString();
        JSONObject json;
        try {
            String text = in.readString();
            // Null or non-JSON content text gives an empty object, so content is never null.
            json = text == null ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        content = json;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The values as JSON text. */
    public String getContent() {
        return content.toString();
    }

    /** One value of the content, "" when absent. */
    public String get(String key) {
        // Non-string values come back as text, e.g. a nested object as its JSON.
        return content.optString(key, "");
    }

    /**
     * The live object: changes made through it show in getContent and in the parcel.
     */
    JSONObject content() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(code);
        dest.writeString(message);
        // Content crosses as JSON text and is parsed again on the other side.
        dest.writeString(content.toString());
    }

    public static final Creator<RespParams> CREATOR = new Creator<RespParams>() {
        @Override
        public RespParams createFromParcel(Parcel in) {
            return new RespParams(in);
        }

        @Override
        public RespParams[] newArray(int size) {
            return new RespParams[size];
        }
    };

    @Override
    public String toString() {
        return "RespParams{code=" + code + ", message=" + message + ", content=" + content + "}";
    }
}
