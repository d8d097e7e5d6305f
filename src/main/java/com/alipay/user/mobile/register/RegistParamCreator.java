/*
 * Rebuilds RegistParam instances from a Parcel via RegistParam's Parcel constructor, and allocates
 * typed RegistParam arrays.
 */
package com.alipay.user.mobile.register;

import android.os.Parcel;
import android.os.Parcelable;

final class RegistParamCreator implements Parcelable.Creator<RegistParam> {

    @Override
    public RegistParam createFromParcel(Parcel parcel) {
        return new RegistParam(parcel);
    }

    @Override
    public RegistParam[] newArray(int i) {
        // Elements start null.
        return new RegistParam[i];
    }

}
