/*
 * Carries the device risk string and a reserve string returned by a device risk query.
 * initWithJSONObject fills both fields from the "deviceRisk" and "reserve" keys, and toJSONObject
 * writes them back under the same keys. For Parcel transport the order is fixed: deviceRisk first,
 * then reserve, in both writeToParcel and the Parcel constructor.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QueryDeviceRisk method return object
 */
public class QueryDeviceRiskResult extends BaseResult
        implements Parcelable {
    public static final Creator<QueryDeviceRiskResult> CREATOR = new Creator<QueryDeviceRiskResult>() {
        public final QueryDeviceRiskResult createFromParcel(Parcel parcel) {
            return new QueryDeviceRiskResult(parcel);
        }

        public final QueryDeviceRiskResult[] newArray(int i) {
            return new QueryDeviceRiskResult[i];
        }
    };
    private String mDeviceRisk;
    private String mReserve;
    
    public QueryDeviceRiskResult() {
    }

    /**
     * The read order must match writeToParcel; swapping the two lines would put the risk text into
     * mReserve and the reserve into mDeviceRisk.
     */
    public QueryDeviceRiskResult(Parcel parcel) {
        mDeviceRisk = parcel.readString();
        mReserve = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取设备风险信息。
     *
     * @return String
     */
    public String getDeviceRisk() {
        return mDeviceRisk;
    }

    /**
     * 获取保留域
     *
     * @return String
     */
    public String getReserve() {
        return mReserve;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // Each missing key becomes "", so {"deviceRisk":"x"} gives mDeviceRisk "x" and mReserve
        // "". A null object changes neither field.
        setDeviceRisk(jsonObject.optString("deviceRisk", ""));
        setReserve(jsonObject.optString("reserve", ""));
    }

    public void setDeviceRisk(String deviceRisk) {
        mDeviceRisk = deviceRisk;
    }

    public void setReserve(String reserve) {
        mReserve = reserve;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Fields still null are left out of the output, because org.json removes a key when it
            // is put with a null value. If put throws, the stack trace is printed and the partly
            // filled object is returned.
            jsonObject.put("deviceRisk", mDeviceRisk);
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "QueryDeviceRiskResult{"
                + "mDeviceRisk='" + mDeviceRisk + '\''
                + ", mReserve='" + mReserve + '\''
                + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mDeviceRisk);
        parcel.writeString(mReserve);
    }
}
