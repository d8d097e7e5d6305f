/*
 * Describes a city entry with a target id, city name, city code and app code, and moves it as a
 * Parcelable in that order. LntSupportCityResp uses it both for the recommended city and for each
 * available city.
 */
package com.meizu.cardwallet.data.snbdata;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

@Keep
public class LntSupportCity implements Parcelable {
    private  String app_code;
    private  String city_code;

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getTarget_id() {
        return target_id;
    }

    /**
     * Stores the argument and returns it, so the call can be used inside an expression.
     */
    public String setTarget_id(String target_id) {
        this.target_id = target_id;
        return target_id;
    }

    private  String target_id;

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getApp_code() {
        return app_code;
    }

    public void setApp_code(String app_code) {
        this.app_code = app_code;
    }

    private String city_name;

     /**
      * Copies target_id, city_name, city_code and app_code into the fields.
      */
     public LntSupportCity(String target_id, String trans_code, String city_name, String city_code, String use_stand, String app_code){
         this.target_id = target_id;
         this.city_name = city_name;
         this.city_code = city_code;
         this.app_code = app_code;
    }

    @Override
    public String toString() {
        return "LntSupportCity{" +
                ", city_name='" + city_name + '\'' +
                ", app_code='" + app_code + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.target_id);
        dest.writeString(this.city_name);
        dest.writeString(this.city_code);
        dest.writeString(this.app_code);
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public LntSupportCity() {
    }

    protected LntSupportCity(Parcel in) {
        this.target_id = in.readString();
        this.city_name = in.readString();
        this.city_code = in.readString();
        this.app_code = in.readString();

    }

    /**
     * Rebuilds entities through the Parcel constructor; newArray only allocates null slots.
     */
    public static final Creator<LntSupportCity> CREATOR = new Creator<LntSupportCity>() {
        @Override
        public LntSupportCity createFromParcel(Parcel source) {
            return new LntSupportCity(source);
        }

        @Override
        public LntSupportCity[] newArray(int size) {
            return new LntSupportCity[size];
        }
    };
}
