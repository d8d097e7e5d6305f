/*
 * Holds one payment card as a model that passes between components as a Parcel, becomes a database
 * row through toContentValues, and answers state questions (failed, busy, opening, available,
 * deleting) from three integers: card type, card status and activation status. Subclasses extend
 * it by overriding hooks such as getCardId, getABF, isBalanceEnough and parseSpecialExtraData, and
 * by adding values to mExtraDataMap. buildExtraData turns that map into JSON text that rides in
 * the parcel. The parcel constructor reads fields in exactly the order writeToParcel writes them,
 * then rebuilds the map from that JSON. Answers about default and quick-pay cards come from
 * CardAddChecker, DefaultCardManager and QuickPayManager.
 */
package com.meizu.mznfcpay.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;
import android.text.TextUtils;

import com.meizu.mznfcpay.common.util.ActivityUtil;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.db.cardtype.CardAddChecker;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.ui.PayEnvironment;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.util.QuickPayManager;

import java.util.HashMap;

@Keep
public class BaseCardItem implements Parcelable, QuickPayManager.QuickPayCardProvider  {

    public BaseCardItem() {
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.mCardNumber = cardNumber;
    }

    public String getCardName() {
        // Falls back to the display name when the card name is null or empty. For example, card
        // name "" with display name "Metro" gives "Metro"; if both are null, the result is null.
        return TextUtils.isEmpty(mCardName)
                ? mDisplayName
                : mCardName;
    }

    public void setCardName(String cardName) {
        this.mCardName = cardName;
    }

    public String getCardDesc() {
        return mCardDesc;
    }

    public void setCardDesc(String cardDesc) {
        this.mCardDesc = cardDesc;
    }

    public int getCardType() {
        return mCardType;
    }

    public int getCardClass() {
        // Nothing is stored here: the class is worked out from the current type on each call, so
        // it follows every setCardType.
        return PayEnvironment.categorize(mCardType);
    }

    public void setCardType(int cardType) {
        this.mCardType = cardType;
    }

    /** The server's card id; only cards that carry one (transit cards) override this. */
    public String getCardId() {
        return null;
    }

    /** When the card was last used; the stored time is its insert time. */
    public long getLruTime() {
        return mInsertedTime;
    }

    public long getInsertedTime() {
        return mInsertedTime;
    }

    public void setInsertedTime(long insertedTime) {
        this.mInsertedTime = insertedTime;
    }

    public int getCardStatus() {
        return mCardStatus;
    }

    public void setCardStatus(int cardStatus) {
        this.mCardStatus = cardStatus;
    }

    public int getActivateStatus() {
        return mActivateStatus;
    }

    public void setActivateStatus(int activateStatus) {
        this.mActivateStatus = activateStatus;
    }

    public boolean isDefaultCard() {
        // mDefaultCard is kept as the int 1 or 0, which is the form that toContentValues and
        // writeToParcel store. Any value other than 1 reads as not default.
        return DEFAULT_CARD_TRUE == mDefaultCard;
    }

    public boolean isQuickPayCard() {
        // The answer comes from QuickPayManager, not from this object's fields, so it can change
        // without any setter being called here. equals compares it as well.
        return QuickPayManager.isQuickPayCard(this);
    }

    public void setDefaultCard(boolean defaultCard) {
        // Only types that CardAddChecker recognises take the flag. For any other card the call
        // only logs, and mDefaultCard keeps its old value.
        if (isNfcCard()) {
            if (defaultCard) {
                mDefaultCard = DEFAULT_CARD_TRUE;
            } else {
                mDefaultCard = DEFAULT_CARD_FALSE;
            }
            CardLog.log(getCardName(), "setDefaultCard() " + defaultCard + " " + mDefaultCard);
        } else {
            CardLog.log(getCardName(), "setDefaultCard() skip, NOT NFC Card" + mDefaultCard);
        }
    }

    public int getDefaultCard() {
        return mDefaultCard;
    }

    public String getCardIconUrl() {
        return mCardIconUrl;
    }

    public void setCardIconUrl(String cardIconUrl) {
        this.mCardIconUrl = cardIconUrl;
    }

    public String getMzCardIconUrl() {
        return mMzCardIconUrl;
    }

    public void setMzCardIconUrl(String mzCardIconUrl) {
        this.mMzCardIconUrl = mzCardIconUrl;
    }

    /** The card's small icon: the wallet's icon when it has one, else the issuer's. */
    public String smallIconUrl() {
        return com.meizu.mznfcpay.util.MapEncoder.chooseIconUrl(getCardIconUrl(), getMzCardIconUrl());
    }

    /** Starts loading a card icon (url) with the given request manager. */
    public static com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> loadIcon(
            com.bumptech.glide.RequestManager requestManager, String url) {
        return requestManager.load(url);
    }

    public String getServiceNumber() {
        return mServiceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.mServiceNumber = serviceNumber;
    }

    public String getEcardNumber() {
        return mEcardNumber;
    }

    public void setEcardNumber(String cardNumber) {
        this.mEcardNumber = cardNumber;
    }

    public String getVirtualCardRefId() {
        return mVirtualCardRefId;
    }

    public void setVirtualCardRefId(String virtualCardRefId) {
        this.mVirtualCardRefId = virtualCardRefId;
    }

    public boolean isLock() {
        return mLock;
    }

    public void setLock(boolean lock) {
        mLock = lock;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getCardAid() {
        return mCardAid;
    }

    public void setCardAid(String cardAid) {
        this.mCardAid = cardAid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getDisplayImg() {
        return mDisplayImg;
    }

    public void setDisplayImg(String displayImg) {
        this.mDisplayImg = displayImg;
    }

    public boolean isFailedCard() {
        // Card status 6, 3, 16 or 13, or activation 5, 10 or 7, marks the card as failed; any one
        // of these is enough. For example, status 1 with activation 7 is failed, and status 1 with
        // activation 2 is not.
        return mCardStatus == 6
                || mCardStatus == 3
                || mCardStatus == 16
                || mCardStatus == 13
                || mActivateStatus == 5
                || mActivateStatus == 10
                || mActivateStatus == 7
                || (mActivateStatus == 0 && mActivateStatus == 1);
    }

    public boolean isBusy() {
        // Busy means opening, or activation 8, 6 or 11. Activation 11 is already part of
        // isOpening, so it counts as busy either way.
        return isOpening()
                || mActivateStatus == 8
                || mActivateStatus == 6
                || mActivateStatus == 11;
    }

    public boolean isOpening() {
        // The grouping is (status 4 or 1) and (activation 1 or 3), or else activation 11 with any
        // status. For example, status 4 with activation 3 is opening, status 6 with activation 11
        // is opening, and status 1 with activation 2 is not.
        return((mCardStatus == 4
                || mCardStatus == 1)
                    && (mActivateStatus == 1
                    || mActivateStatus == 3)
                || mActivateStatus == 11);
    }

    public boolean needAuth() {
        boolean needAuth = false;
        // Types 0 and 3 need authorisation; type 1 and every other type do not. This result feeds
        // isSecure and so isSecurityLock.
        switch (mCardType) {
            case 0:
            case 3:
                needAuth = true;
                break;
            case 1:
            default:
                needAuth = false;
                break;
        }
        return needAuth;
    }

    /**
     * Cards that need the owner's authorisation are the ones the phone's lock (security guard)
     * protects.
     */
    public boolean isSecure() {
        return needAuth();
    }

    /**
     * A secure card is locked while no security guard protects the cards.
     */
    public boolean isSecurityLock() {
        // Both parts must hold, so a card that needs no authorisation is never security-locked,
        // whatever CardDatabase reports.
        return isSecure() && CardDatabase.isSecurityLocked();
    }

    public boolean matchFlymeUid() {
        return true;
    }

    public boolean isAvailable() {
        // Starts from available, and only the rules for types 0, 4 and 1 can clear it; a card of
        // any other type is always available.
        boolean isAvailable = true;

        if (mCardType == 0) {
            // For type 0, a locked card is unavailable whatever its status. Otherwise it needs
            // status 1 or 8 together with activation 2. For example, unlocked with status 8 and
            // activation 2 is available; status 1 with activation 0 is not.
            if (mLock) {
                isAvailable = false;
            } else if (!(mCardStatus == 1
                    || mCardStatus == 8)
                    || mActivateStatus != 2) {
                isAvailable = false;
            }
        } else if (mCardType == 4) {
            // For type 4, only the card status counts; the activation status is ignored.
            if (mCardStatus != 1) {
                isAvailable = false;
            }
        } else if (mCardType == 1) {
            // For type 1, the card needs status 1 and activation 2 or 0. For example, status 1
            // with activation 3 is unavailable.
            if (mCardStatus != 1
                    || (mActivateStatus != 2
                    && mActivateStatus != 0)) {
                isAvailable = false;
            }
        }

        return isAvailable;
    }

    public ContentValues toContentValues() {
        // String fields that are null or empty are left out of the values, so an update with these
        // values does not touch those columns. The four int columns are always written. Lock,
        // index, display name and image, insert time, balance and extra data are not part of these
        // values.
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(mCardAid)) {
            values.put("card_aid", mCardAid);
        }
        if (!TextUtils.isEmpty(mCardNumber)) {
            values.put("card_number", mCardNumber);
        }
        if (!TextUtils.isEmpty(mEcardNumber)) {
            values.put("e_card_number", mEcardNumber);
        }
        values.put("card_status", mCardStatus);
        values.put("card_activate_status", mActivateStatus);
        values.put("card_type", mCardType);
        values.put("defalut_card", mDefaultCard);

        if (!TextUtils.isEmpty(mCardIconUrl)) {
            values.put("card_icon_url", mCardIconUrl);
        }

        if (!TextUtils.isEmpty(mMzCardIconUrl)) {
            values.put("mz_card_icon_url", mMzCardIconUrl);
        }
        if (!TextUtils.isEmpty(mCardName)) {
            values.put("card_name", mCardName);
        }
        if (!TextUtils.isEmpty(mServiceNumber)) {
            values.put("service_phone", mServiceNumber);
        }
        if (!TextUtils.isEmpty(mCardDesc)) {
            values.put("card_desc", mCardDesc);
        }
        if (!TextUtils.isEmpty(mVirtualCardRefId)) {
            values.put("virtual_card_ref_id", mVirtualCardRefId);
        }
        return values;
    }

    /**
     * One-line form for logs: name, type and aid.
     */
    public String toShortStr() {
        return "{" + getCardName() + ", type=" + mCardType + ", aid=" + mCardAid + "}";
    }

    @Override
    public String toString() {
        return "BaseCardItem{" +
                "mCardNumber=" + mCardNumber +
                ", mCardName=" + mCardName +
                ", mCardDesc=" + mCardDesc +
                ", mCardType=" + mCardType +
                ", mInsertedTime=" + mInsertedTime +
                ", mCardStatus=" + mCardStatus +
                ", mActivateStatus=" + mActivateStatus +
                ", mDefaultCard=" + mDefaultCard +
                ", mCardIconUrl=" + mCardIconUrl +
                ", mMzCardIconUrl=" + mMzCardIconUrl +
                ", mServiceNumber=" + mServiceNumber +
                ", mEcardNumber=" + mEcardNumber +
                ", mVirtualCardRefId=" + mVirtualCardRefId +
                ", mCardAid=" + mCardAid +
                "', mLock=" + mLock +
                ", mIndex=" + mIndex +
                ", mDisplayName=" + mDisplayName +
                ", mDisplayImg=" + mDisplayImg +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: the Parcel constructor reads the same twenty values
        // in the same order. A new field must go at the same position in both. Subclasses such as
        // CardItem append their own values after these.
        dest.writeString(this.mCardNumber);
        dest.writeString(this.mCardName);
        dest.writeString(this.mCardDesc);
        dest.writeInt(this.mCardType);
        dest.writeLong(this.mInsertedTime);
        dest.writeInt(this.mCardStatus);
        dest.writeInt(this.mActivateStatus);
        dest.writeInt(this.mDefaultCard);
        dest.writeString(this.mCardIconUrl);
        dest.writeString(this.mMzCardIconUrl);
        dest.writeString(this.mServiceNumber);
        dest.writeString(this.mEcardNumber);
        dest.writeString(this.mVirtualCardRefId);
        dest.writeString(mCardAid);
        // The lock is written as 1 or 0, and the reader treats only 1 as locked.
        dest.writeInt(mLock ? 1:0);
        dest.writeInt(mIndex);
        dest.writeString(mDisplayName);
        dest.writeString(mDisplayImg);
        // buildExtraData first stores the current sub type in mExtraDataMap, so writing a parcel
        // also updates the map.
        dest.writeString(buildExtraData());
        dest.writeInt(mCardBalance);

    }

    /**
     * Values a card kind keeps beyond the card columns, as JSON text (the ext_data column):
     * buildExtraData writes a kind's values into mExtraDataMap, parseSpecialExtraData reads them back.
     */
    protected String mExtraData;
    /**
     * String keys and string values. The Parcel constructor fills the map from the extra-data
     * JSON, and putNonEmptyEntry adds entries, skipping empty values.
     */
    protected HashMap<String, String> mExtraDataMap = new HashMap<>();
    private int mCardBalance;
    /**
     * Not a parcel value of its own: it travels inside the extra-data JSON under the key subType.
     */
    private int mSubType;

    /** The balance in cents, for cards that hold one. */
    public int getCardBalance() {
        return mCardBalance;
    }

    public void setCardBalance(int cardBalance) {
        mCardBalance = cardBalance;
    }

    public int getSubType() {
        return mSubType;
    }

    public void setSubType(int subType) {
        mSubType = subType;
    }

    /**
     * A card kept only in this phone's card list, with nothing behind it on the SE or the server
     * (the tester's local cards): ext_data value "local" = "1". Deleting one only clears the list.
     */
    public boolean isLocalCard() {
        // Only the exact string "1" counts. A missing key gives null, which reads as false.
        return "1".equals(mExtraDataMap.get("local"));
    }

    /** Whether the balance covers a payment; a card without a balance of its own always does. */
    public boolean isBalanceEnough() {
        return true;
    }

    /** The ext_data JSON of this card; the shared part is the sub type. */
    public String buildExtraData() {
        // Overwrites any earlier subType entry, so the JSON always carries the current value,
        // while other entries stay. For example, sub type 2 with an otherwise empty map gives the
        // JSON of a map that holds only subType "2".
        mExtraDataMap.put("subType", String.valueOf(mSubType));
        return ActivityUtil.toJson(mExtraDataMap);
    }

    /** Reads a card kind's own ext_data values back; a plain card keeps none. */
    public void parseSpecialExtraData(String extraData) {
    }

    /** ext_data for a log line: only its size, as it may hold account ids. */
    protected String extraDataToLogStr(String extraData) {
        // For example, {"subType":"0"} is logged as "[15 chars]".
        return extraData == null ? "null" : "[" + extraData.length() + " chars]";
    }

    /**
     * Mirrors writeToParcel value by value. A subclass constructor calls this first and then reads
     * its own trailing values.
     */
    protected BaseCardItem(Parcel in) {
        this.mCardNumber = in.readString();
        this.mCardName = in.readString();
        this.mCardDesc = in.readString();
        this.mCardType = in.readInt();
        this.mInsertedTime = in.readLong();
        this.mCardStatus = in.readInt();
        this.mActivateStatus = in.readInt();
        this.mDefaultCard = in.readInt();
        this.mCardIconUrl = in.readString();
        this.mMzCardIconUrl = in.readString();
        this.mServiceNumber = in.readString();
        this.mEcardNumber = in.readString();
        this.mVirtualCardRefId = in.readString();
        this.mCardAid = in.readString();
        this.mLock = in.readInt() == 1;
        this.mIndex = in.readInt();
        this.mDisplayName = in.readString();
        this.mDisplayImg = in.readString();
        this.mExtraData = in.readString();
        this.mCardBalance = in.readInt();
        // The extra data carries the sub type and the values of mExtraDataMap (a local card's flag).
        try {
            org.json.JSONObject json = new org.json.JSONObject(mExtraData);
            java.util.Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mExtraDataMap.put(key, json.optString(key));
            }
            mSubType = json.optInt("subType");
        } catch (Exception e) {
            // no extra data: nothing to restore
        }
    }

    /**
     * Builds plain BaseCardItem objects. CardItem declares its own CREATOR because its parcel
     * carries extra trailing values.
     */
    public static final Creator<BaseCardItem> CREATOR = new Creator<BaseCardItem>() {
        @Override
        public BaseCardItem createFromParcel(Parcel source) {
            return new BaseCardItem(source);
        }

        @Override
        public BaseCardItem[] newArray(int size) {
            return new BaseCardItem[size];
        }
    };

    /**
     * Protected, like the two status fields below, so that subclasses such as CardItem can read it
     * directly in equals and toString.
     */
    protected String mCardNumber;
    private String mCardName;
    private String mCardDesc;
    private int mCardType;
    private long mInsertedTime;
    /**
     * Card status and activation status are the two integers that the state checks isFailedCard,
     * isBusy, isOpening, isAvailable and isDeleting combine.
     */
    protected int mCardStatus;
    protected int mActivateStatus;
    private int mDefaultCard;
    private String mCardIconUrl;
    private String mMzCardIconUrl;
    private String mServiceNumber;
    private String mEcardNumber;
    private String mVirtualCardRefId;
    private String mCardAid;

    private boolean mLock;
    private int mIndex;

    private String mDisplayName;
    private String mDisplayImg;

    /**
     * The int values stored in mDefaultCard and written to the defalut_card column.
     */
    private static final int DEFAULT_CARD_TRUE = 1;
    private static final int DEFAULT_CARD_FALSE = 0;

    @Override
    public boolean equals(Object o) {
        // Compares the ids (ref id, aid, card and e-card numbers) together with state (default,
        // quick pay, both statuses, lock), so the same card in two states is unequal. Name, type,
        // icons and balance are not compared.
        boolean equal = false;
        if (o instanceof BaseCardItem) {
            BaseCardItem other = (BaseCardItem)o;
            if (TextUtils.equals(mVirtualCardRefId, other.getVirtualCardRefId())
                    && TextUtils.equals(mCardAid, other.getCardAid())
                    && isDefaultCard() == other.isDefaultCard()
                    && isQuickPayCard() == other.isQuickPayCard()
                    && mCardStatus == other.getCardStatus()
                    && mActivateStatus == other.getActivateStatus()
                    && mLock == other.isLock()
                    && TextUtils.equals(mCardNumber, other.getCardNumber())
                    && TextUtils.equals(mEcardNumber, other.getEcardNumber())) {
                equal = true;
            }
        }
        return equal;
    }

    public boolean isNfcCard() {
        // Asks CardAddChecker whether it knows the type. This result gates setDefaultCard,
        // okToSetDefaultCard and the fallback branch of matchClass.
        return CardAddChecker.isKnownType(getCardType());
    }

    public boolean supportsPayingVibrate() {
        // Types 0, 1, 3, 5, 41 and 42 return true; any other type returns false.
        switch (getCardType()) {
            case 0:
            case 1:
            case 3:
            case 5:
            case 41:
            case 42:
                return true;
            default:
                return false;
        }
    }

    public boolean matchClass(int ecology) {
        boolean match = false;
        // Ecology 1 matches types 3, 5, 41 and 42; ecology 2 matches types 31 and 32; ecology 3
        // matches nothing; any other value falls back to isNfcCard. For example, matchClass(2) is
        // true for type 31 and false for type 3.
        switch (ecology) {
            case 1:
                switch (mCardType) {
                    case 3:
                    case 5:
                    case 41:
                    case 42:
                        match = true;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (mCardType) {
                    case 31:
                    case 32:
                        match = true;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                break;
            default:
                match = isNfcCard();
                break;
        }
        return match;
    }

    @Override
    public String getQuickPayCardRefId() {
        // The aid is the id this card offers QuickPayManager as a QuickPayCardProvider.
        return getCardAid();
    }

    // Cached icon resource, resolved from the card type on first use.
    private int mTypeIcon;

    public int getTypeIcon() {
        // Zero means not yet resolved. An unknown type returns 0 without caching, so it is looked
        // up again on every call. A cached icon stays even if setCardType later changes the type.
        if (mTypeIcon != 0)
            return mTypeIcon;
        switch (mCardType) {
            case 0:
                return mTypeIcon = R.drawable.ic_cardtype_bank;
            case 1:
                return mTypeIcon = R.drawable.ic_cardtype_bus;
            case 3:
            case 5:
            case 41:
            case 42:
                return mTypeIcon = R.drawable.ic_cardtype_paycode;
            case 4:
                return mTypeIcon = R.drawable.ic_cardtype_entrance;
            case 6:
            case 31:
            case 32:
                return mTypeIcon = R.drawable.ic_cardtype_buscode;
            default:
                return 0;
        }
    }

    public boolean okToSetDefaultCard() {
        if (!isNfcCard())
            return false;
        else {
            // Cards that CardAddChecker does not know never qualify. Type 0 depends on
            // DefaultCardManager.seAvailable at the moment of the call, and any other known type
            // qualifies.
            return (mCardType == 0)
                    ? DefaultCardManager.seAvailable
                    : true;
        }
    }

    /** The access flags (A=4, B=2, F=1) a card emulates; a card that says nothing is A only. */
    public int getABF() {
        return 4;
    }

    /** The card's technology (a car key's key type); 0 for cards that have none. */
    public int getTechType() {
        return 0;
    }

    /** Whether the card is a Bluetooth key; only car keys can be. */
    public boolean isBTCard() {
        return false;
    }

    /** Puts the entry into the extra-data map unless the value is null or empty. */
    protected static void putNonEmptyEntry(HashMap<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * The start date, validity and upload flag are held in memory only: neither writeToParcel nor
     * toContentValues carries them, so a parcelled copy has them unset.
     */
    private String mStartDate;
    private String mValidity;
    private boolean mInfoUploaded;

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getValidity() {
        return mValidity;
    }

    public void setValidity(String validity) {
        mValidity = validity;
    }

    /** Whether the card's name and details have reached the server since they last changed. */
    public synchronized boolean isInfoUploaded() {
        // The getter and setter are synchronized, so a read on one thread sees the last write made
        // on another.
        return mInfoUploaded;
    }

    public synchronized void setInfoUploaded(boolean uploaded) {
        mInfoUploaded = uploaded;
    }

    /** Issued on the SE and personalised (card status 1). */
    public boolean isCardOpened() {
        return mCardStatus == 1;
    }

    /** Activated for use (activation 2). */
    public boolean isCardActivated() {
        return mActivateStatus == 2;
    }

    /** A deletion was started and has not been confirmed (activations 21 to 24). */
    public boolean isDeleting() {
        // The range is inclusive: 21 and 24 count, 20 and 25 do not.
        return mActivateStatus >= 21 && mActivateStatus <= 24;
    }
}
