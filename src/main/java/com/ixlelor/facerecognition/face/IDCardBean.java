/*
 * Holds ID card data parsed from a server response and can be passed between components as a
 * Parcelable. parseData reads result and res_info first, then fills the four card fields from
 * result_rows only when result is 0.
 */
package com.ixlelor.facerecognition.face;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlelor.net.bean.BaseCompatibleResultData;

import org.json.JSONObject;

public class IDCardBean extends BaseCompatibleResultData implements Parcelable{
    public String citizenId;
    public String name;
    public String creditFront;
    public String creditBack;

    public IDCardBean() {
    }

    @Override
    public boolean parseData(JSONObject obj) throws Exception {
        boolean isSuccess = false;
        // getInt and getString throw JSONException when result or res_info is missing, so such a
        // response fails by exception rather than by returning false.
        result = obj.getInt("result");
        resInfo = obj.getString("res_info");
        if (result == 0) {

            JSONObject resultRows = obj.optJSONObject("result_rows");
            if (resultRows!=null) {
                citizenId = resultRows.optString("citizen_id");
                name = resultRows.optString("name");
                creditFront = resultRows.optString("credit_front_url");
                creditBack = resultRows.optString("credit_back_url");
                // Returns true only when result is 0 and result_rows exists. optString leaves
                // absent card fields as empty strings.
                return true;
            }
        }
        return isSuccess;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor. result and resInfo are
        // not written, so they are lost after a parcel round trip.
        dest.writeString(this.citizenId);

        dest.writeString(this.name);

        dest.writeString(this.creditFront);
        dest.writeString(this.creditBack);
    }
    public static final Parcelable.Creator <IDCardBean> CREATOR =new Parcelable.Creator<IDCardBean>(){
        @Override
        public IDCardBean createFromParcel(Parcel source) {
            return new IDCardBean(source);
        }

        @Override
        public IDCardBean[] newArray(int size) {
            return new IDCardBean[size];
        }
    };
    protected IDCardBean(Parcel in){
        this.citizenId=in.readString();
        this.name=in.readString();
        this.creditFront=in.readString();
        this.creditBack=in.readString();
    }
}
