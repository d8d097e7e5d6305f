/*
 * Card model for entrance cards (card type 4). It keeps its extra fields as one JSON string in the
 * ext_data column: entrance type, upload flag, security mode, card UID and owner uid.
 * buildExtraData and parseExtraData are the two halves of that format and serve the database row,
 * the Parcel and toString alike, so a new field must go into both. Changes to name, type or
 * security mode are written straight to the database row found by AID. Name or type changes also
 * clear the upload flag and start an upload.
 */
package com.meizu.mznfcpay.entrancecard.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;
import android.text.TextUtils;
import android.widget.Toast;

import com.meizu.cardwallet.utils.ThreadUtils;
import com.meizu.common.widget.MzToast;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.entrancecard.StatusCodes;
import com.meizu.mznfcpay.entrancecard.action.CardInfoUploadAction;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.meizu.mznfcpay.util.MapEncoder;

import java.util.HashMap;

import org.json.JSONObject;

@Keep
public class EntranceCardItem extends BaseCardItem implements Parcelable {
    /**
     * Cleared whenever name or type changes, marking the server copy as out of date.
     */
    private boolean mInfoUploaded;
    private String mCardUid;
    private int mEntranceType;
    private static final int FLYME_ID_DEFAULT = -1;
    /**
     * -1 marks that no owner was recorded; parseExtraData replaces it with the current user's uid.
     */
    private int mFlymeId = FLYME_ID_DEFAULT;
    /**
     * 0 no verify, 1 need user auth
     */
    private int mSecurityMode = SECURITY_MODE_VERIFY;

    protected EntranceCardItem(Parcel in) {
        super(in);

        // The extra fields come from the trailing string written by writeToParcel, so this read
        // must stay after the base-class fields, matching the write order.
        parseExtraData(in.readString());
    }

    public int getType() {
        return mEntranceType;
    }

    public void setType(int type) {
        // The type is normalized before storing, and the icon URL is rebuilt at once because the
        // icon depends on the type.
        mEntranceType = StatusCodes.normalizeCode(type);
        setEntranceCardIcon(getIconRes());
    }

    public void parseExtraData(String extData) {
        try {
            JSONObject extObj = new JSONObject(extData);
            // Missing keys fall back to defaults, but the entrance type keeps its current value
            // rather than a fixed default.
            mEntranceType = extObj.optInt("entrance_type", mEntranceType);
            mInfoUploaded = (1 == extObj.optInt("info_uploaded", 0));
            mSecurityMode = extObj.optInt("security_mode", SECURITY_MODE_VERIFY);
            mCardUid = extObj.optString("entrance_cardid", "");
            mFlymeId = extObj.optInt("flyme_uid", FLYME_ID_DEFAULT);
            // With no stored owner uid, the card is assigned to the current user. If that uid is
            // not numeric, parseInt throws, the catch logs it, and the icon update below does not
            // run.
            if (mFlymeId == FLYME_ID_DEFAULT) {
                mFlymeId = Integer.parseInt(FlymeEnviroment.getInstance().getUid());
            }
            setEntranceCardIcon(getIconRes());
        } catch (Exception e) {
            CardLog.error("parseExtraData excp: " + e.getMessage());
        }

        CardLog.debug("parseExtraData : " + extData);
    }

    public String buildExtraData() {
        HashMap<String, String> extData = new HashMap<String, String>();
        extData.put("entrance_type", "" + mEntranceType);
        extData.put("info_uploaded", mInfoUploaded ? "1" : "0");
        extData.put("security_mode", String.valueOf(mSecurityMode));
        extData.put("entrance_cardid", String.valueOf(mCardUid));
        extData.put("flyme_uid", String.valueOf(mFlymeId));

        // All values are put as strings; optInt in parseExtraData still reads numeric strings back
        // as numbers.
        return MapEncoder.mapToJson(extData);
    }
    
    /**
     *  permission security
     */

    public static final int SECURITY_MODE_NO_VERIFY = 0;
    public static final int SECURITY_MODE_VERIFY = 1;

    public synchronized void setInfoUploaded(boolean uploaded) {
        mInfoUploaded = uploaded;
    }

    public synchronized boolean isInfoUploaded() {
        return mInfoUploaded;
    }

    public void setCardUid(String cardUid) {
        mCardUid = cardUid;
    }

    public String getCardUID() {
        return mCardUid;
    }

    public void setFlymeId(int flymeUid) {
        mFlymeId = flymeUid;
    }

    public int getFlymeUid() {
        return mFlymeId;
    }

    public synchronized void setSecurityMode(int mode) {
        // The database is written only when the mode really changes, so setting the same mode
        // again does nothing.
        if (mSecurityMode != mode) {
            mSecurityMode = mode;

            ContentValues cv = new ContentValues();
            cv.put("ext_data", buildExtraData());
            // The row is matched by card AID, and the whole ext_data JSON is rewritten, not only
            // the security mode.
            new CardDaoImpl(MeizuPayApp.getInstance()).updateCardByAid(getCardAid(), cv);
        }
    }

    public void switchVerifySettingsEnabled() {
        // Flips between the two modes, e.g. a card in mode 1 moves to 0.
        setSecurityMode(needAuth() ? SECURITY_MODE_NO_VERIFY : SECURITY_MODE_VERIFY);

        // The toast and the stats event happen only on the main thread; from another thread the
        // mode still changes and is saved, with no hint shown.
        if (ThreadUtils.isMainThread()) {
            Context context = MeizuPayApp.getInstance();
            int hintRes = (mSecurityMode == SECURITY_MODE_VERIFY) ? R.string.entranceCard_fp_verity_on_hint
                    : R.string.entranceCard_fp_verity_off_hint;
            MzToast.makeText(context, hintRes, Toast.LENGTH_SHORT).show();
            StatsTracker.trackCustomEventWithValue("entr_security", "" + mSecurityMode);
        }
    }

    @Override
    public synchronized boolean needAuth() {
        return (mSecurityMode == SECURITY_MODE_VERIFY);
    }

    public int getIconRes() {
        int icon;
        switch (mEntranceType) {
        case 0:
            icon = R.mipmap.entrance_card_home;
            break;
        case 1:
            icon = R.mipmap.entrance_card_company;
            break;
        case 2:
            icon = R.mipmap.entrance_card_neighborhood;
            break;
        default:
            icon = R.mipmap.entrance_card_undefined;
            break;
        }
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = super.equals(o);
        // Beyond base-class equality, the name, upload flag, card UID, entrance type and security
        // mode must all match; the owner uid is not compared.
        if (ret && o instanceof EntranceCardItem) {
            EntranceCardItem ec = (EntranceCardItem) o;

            ret = TextUtils.equals(getCardName(), ec.getCardName())
                    && mInfoUploaded == ec.mInfoUploaded && TextUtils.equals(mCardUid, ec.mCardUid)
                    && mEntranceType == ec.mEntranceType && mSecurityMode == ec.mSecurityMode;
        }
        return ret;
    }

    @Override
    public String toString() {
        // hashCode is appended so log lines can tell apart distinct objects with the same fields.
        return super.toString() + ", " + buildExtraData() + " #" + hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(buildExtraData());
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        // ext_data is added only when the base class returned values, so a null result is passed
        // through unchanged.
        if (null != values) {
            values.put("ext_data", buildExtraData());
        }
        return values;
    }

    public static final Parcelable.Creator<EntranceCardItem> CREATOR = new Parcelable.Creator<EntranceCardItem>() {
        public EntranceCardItem createFromParcel(Parcel source) {
            return new EntranceCardItem(source);
        }

        public EntranceCardItem[] newArray(int size) {
            return new EntranceCardItem[size];
        }
    };

    public EntranceCardItem() {
        // Type 4 is the card type AppInfoRegistry.prepareOpenCard queries when looking for used
        // slots.
        setCardType(4);
    }

    public void updateNameAndType(String name, int type) {
        // Returning early avoids a database write and a needless upload when neither name nor type
        // changed.
        if (TextUtils.equals(getCardName(), name) && type == getType()) {
            return; // nothing has changed.
        }

        setCardName(name);
        setType(type);
        // The flag is cleared before saving, so the stored ext_data marks the card as not
        // uploaded; the upload starts only after the row is updated.
        setInfoUploaded(false);

        ContentValues cv = new ContentValues();
        cv.put("card_name", name);
        cv.put("ext_data", buildExtraData());
        new CardDaoImpl(MeizuPayApp.getInstance()).updateCardByAid(getCardAid(), cv);

        CardInfoUploadAction.uploadCardInfo(this);
    }

    @Override
    public boolean matchFlymeUid() {
        // When EntranceCardUtil.enabled is false, every card counts as belonging to the current
        // user.
        if (!EntranceCardUtil.enabled) {
            return true;
        }

        String curUid = FlymeEnviroment.getInstance().getUid();
        // The stored uid is an int, so it is turned into text before comparing it with the current
        // uid string.
        return TextUtils.equals(curUid, "" + getFlymeUid());
    }

    private void setEntranceCardIcon(int iconResId) {
        MeizuPayApp context = MeizuPayApp.getInstance();
        Resources r = context.getResources();
        setMzCardIconUrl(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + r.getResourceName(iconResId).replace(":", "/"));
    }

    /**
     * maybe 2 / 3 / 4 / 5 / 6 / 7
     */
    public int getABF() {
        // The text after the first "_@_=" in the card name is read as letters weighted A=4, B=2,
        // F=1, e.g. "AB" gives 6. Any other suffix, a marker at position 0, or no marker gives 4,
        // the value of A alone.
        int ret = -1;

        final String KEY = "_@_=";
        final int KEY_LEN = KEY.length();

        String name = getCardName();
        if (null != name) {
            int index = name.indexOf(KEY);
            if (index > 0) {
                String suffix = name.substring(index + KEY_LEN);
                if ("B".equals(suffix)) {
                    ret = 2;
                } else if ("AB".equals(suffix)) {
                    ret = 6;
                } else if ("AF".equals(suffix)) {
                    ret = 5;
                } else if ("BF".equals(suffix)) {
                    ret = 3;
                } else if ("ABF".equals(suffix)) {
                    ret = 7;
                }
            }
        }

        return (-1 == ret) ? 4 : ret;
    }
}
