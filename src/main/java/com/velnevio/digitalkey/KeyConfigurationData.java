/*
 * Holds the settings for a shared digital key: an access profile, a validity window from a
 * not-before to a not-after time, and a friendly name. Instances come from the Builder, a JSON
 * object or a Parcel, and can be written back out as JSON or to a Parcel. JSON stores the times as
 * ISO-8601 strings from LocalDateTime.toString, which the JSON constructor parses back. Fields
 * start with defaults that the Builder changes one at a time.
 */
package com.velnevio.digitalkey;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.velnevio.digitalkey.exception.GeneralException;

import java.time.LocalDateTime;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class KeyConfigurationData implements Parcelable {
    /**
     * Parcel entry point that rebuilds an instance through the private Parcel constructor.
     */
    public static final Parcelable.Creator<KeyConfigurationData> CREATOR
            = new Parcelable.Creator<KeyConfigurationData>() {
        public KeyConfigurationData createFromParcel(Parcel source) {
            return new KeyConfigurationData(source);
        }

        public KeyConfigurationData[] newArray(int size) {
            return new KeyConfigurationData[size];
        }
    };

    private static final String TAG = "KeyConfigurationData";

    /**
     * Defaults are an access profile built from (1, null), a window that opens at the moment of
     * construction and never closes (LocalDateTime.MAX), and a placeholder name.
     */
    private DigitalKeyAccessProfile mDigitalKeyAccessProfile = new DigitalKeyAccessProfile(
            1, null);
    private LocalDateTime mNotBeforeTime = LocalDateTime.now();

    private LocalDateTime mNotAfterTime = LocalDateTime.MAX;
    private String mFriendlyName = "Default Name";


    @Override
    public int describeContents() {
        // No file descriptors are stored, so the contents flag is 0.
        return 0;
    }

    public DigitalKeyAccessProfile getAccessProfile() {
        return mDigitalKeyAccessProfile;
    }

    public LocalDateTime getNotBeforeTime() {
        return mNotBeforeTime;
    }

    public LocalDateTime getNotAfterTime() {
        return mNotAfterTime;
    }

    public String getFriendlyName() { return mFriendlyName; }

    public KeyConfigurationData() {

    }

    /**
     * Keeps the default access profile when that key is absent. The time keys are read with
     * optString, so a missing or malformed value makes LocalDateTime.parse throw
     * DateTimeParseException. A missing name becomes an empty string.
     */
    public KeyConfigurationData(JSONObject data) {
        JSONObject jsonAccessProfile = data.optJSONObject("DigitalKeyAccessProfile");
        if (jsonAccessProfile != null) {
            mDigitalKeyAccessProfile = new DigitalKeyAccessProfile(jsonAccessProfile);
        }
        String dataBefore=data.optString("NotBeforeTime");
        String dataNotAfter=data.optString("NotAfterTime");
        new StringBuilder().append("The createSharingKeyConfigurationData with dataBefore is:").append(dataBefore)
                .append(";dataNotAfter:").append(dataNotAfter);
        mNotBeforeTime = LocalDateTime.parse(dataBefore);

        mNotAfterTime = LocalDateTime.parse(dataNotAfter);

        mFriendlyName = data.optString("FriendlyName");
    }

    /**
     * Converts the object to json.
     *
     * @return the json object
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject data = new JSONObject();

            // The profile can be null only after reading from a Parcel that carried null. Putting
            // a null value removes the key, so the output then has no DigitalKeyAccessProfile
            // entry.
            if (mDigitalKeyAccessProfile != null) {
                data.put("DigitalKeyAccessProfile", mDigitalKeyAccessProfile.toJSONObject());
            } else {
                data.put("DigitalKeyAccessProfile", null);
            }

            data.put("NotBeforeTime", mNotBeforeTime.toString());

            data.put("NotAfterTime", mNotAfterTime.toString());

            data.put("FriendlyName", mFriendlyName);

            return data;
        } catch (JSONException e) {
            // JSON errors surface as the unchecked GeneralException, so callers need no try block.
            throw new GeneralException(e);
        }
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("mDigitalKeyAccessProfile:").append(mDigitalKeyAccessProfile.toString());
        sb.append(",mNotBeforeTime:").append(mNotBeforeTime.toString());
        sb.append(",mNotAfterTime:").append(mNotAfterTime.toString());
        sb.append(",mFriendlyName:").append(mFriendlyName);
        return sb.toString();
    }

    /**
     * Reads the four values in exactly the order writeToParcel writes them; changing the order on
     * one side alone mixes up the fields. The times travel as Serializable values through
     * writeValue.
     */
    private KeyConfigurationData(Parcel in) {
        mDigitalKeyAccessProfile = (DigitalKeyAccessProfile) in.readValue(
                DigitalKeyAccessProfile.class.getClassLoader());

        mNotBeforeTime = (LocalDateTime) in.readValue(
                LocalDateTime.class.getClassLoader());

        mNotAfterTime = (LocalDateTime) in.readValue(
                LocalDateTime.class.getClassLoader());

        mFriendlyName = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mDigitalKeyAccessProfile);
        dest.writeValue(mNotBeforeTime);
        dest.writeValue(mNotAfterTime);
        dest.writeValue(mFriendlyName);
    }

    /**
     * Create a new instance of builder class for KeyConfigurationData.
     *
     * @return the builder
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder class for {@link KeyConfigurationData}.
     */
    @Keep
    public static final class Builder {
        /**
         * Each Builder owns one instance, starting from the defaults, and every setter changes it
         * directly.
         */
        private KeyConfigurationData mKeyConfigurationData = new KeyConfigurationData();

        private Builder() {
        }

        /**
         * Sets the Access Profile object of standard type.
         *
         * @param profile the profile id
         * @return the builder
         */
        public Builder setAccessProfile(int profile) {
            // Changes the default profile object in place rather than replacing it.
            mKeyConfigurationData.mDigitalKeyAccessProfile.setStandardAccessProfile(profile);
            return this;
        }

        /**
         * Sets the Access Profile object of proprietary type.
         *
         * @param profile the profile bytes
         * @return the builder
         */
        public Builder setAccessProfile(byte[] profile) {
            mKeyConfigurationData.mDigitalKeyAccessProfile.setProprietaryAccessProfile(profile);
            return this;
        }

        /**
         * Sets the Not Before Time.
         *
         * @param time LocalDateTime instance for Not Before Time
         * @return the builder
         */
        public Builder setNotBeforeTime(LocalDateTime time) {
            mKeyConfigurationData.mNotBeforeTime = time;
            return this;
        }

        /**
         * Sets the Not After Time.
         *
         * @param time LocalDateTimeinstance for Not After Time
         * @return the builder
         */
        public Builder setNotAfterTime(LocalDateTime time) {
            mKeyConfigurationData.mNotAfterTime = time;
            return this;
        }

        /**
         * Sets the sharing key Friendly Name.
         *
         * @param name the friendly name
         * @return the builder
         */
        public Builder setFriendlyName(String name) {
            mKeyConfigurationData.mFriendlyName = name;
            return this;
        }

        /**
         * Builds KeyConfigurationData object.
         *
         * @return the KeyConfigurationData object.
         */
        public KeyConfigurationData build() {
            // Returns the same instance every time, not a copy, so setters called after build
            // still change the object already returned.
            return mKeyConfigurationData;
        }
    }
}
