/*
 * Holds the reserve string that comes back from a PIN change, and converts it to and from JSON and
 * an Android Parcel. initWithJSONObject reads the "reserve" key and toJSONObject writes it back
 * under the same key. The Parcel constructor reads the one string that writeToParcel writes, so
 * the two must change together.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPINResult extends BaseResult
        implements Parcelable {
    public static final Creator<ModifyPINResult> CREATOR = new Creator<ModifyPINResult>() {
        public final ModifyPINResult createFromParcel(Parcel parcel) {
            return new ModifyPINResult(parcel);
        }

        public final ModifyPINResult[] newArray(int i) {
            return new ModifyPINResult[i];
        }
    };
    private String mReserve;

    public ModifyPINResult() {
    }

    /**
     * Reads the single string written by writeToParcel; adding a field means adding a read here in
     * the same position as its write.
     */
    public ModifyPINResult(Parcel parcel) {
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

        // When the key is absent, optString gives "" rather than null. A null object returns early
        // and leaves mReserve as it was, which is null on a new instance.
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
            // org.json drops a key whose value is null, so a result whose reserve was never set
            // serializes to an empty object.
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "ModifyPINResult{"
                + "mReserve='" + mReserve + '\''
                + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mReserve);
    }
}
