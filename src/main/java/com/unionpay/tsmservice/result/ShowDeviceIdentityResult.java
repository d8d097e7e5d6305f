/*
 * Holds the reserve string returned when the device identity is shown, and moves it between JSON,
 * under the "reserve" key, and a Parcel as one string. There is no other state, so the Parcel
 * constructor reads exactly one string to match writeToParcel. Parsing fills the field with ""
 * when the key is absent, and leaves it unchanged when the object is null.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShowDeviceIdentity method return object
 */
public class ShowDeviceIdentityResult extends BaseResult
        implements Parcelable {
    public static final Creator<ShowDeviceIdentityResult> CREATOR = new Creator<ShowDeviceIdentityResult>() {
        public final ShowDeviceIdentityResult createFromParcel(Parcel parcel) {
            return new ShowDeviceIdentityResult(parcel);
        }

        public final ShowDeviceIdentityResult[] newArray(int i) {
            return new ShowDeviceIdentityResult[i];
        }
    };
    private String mReserve;

    public ShowDeviceIdentityResult() {
    }

    /**
     * Reads back the one string that writeToParcel writes; any added field needs a read and a
     * write in the same position.
     */
    public ShowDeviceIdentityResult(Parcel parcel) {
        mReserve = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取保留域
     *
     * @return
     */
    public String getReserve() {
        return mReserve;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // For example, {"reserve":"r"} sets mReserve to "r", while {} sets it to "".
        setReserve(jsonObject.optString("reserve", ""));
    }

    /**
     * 设置保留域
     *
     * @param reserve
     */
    public void setReserve(String reserve) {
        mReserve = reserve;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null mReserve makes put remove the key, so the output is {} rather than containing
            // a JSON null.
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "ShowDeviceIdentityResult{"
                + "mReserve='" + mReserve + '\''
                + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mReserve);
    }
}
