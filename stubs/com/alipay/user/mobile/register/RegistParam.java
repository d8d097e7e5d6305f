// Stand-in for the login SDK's registration parameters com.alipay.user.mobile.register.RegistParam,
// a Parcelable whose creator (RegistParamCreator) is in the tree; it carries the registering
// account's region and mobile number.
package com.alipay.user.mobile.register;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistParam implements Parcelable {
    public static final Parcelable.Creator<RegistParam> CREATOR = new RegistParamCreator();

    public String registAccount;
    public String countryCode;

    public RegistParam() {
    }

    RegistParam(Parcel in) {
        registAccount = in.readString();
        countryCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(registAccount);
        dest.writeString(countryCode);
    }
}
