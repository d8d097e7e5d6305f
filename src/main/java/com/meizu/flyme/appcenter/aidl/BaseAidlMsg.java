/*
 * Carries one request or reply across processes over Binder: an integer action selecting the
 * operation, a result code, a string payload, two source strings and a host version code. The
 * message flattens itself into a Parcel field by field and is rebuilt from one in the same order,
 * so the Parcel constructor and writeToParcel must stay in step. Action and Code collect the
 * integer values used for action and code. createPackageInfo builds a small JSON string from
 * package details.
 */
package com.meizu.flyme.appcenter.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AIDL 抽象消息
 */

public class BaseAidlMsg implements Parcelable {

    /**
     * The AIDL stubs use this to rebuild a message from the bytes that follow a non-zero presence
     * flag.
     */
    public static final Creator<BaseAidlMsg> CREATOR = new Creator<BaseAidlMsg>() {
        @Override
        public BaseAidlMsg createFromParcel(Parcel in) {
            return new BaseAidlMsg(in);
        }

        @Override
        public BaseAidlMsg[] newArray(int size) {
            return new BaseAidlMsg[size];
        }
    };

    public int action;
    public int code;
    public String data = "";
    public String sourceApk = "";
    public String sourceApkInfo = "";
    public int hostVersionCode;

    public BaseAidlMsg() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value. String fields come back null if the sender wrote null, replacing
     * the empty-string defaults.
     */
    protected BaseAidlMsg(Parcel in) {
        action = in.readInt();
        code = in.readInt();
        data = in.readString();
        sourceApk = in.readString();
        sourceApkInfo = in.readString();
        hostVersionCode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
        dest.writeInt(code);
        dest.writeString(data);
        dest.writeString(sourceApk);
        dest.writeString(sourceApkInfo);
        dest.writeInt(hostVersionCode);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass means a subclass instance never equals a BaseAidlMsg with the same
        // fields.
        if (o == null || getClass() != o.getClass())
            return false;

        BaseAidlMsg aidlMsg = (BaseAidlMsg) o;

        if (action != aidlMsg.action)
            return false;
        if (code != aidlMsg.code)
            return false;
        // Only action, code and data decide equality; sourceApk, sourceApkInfo and hostVersionCode
        // are ignored, and two null data values count as equal.
        return data != null ? data.equals(aidlMsg.data) : aidlMsg.data == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal messages always get equal
        // hashes.
        int result = action;
        result = 31 * result + code;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BaseAidlMsg{" +
                "action=" + action +
                ", code=" + code +
                ", data='" + data + '\'' +
                '}';
    }

    public interface Action {
        int ACTION_WEBVIEW_CALLBACK = 9000;
        int ACTION_INSTALL_STATUS_CALLBACK = 1000;
        //install
        int ACTION_PACKAGE_INSTALL_CALLBACK = 1001;
        // getapp
        int ACTION_GET_RECOMMEND_APPS = 1002;
        int ACTION_ON_RECOMMEND_APPS_EXPOSURE = 1003;
        int ACTION_BATCH_INSTALL_APPS = 1004;
        int ACTION_ON_SWITCH_PHONE_MOVED_APPS_RECEIVED = 1005;
        int ACTION_DELETE_DOWNLOAD = 8;

        int ACTION_PERFORM_DOWNLOAD_CLICK = 1;
        int ACTION_PAUSE = 2;
        int ACTION_REGISTER_PACKAGE_LISTENER = 3;
        int ACTION_UNREGISTER_PACKAGE_LISTENER = 4;
        int ACTION_REGISTER_GLOBAL_LISTENER = 5;
        int ACTION_UNREGISTER_GLOBAL_LISTENER = 6;
        int ACTION_STATISTICS = 7;

        int ACTION_WEBVIEW_BIND_WX = 10000;
        int ACTION_WEBVIEW_BIND_WX_RESPONE = 10001;

        int ACTION_WEBVIEW_SINGLE_PROCESS = 8000;
        int ACTION_INSTALL_APP_BY_ID = 8002;
        int ACTION_IS_APP_INSTALL = 8001;
        int ACTION_INSTALL_BUTTON_CLICK = 8003;
        int ACTION_GET_APP_STATUS = 8004;
        int ACTION_UNINSTALL_APP = 8005;
        int ACTION_REQUEST_DOWNLOAD = 8006;
        int ACTION_NOTIFY_DATA_CHANGE_BY_PACKAGE_NAME = 8007;

        // 处理客户端区分返回状态
        int ACTION_INSTALL_APP_BY_ID_CALLBACK = 9001;
        int ACTION_INSTALL_BUTTON_CLICK_CALLBACK = 9002;
        int ACTION_NOTIFY_DATA_CHANGE_CALLBACK  = 9003;
    }

    public interface Code {
        int SUCCESS = 0;
        int ERROR = -1;
    }

    /**
     * Keys are added only for a non-empty pkgName and a non-zero appId or versionCode: ("", 5, 0)
     * yields {"appId":5} and (null, 0, 0) yields {}. A JSONException is printed, and the keys
     * added before it are still returned.
     */
    public static String createPackageInfo(String pkgName, int appId, int versionCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(pkgName)) {
                jsonObject.put("pkgname", pkgName);
            }
            if (appId != 0) {
                jsonObject.put("appId", appId);
            }
            if (versionCode != 0) {
                jsonObject.put("versioncode", versionCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

}
