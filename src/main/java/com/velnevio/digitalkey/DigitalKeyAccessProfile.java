/*
 * Holds a shared key's access profile as a standard profile number plus optional maker-specific
 * bytes. The profile moves in two forms: a Parcel and a JSON object. Both forms write the number
 * first and the bytes second, and each reader expects that same layout.
 */
package com.velnevio.digitalkey;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.velnevio.digitalkey.exception.GeneralException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a shared digital key may do: a standard access profile (a number the CCC standard names)
 * or a maker's own profile (bytes). Kept in the key configuration of a sharing request.
 */
public final class DigitalKeyAccessProfile implements Parcelable {
    public static final Parcelable.Creator<DigitalKeyAccessProfile> CREATOR = new Parcelable.Creator<DigitalKeyAccessProfile>() {
        @Override
        public DigitalKeyAccessProfile createFromParcel(Parcel source) {
            // Reads the int before the byte array, the order writeToParcel uses. A null array,
            // written as length -1, comes back as null.
            return new DigitalKeyAccessProfile(source.readInt(), source.createByteArray());
        }

        @Override
        public DigitalKeyAccessProfile[] newArray(int size) {
            return new DigitalKeyAccessProfile[size];
        }
    };

    private int mStandardAccessProfile;
    private byte[] mProprietaryAccessProfile;

    public DigitalKeyAccessProfile(int standardAccessProfile, byte[] proprietaryAccessProfile) {
        mStandardAccessProfile = standardAccessProfile;
        mProprietaryAccessProfile = proprietaryAccessProfile;
    }

    /** Reads the form toJSONObject writes. */
    public DigitalKeyAccessProfile(JSONObject json) {
        // A missing key gives 1.
        mStandardAccessProfile = json.optInt("StandardAccessProfile", 1);
        String proprietary = json.optString("ProprietaryAccessProfile", "");
        // An empty or missing string gives null. So a non-null but empty array, which toJSONObject
        // writes as "", reads back as null.
        mProprietaryAccessProfile = proprietary.isEmpty() ? null : Base64.decode(proprietary, Base64.NO_WRAP);
    }

    public int getStandardAccessProfile() {
        return mStandardAccessProfile;
    }

    public void setStandardAccessProfile(int profile) {
        mStandardAccessProfile = profile;
    }

    public byte[] getProprietaryAccessProfile() {
        return mProprietaryAccessProfile;
    }

    public void setProprietaryAccessProfile(byte[] profile) {
        mProprietaryAccessProfile = profile;
    }

    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject();
            json.put("StandardAccessProfile", mStandardAccessProfile);
            // A null array leaves the key out entirely, which the JSON constructor reads back as
            // null.
            if (mProprietaryAccessProfile != null) {
                json.put("ProprietaryAccessProfile", Base64.encodeToString(mProprietaryAccessProfile, Base64.NO_WRAP));
            }
            return json;
        } catch (JSONException e) {
            // Wraps JSONException in the unchecked GeneralException, so toString and other callers
            // need no catch.
            throw new GeneralException(e);
        }
    }

    @Override
    public String toString() {
        // Uses the JSON form, so the proprietary bytes appear Base64-encoded.
        return toJSONObject().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel: int first, then the array.
        dest.writeInt(mStandardAccessProfile);
        dest.writeByteArray(mProprietaryAccessProfile);
    }
}
