/*
 * Holds the state of one key-sharing exchange (a status string, identifiers, PINs, a secret, a
 * mailbox id, routing data and a PIN attempt counter) and converts it between three forms: a
 * JSONObject through the JSON constructor and toJSONObject, an Android Parcel through
 * writeToParcel and CREATOR, and a one-line text form through toString. A caller starts a session
 * with one of the two field constructors, then fills it in and moves it on through the setters.
 * The JSON pair shares one set of key names, and the parcel pair shares one write order, so a
 * change on one side has to be made on the other.
 */
package com.velnevio.digitalkey;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.velnevio.digitalkey.exception.GeneralException;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class DigitalKeySharingSession implements Parcelable {
    /**
     * Both field constructors leave this as STATUS_SHARING_SESSION_GENERATED; the JSON constructor
     * replaces it with the SharingStatus value, which is an empty string when that key is absent.
     */
    private String mSharingStatus = STATUS_SHARING_SESSION_GENERATED;
    private String mSessionId = null;
    private KeyConfigurationData mKeyConfigurationData = null;
    private URI mSharingURI = null;
    private String mAcceptedDigitalKeyId = null;
    private String mOwnerKeyId;
    private String mSharingDevicePin;
    private String mSecret;
    private String mMailboxId;
    private String mOwnerDevicePin;
    /**
     * Nothing in this class increments or limits this counter; callers set it through
     * setAttemptEntry.
     */
    private int mDevicePinAttemptCount = 0;
    private String mFriendSignRequestData;
    private String mVehicleId;
    private String mRoutingInfo = null;
    private String mWCC = null;
    private String mSlotId = null;

    /**
     * Possible values of mSharingStatus, compared as plain strings; setStatus stores any string
     * without checking it against this list.
     */
    public static final String STATUS_SHARING_SESSION_SIGN = "STATUS_SHARING_SESSION_SIGN";
    public static final String STATUS_SHARING_SESSION_INIT = "STATUS_SHARING_SESSION_INIT";
    public static final String STATUS_SHARING_SESSION_ACTIVATE = "STATUS_SHARING_SESSION_ACTIVATE";
    public static final String STATUS_SHARING_SESSION_REDEEMED = "STATUS_SHARING_SESSION_REDEEMED";
    public static final String STATUS_SHARING_SESSION_DECLINED = "STATUS_SHARING_SESSION_DECLINED";
    public static final String STATUS_SHARING_SESSION_CANCELLED = "STATUS_SHARING_SESSION_CANCELLED";
    public static final String STATUS_SHARING_SESSION_RECHECK = "STATUS_SHARING_SESSION_RECHECK";
    public static final String STATUS_SHARING_SESSION_GENERATED = "STATUS_SHARING_SESSION_GENERATED";
    public static final String STATUS_SHARING_SESSION_CREATE = "STATUS_SHARING_SESSION_CREATE";
    public static final String STATUS_SHARING_SESSION_IMPORT = "STATUS_SHARING_SESSION_IMPORT";
    public static final String STATUS_SHARING_SESSION_REENTERED = "STATUS_SHARING_SESSION_REENTERED";
    public static final String STATUS_SHARING_SESSION_TIMEOUT = "STATUS_SHARING_SESSION_TIMEOUT";
    public static final String STATUS_SHARING_SESSION_ERROR = "STATUS_SHARING_SESSION_ERROR";




    /**
     * Starts a session from the owner's key id alone; the explicit nulls match the field defaults,
     * and the status stays GENERATED.
     */
    public DigitalKeySharingSession(String ownerKeyId) {
        mOwnerKeyId = ownerKeyId;
        mSharingDevicePin = null;
        mSecret = null;
        mMailboxId = null;
        mOwnerDevicePin = null;
        mFriendSignRequestData = null;
        mVehicleId = null;
        mRoutingInfo = null;
        mWCC = null;
        mSlotId = null;
    }

    /**
     * Starts a session from a mailbox id and a secret, in that order; both are Strings, so swapped
     * arguments still compile.
     */
    public DigitalKeySharingSession(String mailboxId, String secret) {
        mOwnerKeyId = null;
        mSharingDevicePin = null;
        mSecret = secret;
        mMailboxId = mailboxId;
        mOwnerDevicePin = null;
        mFriendSignRequestData = null;
        mVehicleId = null;
        mRoutingInfo = null;
        mWCC = null;
        mSlotId = null;
    }


    /**
     * Reads the keys that toJSONObject writes. optString returns "" for an absent key, and
     * toJSONObject omits null fields, so a null string comes back as "". Only
     * AcceptedDigitalKeyId, FriendSignRequestData and RoutingInfo are turned back into null.
     * Example: a session saved with mWCC null reloads with mWCC equal to "".
     */
    public DigitalKeySharingSession(JSONObject json) {
        this.mSharingStatus = json.optString("SharingStatus");
        this.mSessionId = json.optString("SessionId");
        // A KeyConfigurationData is built only when the key holds a JSON object; otherwise the
        // field keeps its null default.
        JSONObject val = json.optJSONObject("KeyConfigurationData");
        if (val != null) {
            mKeyConfigurationData = new KeyConfigurationData(val);
        }
        // An absent or empty SharingURI leaves the URI null. A malformed one is rethrown wrapped
        // in GeneralException, which must be unchecked because this constructor declares no
        // throws.
        String uri = json.optString("SharingURI");
        if (uri != null && uri.length() != 0) {
            try {
                this.mSharingURI = new URI(uri);
            } catch (URISyntaxException ex) {
                throw new GeneralException(ex);
            }
        }
        mAcceptedDigitalKeyId = json.optString("AcceptedDigitalKeyId");
        // An empty id is turned into null, so an absent key reads as "no accepted key".
        if (mAcceptedDigitalKeyId != null) {
            if (mAcceptedDigitalKeyId.length() == 0) mAcceptedDigitalKeyId = null;
        }
        mOwnerKeyId = json.optString("OwnerKeyId");
        mSharingDevicePin = json.optString("SharingDevicePin");
        mSecret = json.optString("Secret");
        mMailboxId = json.optString("MailboxId");
        mOwnerDevicePin = json.optString("OwnerDevicePin");
        // An absent or non-numeric count becomes 0.
        mDevicePinAttemptCount = json.optInt("DevicePinAttemptCount");
        mFriendSignRequestData = json.optString("FriendSignRequestData");
        // The same empty-to-null rule is applied to RoutingInfo below, but not to VehicleId, WCC,
        // SlotId, the PINs or the secret.
        if (mFriendSignRequestData != null)
            if (mFriendSignRequestData.length() == 0) mFriendSignRequestData = null;
        mVehicleId = json.optString("VehicleId");
        mRoutingInfo = json.optString("RoutingInfo");
        if (mRoutingInfo != null)
            if (mRoutingInfo.length() == 0) mRoutingInfo = null;
        mWCC = json.optString("WCC");
        mSlotId = json.optString("SlotId");
    }

    public String getAcceptedDigitalKeyId() {
        return mAcceptedDigitalKeyId;
    }

    /**
     * Backed by mDevicePinAttemptCount, which is stored under DevicePinAttemptCount in JSON.
     */
    public int getAttemptEntry() {
        return mDevicePinAttemptCount;
    }

    public KeyConfigurationData getKeyConfigurationData() {
        return mKeyConfigurationData;
    }

    public String getMailboxId() {
        return mMailboxId;
    }

    public String getOwnerDevicePin() {
        return mOwnerDevicePin;
    }

    public String getOwnerKeyId() {
        return mOwnerKeyId;
    }

    public String getRoutingInfo() {
        return mRoutingInfo;
    }

    public String getSecret() {
        return mSecret;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getSharingDevicePin() {
        return mSharingDevicePin;
    }

    /**
     * Returns the stored URI object; the JSON form keeps only its toString text.
     */
    public URI getSharingURL() {
        return mSharingURI;
    }

    /**
     * Backed by the FriendSignRequestData JSON key.
     */
    public String getSignRequestData() {
        return mFriendSignRequestData;
    }

    public String getSlotId() {
        return mSlotId;
    }

    public String getStatus() {
        return mSharingStatus;
    }

    public String getVehicleId() {
        return mVehicleId;
    }

    public String getWCC() {
        return mWCC;
    }

    public void setAcceptedDigitalKeyId(String keyId) {
        mAcceptedDigitalKeyId = keyId;
    }

    /**
     * Stores any int, including negative values, as given.
     */
    public void setAttemptEntry(int v) {
        mDevicePinAttemptCount = v;

    }

    public void setKeyConfigurationData(KeyConfigurationData configData) {
        mKeyConfigurationData = configData;
    }

    public void setMailboxId(String mailboxId) {
        mMailboxId = mailboxId;
    }

    public void setOwnerDevicePin(String devicePin) {
        mOwnerDevicePin = devicePin;
    }

    public void setRoutingInfo(String routingInfo) {
        mRoutingInfo = routingInfo;
    }

    public void setSecret(String secret) {
        mSecret = secret;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setSharingDevicePin(String devicePin) {
        mSharingDevicePin = devicePin;
    }

    public void setSharingURL(URI url) {
        mSharingURI = url;
    }

    public void setSignRequestData(String data) {
        mFriendSignRequestData = data;
    }

    public void setSlotId(String slotId) {
        mSlotId = slotId;
    }

    public void setStatus(String status) {
        mSharingStatus = status;
    }

    public void setVehicleId(String vehicleId) {
        mVehicleId = vehicleId;
    }

    public void setWCC(String wcc) {
        mWCC = wcc;
    }

    /**
     * Writes every field under the key names the JSON constructor reads. The URI is written
     * through toString, and the configuration is written through its own toJSONObject. A
     * JSONException is rethrown wrapped in GeneralException.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject();
            json.put("SharingStatus", mSharingStatus);
            json.put("SessionId", mSessionId);
            // JSONObject.put with a null value removes the key, so a null configuration or URI,
            // like any null string below, produces no entry at all.
            if (mKeyConfigurationData == null) {
                json.put("KeyConfigurationData", null);
            } else {
                json.put("KeyConfigurationData", this.mKeyConfigurationData.toJSONObject());
            }
            if (mSharingURI == null) {
                json.put("SharingURI", null);
            } else {
                json.put("SharingURI", this.mSharingURI.toString());
            }
            json.put("AcceptedDigitalKeyId", this.mAcceptedDigitalKeyId);
            json.put("OwnerKeyId", this.mOwnerKeyId);
            json.put("SharingDevicePin", this.mSharingDevicePin);
            json.put("Secret", this.mSecret);
            json.put("MailboxId", this.mMailboxId);
            json.put("OwnerDevicePin", this.mOwnerDevicePin);
            json.put("DevicePinAttemptCount", mDevicePinAttemptCount);
            json.put("FriendSignRequestData", this.mFriendSignRequestData);
            json.put("VehicleId", this.mVehicleId);
            json.put("RoutingInfo", mRoutingInfo);
            json.put("WCC", mWCC);
            json.put("SlotId", mSlotId);
            return json;
        } catch (JSONException ex) {
            throw new GeneralException(ex);
        }
    }

    /**
     * Produces one comma-separated line such as
     * mSharingStatus:STATUS_SHARING_SESSION_GENERATED,mSessionId:null,mKeyConfigurationData:[null],...
     * The configuration and the URI print [null] when absent, while the other null fields print
     * null through string concatenation.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mSharingStatus:" + mSharingStatus);
        sb.append(",mSessionId:" + mSessionId);
        if (mKeyConfigurationData != null)
            sb.append(",mKeyConfigurationData:[" + mKeyConfigurationData.toString() + "]");
        else
            sb.append(",mKeyConfigurationData:[null]");
        if (mSharingURI != null)
            sb.append(",mSharingURI:" + mSharingURI.toString());
        else
            sb.append(",mSharingURI:[null]");
        sb.append(",mAcceptedDigitalKeyId:" + mAcceptedDigitalKeyId);
        sb.append(",mOwnerKeyId:" + mOwnerKeyId);
        sb.append(",mSharingDevicePin:" + mSharingDevicePin);
        sb.append(",mSecret:" + mSecret);
        sb.append(",mMailboxId:" + mMailboxId);
        sb.append(",mOwnerDevicePin:" + mOwnerDevicePin);
        sb.append(",mDevicePinAttemptCount:" + mDevicePinAttemptCount);
        sb.append(",mFriendSignRequestData:" + mFriendSignRequestData);
        sb.append(",mVehicleId:" + mVehicleId);
        sb.append(",mRoutingInfo:" + mRoutingInfo);
        sb.append(",mWCC:" + mWCC);
        sb.append(",mSlotId:" + mSlotId);
        return sb.toString();
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them; moving one read or
     * write shifts every field after it.
     */
    private DigitalKeySharingSession(Parcel parcel) {
        mSharingStatus = (String) parcel.readValue(String.class.getClassLoader());
        mSessionId = (String) parcel.readValue(String.class.getClassLoader());
        mSharingURI = (URI) parcel.readValue(URI.class.getClassLoader());
        mAcceptedDigitalKeyId = (String) parcel.readValue(String.class.getClassLoader());
        mOwnerKeyId = (String) parcel.readValue(String.class.getClassLoader());
        mSharingDevicePin = (String) parcel.readValue(String.class.getClassLoader());
        mSecret = (String) parcel.readValue(String.class.getClassLoader());
        mMailboxId = (String) parcel.readValue(String.class.getClassLoader());
        mOwnerDevicePin = (String) parcel.readValue(String.class.getClassLoader());
        // The count was written as a boxed Integer, so this cast unboxes it.
        mDevicePinAttemptCount = (int) parcel.readValue(Integer.TYPE.getClassLoader());
        mFriendSignRequestData = (String) parcel.readValue(String.class.getClassLoader());
        mVehicleId = (String) parcel.readValue(String.class.getClassLoader());
        mRoutingInfo = (String) parcel.readValue(String.class.getClassLoader());
        mWCC = (String) parcel.readValue(String.class.getClassLoader());
        mSlotId = (String) parcel.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue tags each value with its type, so null strings survive the trip as null. The URI
     * goes through Java serialization, and the int is autoboxed.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.mSharingStatus);
        out.writeValue(this.mSessionId);
        out.writeValue(this.mSharingURI);
        out.writeValue(this.mAcceptedDigitalKeyId);
        out.writeValue(mOwnerKeyId);
        out.writeValue(mSharingDevicePin);
        out.writeValue(mSecret);
        out.writeValue(mMailboxId);
        out.writeValue(mOwnerDevicePin);
        out.writeValue(mDevicePinAttemptCount);
        out.writeValue(mFriendSignRequestData);
        out.writeValue(mVehicleId);
        out.writeValue(mRoutingInfo);
        out.writeValue(mWCC);
        out.writeValue(mSlotId);
    }

    /**
     * Parcelable requires this field; createFromParcel passes the parcel to the private
     * constructor.
     */
    public static final Creator<DigitalKeySharingSession> CREATOR = new Creator<DigitalKeySharingSession>() {
        @Override
        public DigitalKeySharingSession createFromParcel(Parcel parcel) {
            return new DigitalKeySharingSession(parcel);
        }

        @Override
        public DigitalKeySharingSession[] newArray(int size) {
            return new DigitalKeySharingSession[size];
        }
    };
}
