/*
 * Holds one pay account: its type, user id, tokens with their expiry strings, profile fields, a
 * sort value and a status. Builder fills a fresh instance field by field. toContentValues turns
 * the account into a provider row, with some fields encrypted by a FieldCipher. The Parcelable
 * methods carry it between components in a fixed field order. isAccountChanged decides whether a
 * save replaces a different account, and updateUserInfo merges newer profile data into the same
 * user's record.
 */
package com.meizu.mznfcpay.alipaycode.db;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meizu.mznfcpay.alipaycode.model.AlipayUserInfoModel;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.Provider;

public class PayAccountInfo implements Parcelable {

    /**
     * Must be non-null before toContentValues or writeToParcel is called, because both call
     * getValue on it.
     */
    private Provider.PayAccountType mAccountType;
    /**
     * Set only by readAccount and the parcel path; the DAO's build methods leave it null.
     */
    private String mSortValue;

    private String mUserId;
    private String mAccessToken;
    private String mRefreshToken;
    /**
     * Expiry values are kept as the strings the token model supplies; nothing here parses them.
     */
    private String mExpiresIn;
    private String mReExpiresIn;

    private String mAvatar;
    private String mCity;
    private String mGender;
    private String mNickName;
    private String mProvince;
    private String mEmail;
    private String mMobile;
    /**
     * An int that is 0 unless set, and updateUserInfo never touches it.
     */
    private int mStatus;

    /**
     * Used by Builder and the Parcel path, so callers outside the package get instances through
     * Builder, the copy constructor or CREATOR.
     */
    protected PayAccountInfo() {
    }

    /**
     * Copies each field in turn. Strings are immutable, so later reassigning a field on either
     * object does not affect the other.
     */
    public PayAccountInfo(PayAccountInfo other) {
        mAccountType = other.mAccountType;
        mSortValue = other.mSortValue;
        mUserId = other.mUserId;
        mAccessToken = other.mAccessToken;
        mRefreshToken = other.mRefreshToken;
        mExpiresIn = other.mExpiresIn;
        mReExpiresIn = other.mReExpiresIn;
        mAvatar = other.mAvatar;
        mCity = other.mCity;
        mGender = other.mGender;
        mNickName = other.mNickName;
        mProvince = other.mProvince;
        mEmail = other.mEmail;
        mMobile = other.mMobile;
        mStatus = other.mStatus;
    }

    public Provider.PayAccountType getAccountType() {
        return mAccountType;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getMobile() {
        return mMobile;
    }

    /**
     * Maps each field to its column. The access token, refresh token, nickname, email and mobile
     * go through fieldCipher.encrypt, and the rest are stored as they are. Changing which fields
     * are encrypted needs the matching change in PayAccountDao.readAccount, or rows will be read
     * back still encrypted or decrypted twice.
     */
    public ContentValues toContentValues(FieldCipher fieldCipher) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("account_type", mAccountType.getValue());
        contentValues.put("sort_value", mSortValue);

        contentValues.put("user_id", mUserId);
        contentValues.put("access_token", fieldCipher.encrypt(mAccessToken));
        contentValues.put("refresh_token", fieldCipher.encrypt(mRefreshToken));
        contentValues.put("expires_in", mExpiresIn);
        contentValues.put("re_expires_in", mReExpiresIn);

        contentValues.put("avatar", mAvatar);
        contentValues.put("city", mCity);
        contentValues.put("gender", mGender);
        contentValues.put("nick_name", fieldCipher.encrypt(mNickName));
        contentValues.put("province", mProvince);
        contentValues.put("email", fieldCipher.encrypt(mEmail));
        contentValues.put("mobile", fieldCipher.encrypt(mMobile));
        contentValues.put("status", mStatus);
        return contentValues;
    }

    //判断account改变
    public static boolean isAccountChanged(PayAccountInfo old, PayAccountInfo update) {
        boolean diffByPayId = true;
        Provider.PayAccountType oldAccountType = old.getAccountType();
        Provider.PayAccountType updateAccountType = update.getAccountType();
        if (oldAccountType == null && updateAccountType == null) {
            diffByPayId = false;//都为null
        } else if (oldAccountType != null && updateAccountType != null) {
            if (oldAccountType.equals(updateAccountType)) {
                String othersId = update.getUserId();
                String userId = old.getUserId();
                if (TextUtils.equals(userId, othersId)) {
                    diffByPayId = false;
                }
            } else {
                // Different account types are treated as a change of account.
                diffByPayId = true;
            }
        }
        return diffByPayId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly: the type as an int, thirteen
        // strings, then the status as an int.
        dest.writeInt(mAccountType.getValue());
        dest.writeString(mSortValue);
        dest.writeString(mUserId);
        dest.writeString(mAccessToken);
        dest.writeString(mRefreshToken);
        dest.writeString(mExpiresIn);
        dest.writeString(mReExpiresIn);

        dest.writeString(mAvatar);
        dest.writeString(mCity);
        dest.writeString(mGender);
        dest.writeString(mNickName);
        dest.writeString(mProvince);
        dest.writeString(mEmail);
        dest.writeString(mMobile);
        dest.writeInt(mStatus);
    }

    protected PayAccountInfo(Parcel in) {
        // Reads back in the same order writeToParcel wrote; fromValue turns the int back into a
        // type.
        mAccountType = Provider.PayAccountType.fromValue(in.readInt());
        mSortValue = in.readString();
        mUserId = in.readString();
        mAccessToken = in.readString();
        mRefreshToken = in.readString();
        mExpiresIn = in.readString();
        mReExpiresIn = in.readString();
        mAvatar = in.readString();
        mCity = in.readString();
        mGender = in.readString();
        mNickName = in.readString();
        mProvince = in.readString();
        mEmail = in.readString();
        mMobile = in.readString();
        mStatus = in.readInt();
    }

    public static final Creator<PayAccountInfo> CREATOR = new Creator<PayAccountInfo>() {
        @Override
        public PayAccountInfo createFromParcel(Parcel in) {
            return new PayAccountInfo(in);
        }

        @Override
        public PayAccountInfo[] newArray(int size) {
            return new PayAccountInfo[size];
        }
    };

    /**
     * Merges profile data from info only when info.user_id equals mUserId, with two nulls counting
     * as equal. Tokens, type, sort value and status are left alone. Each of the seven profile
     * fields that differs is replaced, and the result says whether any did: an info that differs
     * only in city returns true with only mCity changed. A different user id changes nothing and
     * returns false. The caller must save the account afterwards to store the change.
     */
    public boolean updateUserInfo(AlipayUserInfoModel info) {
        boolean changed = false;
        boolean sameByUid = TextUtils.equals(mUserId, info.user_id);
        if (sameByUid) {
            if (!TextUtils.equals(mAvatar, info.avatar)) {
                changed = true;
                mAvatar = info.avatar;
            }
            if (!TextUtils.equals(mCity, info.city)) {
                changed = true;
                mCity = info.city;
            }
            if (!TextUtils.equals(mGender, info.gender)) {
                changed = true;
                mGender = info.gender;
            }
            if (!TextUtils.equals(mNickName, info.nick_name)) {
                changed = true;
                mNickName = info.nick_name;
            }
            if (!TextUtils.equals(mProvince, info.province)) {
                changed = true;
                mProvince = info.province;
            }
            if (!TextUtils.equals(mEmail, info.email)) {
                changed = true;
                mEmail = info.email;
            }
            if (!TextUtils.equals(mMobile, info.mobile)) {
                changed = true;
                mMobile = info.mobile;
            }
        } else {
            changed = false;
            Logger.e("checkAndChangeUserInfo while uid not equal:" + mUserId + "!=" + info.user_id);
        }
        if (changed) {
            Logger.e("alipay info change, update");
        }
        return changed;
    }

    @Override
    public String toString() {
        return "PayAccountInfo{" +
                "mAccountType=" + mAccountType +
                ", mSortValue='" + mSortValue + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mAccessToken='" + mAccessToken + '\'' +
                ", mRefreshToken='" + mRefreshToken + '\'' +
                ", mExpiresIn='" + mExpiresIn + '\'' +
                ", mReExpiresIn='" + mReExpiresIn + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mGender='" + mGender + '\'' +
                ", mNickName='" + mNickName + '\'' +
                ", mProvince='" + mProvince + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mMobile='" + mMobile + '\'' +
                ", mStatus=" + mStatus +
                '}';
    }

    /**
     * The setters write straight into the single instance created in the constructor, and build
     * hands out that same instance. Setter calls made after build therefore change the built
     * object, so use a new Builder for each account.
     */
    public static final class Builder {
        private PayAccountInfo obj;

        public Builder() {
            obj = new PayAccountInfo();
        }

        public Builder setAccountType(Provider.PayAccountType type) {
            obj.mAccountType = type;
            return this;
        }

        public Builder setSortValue(String sortValue) {
            obj.mSortValue = sortValue;
            return this;
        }

        public Builder setUserId(String userId) {
            obj.mUserId = userId;
            return this;
        }

        public Builder setAccessToken(String accessTokens) {
            obj.mAccessToken = accessTokens;
            return this;
        }

        public Builder setRefreshToken(String refreshToken) {
            obj.mRefreshToken = refreshToken;
            return this;
        }

        public Builder setExpiresIn(String expiresIn) {
            obj.mExpiresIn = expiresIn;
            return this;
        }

        public Builder setReExpiresIn(String reExpiresIn) {
            obj.mReExpiresIn = reExpiresIn;
            return this;
        }

        public Builder setAvatar(String avatar) {
            obj.mAvatar = avatar;
            return this;
        }

        public Builder setCity(String city) {
            obj.mCity = city;
            return this;
        }

        public Builder setGender(String gender) {
            obj.mGender = gender;
            return this;
        }

        public Builder setNickName(String nickName) {
            obj.mNickName = nickName;
            return this;
        }

        public Builder setProvince(String province) {
            obj.mProvince = province;
            return this;
        }

        public Builder setEmail(String email) {
            obj.mEmail = email;
            return this;
        }

        public Builder setMobile(String mobile) {
            obj.mMobile = mobile;
            return this;
        }

        public Builder setStatus(int status) {
            obj.mStatus = status;
            return this;
        }

        public PayAccountInfo build() {
            return obj;
        }
    }

}
