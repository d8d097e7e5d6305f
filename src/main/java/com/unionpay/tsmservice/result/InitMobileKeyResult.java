/*
 * Holds the update type, download URL, client description and reserve strings returned by a
 * mobile-key init call, with conversion to and from JSON and a Parcel. The JSON keys are
 * updateType, downloadUrl, clientDesc and reserve. The Parcel carries the fields in the order
 * updateType, downloadUrl, clientDesc, reserve, which both writeToParcel and the Parcel
 * constructor follow. CREATOR builds instances through that constructor.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class InitMobileKeyResult extends BaseResult implements Parcelable {

    private String mUpdateType;
    private String mDownloadUrl;
    private String mClientDesc;
    private String mReserve;

    public InitMobileKeyResult() {
        
    }

    /**
     * The read order matches writeToParcel: downloadUrl comes second, before clientDesc.
     */
    public InitMobileKeyResult(Parcel parcel) {

        mUpdateType = parcel.readString();
        mDownloadUrl = parcel.readString();
        mClientDesc = parcel.readString();
        mReserve = parcel.readString();
    }

    public String getClientDesc() {
        return mClientDesc;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getReserve() {
        return mReserve;
    }

    public String getUpdateType() {
        return mUpdateType;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {

        // Null input keeps the existing values.
        if (jsonObject == null)
            return;

        // Fields are set in a different order than the Parcel uses, with clientDesc before
        // downloadUrl. This does not matter because each value is looked up by key, and a missing
        // key gives "".
        setUpdateType(jsonObject.optString("updateType", ""));
        setClientDesc(jsonObject.optString("clientDesc", ""));
        setDownloadUrl(jsonObject.optString("downloadUrl", ""));
        setReserve(jsonObject.optString("reserve", ""));
    }

    public void setClientDesc(String clientDesc) {
        this.mClientDesc = clientDesc;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public void setReserve(String reserve) {
        this.mReserve = reserve;
    }

    public void setUpdateType(String updateType) {
        this.mUpdateType = updateType;
    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject jsonObject = new JSONObject();
        // Put errors are only printed, so an object is always returned.
        try {
            jsonObject.put("updateType", mUpdateType);
            jsonObject.put("downloadUrl", mDownloadUrl);
            jsonObject.put("clientDesc", mClientDesc);
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static final Creator<InitMobileKeyResult> CREATOR = new Creator<InitMobileKeyResult>() {
        @Override
        public final InitMobileKeyResult createFromParcel(Parcel source) {
            return new InitMobileKeyResult(source);
        }

        @Override
        public final InitMobileKeyResult[] newArray(int size) {
            return new InitMobileKeyResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This write order is the contract with the Parcel constructor; reordering either side
        // swaps values, so the URL would land in mClientDesc.
        dest.writeString(mUpdateType);
        dest.writeString(mDownloadUrl);
        dest.writeString(mClientDesc);
        dest.writeString(mReserve);
    }

    @Override
    public String toString() {
        return "InitMobileKeyResult{" +
                "mUpdateType='" + mUpdateType + '\'' +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mClientDesc='" + mClientDesc + '\'' +
                ", mReserve='" + mReserve + '\'' +
                '}';
    }
}
