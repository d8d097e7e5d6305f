/*
 * Models one transit card held on the device. It extends the shared card item with a balance, a
 * city code, a card id, an SP id and a set of options that travel together as one JSON string,
 * ext_data. updateBusInfo copies server app-list data onto the card, and checkBusCardInfoChange
 * reports which of those fields differ. getExtData and parseExtraData pack and unpack the options.
 * The same ext_data string goes into the Parcel after the base fields and into the ext_data
 * column, so options reach a new instance only through that string. logicCardNo and stationInside
 * travel through neither path.
 */
package com.meizu.mznfcpay.buscard.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;
import android.text.TextUtils;

import com.meizu.cardwallet.buscard.BusConstants;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.util.MapEncoder;
import com.mzpay.log.MzPayLog;

import java.util.HashMap;

import org.json.JSONObject;

@Keep
public class BusCardItem extends BaseCardItem implements Parcelable {

    /**
     * Plain int balance; it is compared in equals and written to both the Parcel and the
     * card_balance column.
     */
    private int mCardBalance;

    /**
     * Shared with getAppCode and setAppCode: the city code and the app code are the same field,
     * stored in card_city_code.
     */
    private String mCityCode;

    /**
     * Filled from app.cardId by updateBusInfo; it is stored in card_id and compared in equals.
     */
    private String mCardId;

    /**
     * The convenience constructor sets it to 1; it is stored in the sp_id column.
     */
    private int mSpId;

    //TypeABF: 二进制可组合，
    //值 7 表示 同时支持 A/B/F 型。
    private int mTypeABF = 0x01 | 0x02 | 0x04;

    /**
     * Defaults to true and changes only when setOkToShiftOut gets a non-empty value; isShiftEnable
     * also requires it.
     */
    private boolean mOkToShiftOut = true;
    /**
     * Off unless ext_data carries custom_skin "1"; getExtData writes it back as "1" or "0".
     */
    private boolean mSupportCustomSkin;

    private String startDate;   // 有效期开始时间
    private String validity; // 有效期

    // Deleting the card: a separate app that must do it (package and name), and the server's texts
    // for the delete page; kept in ext_data.
    private String deletePackageName;
    private String deleteAppName;
    private String deleteTitle;
    private String deleteSummary;
    private String deleteConfirmMsg;


    public String getCardId() {
        return mCardId;
    }

    public void setCardId(String cardId) {
        this.mCardId = cardId;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public void setCityCode(String cityCode) {
        mCityCode = cityCode;
    }

    /**
     * Alias of getCityCode that returns the same mCityCode; equals reads the other item's city
     * code through this getter.
     */
    public String getAppCode() {
        return mCityCode;
    }

    public void setAppCode(String appCode) {
        mCityCode = appCode;
    }

    public int getCardBalance() {
        return mCardBalance;
    }

    public void setCardBalance(int cardBalance) {
        mCardBalance = cardBalance;
    }

    public int getSpId() {
        return mSpId;
    }

    public void setSpId(int spId) {
        mSpId = spId;
    }

    public int getTypeABF() {
        return mTypeABF;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getValidity() {
        return validity;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    /**
     * Takes the mask as a binary string, so "111" parses to 7 and "101" to 5 (bits 0x01 and 0x04).
     * A zero, negative or unparseable value leaves the previous mask in place, so the default 7
     * stays until a valid value arrives.
     */
    public void setTypeABF(String typeABF) {
        try {
            int val = Integer.parseInt(typeABF, 2);
            if (val > 0) {
                mTypeABF = val;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs both dates, the tech mask as decimal text, the shift-out and custom-skin flags as "1"
     * or "0", and the delete-app texts into one JSON string. parseExtraData reads the same keys
     * back, and this string is what the Parcel and the ext_data column carry.
     */
    public String getExtData() {
        HashMap<String, String> data = new HashMap<>();
        data.put("EXT_DATA_START_DATE", startDate);
        data.put("EXT_DATA_VALIDITY", validity);
        data.put("tech_mask", String.valueOf(mTypeABF));
        data.put("can_shift_out", String.valueOf(mOkToShiftOut ? "1" : "0"));
        data.put("delete_package", deletePackageName);
        data.put("delete_app_name", deleteAppName);
        data.put("delete_title", deleteTitle);
        data.put("delete_summary", deleteSummary);
        data.put("delete_confirm_msg", deleteConfirmMsg);
        data.put("custom_skin", mSupportCustomSkin ? "1" : "0");
        return MapEncoder.mapToJson(data);
    }

    /**
     * Reverses getExtData. A null or empty string changes nothing. A string that is not valid JSON
     * fails in the JSONObject constructor before any field is set, so it is printed and ignored.
     */
    public void parseExtraData(String ext_data) {
        if (!TextUtils.isEmpty(ext_data)) {
            try {
                JSONObject jo = new JSONObject(ext_data);
                // optString gives "" for a missing key, which setOkToShiftOut ignores, so the flag
                // keeps its current value.
                setOkToShiftOut(jo.optString("can_shift_out"));
                // tech_mask is read as the decimal number that getExtData wrote, not through the
                // binary parsing in setTypeABF; a missing key yields 0.
                mTypeABF = jo.optInt("tech_mask");
                // Missing dates become "", not null.
                setStartDate(jo.optString("EXT_DATA_START_DATE"));
                setValidity(jo.optString("EXT_DATA_VALIDITY"));
                // Delete fields fall back to null when absent, so hasDeleteApp stays false when no
                // package was stored.
                deletePackageName = jo.optString("delete_package", null);
                deleteAppName = jo.optString("delete_app_name", null);
                deleteTitle = jo.optString("delete_title", null);
                deleteSummary = jo.optString("delete_summary", null);
                deleteConfirmMsg = jo.optString("delete_confirm_msg", null);
                mSupportCustomSkin = "1".equals(jo.optString("custom_skin"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For non-empty input, "1".endsWith(value) is true only for "1". So "1" enables shifting out
     * and any other value disables it, while null or "" keeps the current flag.
     */
    public void setOkToShiftOut(String isCanShiftOut) {
        if (!TextUtils.isEmpty(isCanShiftOut)) {
            mOkToShiftOut = "1".endsWith(isCanShiftOut);
        }
    }

    public static final Parcelable.Creator<BusCardItem> CREATOR = new
            Parcelable.Creator<BusCardItem>() {

                @Override
                public BusCardItem createFromParcel(Parcel in) {
                    return new BusCardItem(in);
                }

                @Override
                public BusCardItem[] newArray(int size) {
                    return new BusCardItem[size];
                }
            };

    /**
     * Reads in exactly the order writeToParcel writes after the base fields: balance, SP id, city
     * code, card id, then the ext_data string that parseExtraData unpacks. Changing one side
     * without the other shifts every later value.
     */
    protected BusCardItem(Parcel in) {
        super(in);
        mCardBalance = in.readInt();
        mSpId = in.readInt();
        mCityCode = in.readString();
        mCardId = in.readString();
        String ext_data = in.readString();
        parseExtraData(ext_data);
    }

    public BusCardItem() {
    }

    /**
     * Builds a card from SE state plus its app-list entry. The SP id and card type are fixed at 1,
     * and the AID doubles as the virtual card ref id. Cards that BusConstants.isLNTBusCard accepts
     * get the whole-province city code. App data is applied last through updateBusInfo, so a null
     * app leaves the name, logo and similar fields unset.
     */
    public BusCardItem(String aid, int cardStatus, int snbActivateStatus, String cardNumber, int balance, GetAppListModel.App app) {
        setSpId(1);
        setCardAid(aid);
        setCardStatus(cardStatus);
        setActivateStatus(snbActivateStatus);
        setCardNumber(cardNumber);
        mCardBalance = balance;
        setCardType(1);
        setVirtualCardRefId(aid);
        if (BusConstants.isLNTBusCard(aid)) {
            mCityCode = BusConstants.CityCode.WholeProvince.value();
        }

        updateBusInfo(app);
    }

    /**
     * Copies server app fields onto the card, and a null app changes nothing. typeABF and
     * shiftOutEnabled pass through their setters, so a bad mask or an empty flag keeps the current
     * value.
     */
    public void updateBusInfo(GetAppListModel.App app) {
        if (app != null) {
            mCardId = app.cardId;
            setTypeABF(app.typeABF);
            setCardName(app.cardName);
            setCardDesc(app.cardDesc);
            setMzCardIconUrl(app.cardLogo);
            setServiceNumber(app.servicePhone);
            setOkToShiftOut(app.shiftOutEnabled);
        }
    }

    /**
     * Lists the names of the fields that differ from app; for example, a changed logo and name
     * give "[ cardLogo cardName ]". It returns null when nothing differs or app is null. The mask
     * is compared as its decimal text, and shift-out as whether app.shiftOutEnabled equals "1".
     */
    public String checkBusCardInfoChange(GetAppListModel.App app) {
        StringBuilder builder = new StringBuilder();
        if (app != null) {
            if (!TextUtils.equals(getTypeABF() + "", app.typeABF)) {
                builder.append("typeABF ");
            }

            if (!TextUtils.equals(getMzCardIconUrl(), app.cardLogo)) {
                builder.append("cardLogo ");
            }

            if (!TextUtils.equals(getCardName(), app.cardName)) {
                builder.append("cardName ");
            }

            if (!TextUtils.equals(getServiceNumber(), app.servicePhone)) {
                builder.append("servicePhone ");
            }

            if (!TextUtils.equals(getCardDesc(), app.cardDesc)) {
                builder.append("cardDesc ");
            }

            if (mOkToShiftOut != TextUtils.equals("1", app.shiftOutEnabled)) {
                builder.append("shiftOutEnabled ");
            }

            if (!TextUtils.equals(getCardId(), app.cardId)) {
                builder.append("cardId ");
            }
        }

        if (builder.length() > 0) {
            return "[ " + builder.toString() + "]";
        }

        return null;
    }

    /**
     * Adds balance, city code and card id to the base comparison only when the base reports equal
     * and o is a BusCardItem; a base-equal object of another type still returns true. When debug
     * logging is on and the items are unequal, it logs the fields that differ, but only for items
     * with the same AID.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = super.equals(o);
        if (equals && o instanceof BusCardItem) {
            BusCardItem busCardItem = (BusCardItem) o;
            equals = mCardBalance == busCardItem.getCardBalance() && TextUtils.equals(mCityCode, busCardItem.getAppCode()) && TextUtils.equals(mCardId, busCardItem.getCardId());

        } else if (MzPayLog.DEBUG && !equals) {
            boolean sameCard = getCardAid().equals(((BaseCardItem) o).getCardAid());
            if (sameCard) {
                StringBuilder builder = new StringBuilder("Not-equals:");
                if (o instanceof BaseCardItem) {
                    BaseCardItem item = (BaseCardItem) o;
                    if (!TextUtils.equals(getCardNumber(), item.getCardNumber())) {
                        builder.append(" getCardNumber: " + getCardNumber() + " ~ " + item.getCardNumber());
                    }
                    if (!TextUtils.equals(getEcardNumber(), item.getEcardNumber())) {
                        builder.append(" getEcardNumber: " + getEcardNumber() + " ~ " + item.getEcardNumber());
                    }
                    if (!TextUtils.equals(getVirtualCardRefId(), item.getVirtualCardRefId())) {
                        builder.append(" getVirtualCardRefId: " + getVirtualCardRefId() + " ~ " + item.getVirtualCardRefId());
                    }
                    if (!TextUtils.equals(getCardAid(), item.getCardAid())) {
                        builder.append(" getCardAid: " + getCardAid() + " ~ " + item.getCardAid());
                    }
                    if (getDefaultCard() != item.getDefaultCard()) {
                        builder.append(" getDefaultCardValue: " + getDefaultCard() + " ~ " + item.getDefaultCard());
                    }
                    if (getCardStatus() != item.getCardStatus()) {
                        builder.append(" getCardStatus: " + getCardStatus() + " ~ " + item.getCardStatus());
                    }
                    if (getActivateStatus() != item.getActivateStatus()) {
                        builder.append(" getActivateStatus: " + getActivateStatus() + " ~ " + item.getActivateStatus());
                    }
                    if (isLock() != item.isLock()) {
                        builder.append(" isLock: " + isLock() + " ~ " + item.isLock());
                    }

                    if (isLock() != item.isLock()) {
                        builder.append(" isLock: " + isLock() + " ~ " + item.isLock());
                    }

                    if (o instanceof BusCardItem) {
                        BusCardItem busCardItem = (BusCardItem) o;
                        if (getCardBalance() != busCardItem.getCardBalance()) {
                            builder.append(" getCardBalance: " + getCardBalance() + " ~ " + busCardItem.getCardBalance());
                        }
                        if (!TextUtils.equals(mCityCode, busCardItem.getAppCode())) {
                            builder.append(" getAppCode: " + getAppCode() + " ~ " + busCardItem.getAppCode());
                        }
                        if (!TextUtils.equals(mCardId, busCardItem.getCardId())) {
                            builder.append(" getCardId: " + getCardId() + " ~ " + busCardItem.getCardId());
                        }
                    }
                }

                MzPayLog.log(getCardName() + " not equals " + builder.toString());
            }
        }
        return equals;
    }

    /** Whether the card must be deleted in a separate app (its package is known). */
    public boolean hasDeleteApp() {
        return !TextUtils.isEmpty(deletePackageName);
    }

    public String getDeletePackageName() {
        return deletePackageName;
    }

    public String getDeleteAppName() {
        return deleteAppName;
    }

    public String getDeleteTitle() {
        return deleteTitle;
    }

    public String getDeleteSummary() {
        return deleteSummary;
    }

    public String getDeleteConfirmMsg() {
        return deleteConfirmMsg;
    }

    /** Whether the card may show a skin of its own, fetched from the wallet server. */
    public boolean isSupportCustomSkin() {
        return mSupportCustomSkin;
    }

    /**
     * Requires the shift-out flag and a card status other than 11, 13, 14 or 16; mCardStatus comes
     * from the base class.
     */
    public boolean isShiftEnable() {
        return mOkToShiftOut && mCardStatus != 11 && mCardStatus != 13
                && mCardStatus != 14 && mCardStatus != 16;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(super.toString());
        sb.append(", BusCardItem{");
        sb.append("mCardBalance=").append(mCardBalance);
        sb.append(", mSpId=").append(mSpId);
        // Includes the whole ext_data JSON, so dates and delete texts appear in log output too.
        sb.append(", mExtData='").append(getExtData()).append('\'');
        sb.append(", mCityCode='").append(mCityCode).append('\'');
        sb.append(", mCardId='").append(mCardId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields first, then the fields in the order the Parcel constructor reads
     * them. The extra options travel only inside the ext_data string, and logicCardNo and
     * stationInside are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mCardBalance);
        dest.writeInt(mSpId);
        dest.writeString(mCityCode);
        dest.writeString(mCardId);
        dest.writeString(getExtData());
    }

    /**
     * Adds the card columns to the base values. If the base returns null, the result stays null
     * and nothing is added.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        if (values != null) {
            values.put("sp_id", mSpId);
            values.put("card_id", mCardId);
            values.put("card_city_code", mCityCode);
            values.put("card_balance", mCardBalance);
            values.put("ext_data", getExtData());
        }
        return values;
    }

    /** The logical card number the card query reported last (not kept in the card table). */
    private String logicCardNo;
    /** Inside a station (a trip begun, not ended) as the card reported last (not kept in the card table). */
    private boolean stationInside;

    public String getLogicCardNo() {
        return logicCardNo;
    }

    public void setLogicCardNo(String logicCardNo) {
        this.logicCardNo = logicCardNo;
    }

    public boolean isStationInside() {
        return stationInside;
    }

    public void setStationInside(boolean stationInside) {
        this.stationInside = stationInside;
    }
}
