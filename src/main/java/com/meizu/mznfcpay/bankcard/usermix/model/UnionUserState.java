/*
 * Holds the user state passed to the UI, built from the server model, sent across a Parcel and
 * serialized with Gson. The model constructor copies statuses and identity fields and works out
 * nextAction. writeToParcel and the Parcel constructor must keep the same field order. The static
 * userPhoneNo is one shared cache, overwritten by every model-built instance and by setPhoneNo.
 */
package com.meizu.mznfcpay.bankcard.usermix.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.JsonAdapter;
import com.meizu.mznfcpay.model.DecryptionAdapter;

@Keep
public class UnionUserState implements Parcelable {
    /**
     * Values of userStatus that the constructor compares against to choose nextAction.
     */
    public static final int STATE_UNDO = 0;
    public static final int STATE_BOUND = 100;
    public static final int STATE_AUTH_DONE = 200;

    public int userStatus;

    public static final Creator<UnionUserState> CREATOR = new Creator<UnionUserState>() {
        @Override
        public UnionUserState createFromParcel(Parcel source) {
            return new UnionUserState(source);
        }

        @Override
        public UnionUserState[] newArray(int size) {
            return new UnionUserState[size];
        }
    };
    /**
     * Gson reads and writes this field through DecryptionAdapter.StringSingle instead of as a
     * plain string.
     */
    @JsonAdapter(DecryptionAdapter.StringSingle.class)
    private String phoneNo;
    private String id;
    private String name;
    public int nextAction;
    public int deviceStatus;
    public boolean needFaceVerify;
    public boolean faceVerified;

    /**
     * All three must hold. For example, userStatus 200 and deviceStatus 200 with
     * needFirstFaceCheck -1 gives false.
     */
    public boolean isAuthedRealName() {
        return userStatus == 200 && deviceStatus == 200 && faceVerified;
    }

    @JsonAdapter(DecryptionAdapter.StringArray.class)
    public String[] phones;

    public boolean needIntro;

    // 本地缓存，不回送服务端。
    @JsonAdapter(DecryptionAdapter.StringSingle.class)
    public static String userPhoneNo;

    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * No-argument constructor, which leaves every field at its default value.
     */
    public UnionUserState() {}

    public UnionUserState(UnionUserMixResultModel userState, boolean needFaceVerify) {
        // Set before the null check, so it is kept even when there is no model.
        this.needFaceVerify = needFaceVerify;
        if (userState == null) {
            return;
        }
        this.userStatus = userState.userStatus;
        this.deviceStatus = userState.deviceStatus;
        this.name = userState.name;
        this.id = userState.certifId;
        // Also overwrites the shared static cache, so the last state built decides userPhoneNo.
        this.userPhoneNo = this.phoneNo = userState.phoneNo;
        this.faceVerified = userState.needFirstFaceCheck == 0;

        // Checked in order: userStatus 0 gives 1 and copies the auth phones. deviceStatus 0 then
        // gives 3 whatever the user status. 100 gives 2, and 200 gives 2 or 0. Example: 200,
        // device 100, face needed, needFirstFaceCheck 1 gives 2. Other values keep 0.
        if (userStatus == STATE_UNDO) {
            nextAction = 1;
            if (userState.unionAuthRespModel != null) {
                phones = userState.unionAuthRespModel.authPhoneList;
            }
        } else if (deviceStatus == 0) {
            nextAction = 3;
        } else if (userStatus == STATE_BOUND) {
            nextAction = 2;
        } else if (userStatus == STATE_AUTH_DONE) {
            nextAction = needFaceVerify && !faceVerified ? 2 : 0;
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them. A length of 0 leaves phones null, so an
     * empty array comes back as null.
     */
    public UnionUserState(Parcel in) {
        userStatus = in.readInt();
        deviceStatus = in.readInt();
        nextAction = in.readInt();
        needFaceVerify = in.readInt() == 1;
        faceVerified = in.readInt() == 1;
        needIntro = in.readInt() == 1;
        phoneNo = in.readString();
        name = in.readString();
        id = in.readString();
        int len = in.readInt();
        if (len > 0) {
            phones = new String[len];
            for (int i = 0; i < len; i++) {
                phones[i] = in.readString();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor. The static userPhoneNo is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userStatus);
        dest.writeInt(deviceStatus);
        dest.writeInt(nextAction);
        dest.writeInt(needFaceVerify ? 1 : 0);
        dest.writeInt(faceVerified ? 1 : 0);
        dest.writeInt(needIntro ? 1 : 0);
        dest.writeString(phoneNo);
        dest.writeString(name);
        dest.writeString(id);
        int len = phones != null ? phones.length : 0;
        dest.writeInt(len);
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                dest.writeString(phones[i]);
            }
        }
    }

    /**
     * Also updates the shared static cache.
     */
    public UnionUserState setPhoneNo(String phoneNo) {
        this.userPhoneNo = phoneNo;
        this.phoneNo = phoneNo;
        return this;
    }

    public UnionUserState setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public UnionUserState setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }
}
