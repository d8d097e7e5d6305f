/*
 * Static accessors that read and write named values in the app's default SharedPreferences, one
 * key constant per setting with a getter/setter pair around it. The preferences object and a
 * single Editor are created lazily on the first call, from whatever Context that call passes, and
 * reused for every later call. Every setter chains a put and apply() on that shared Editor, so
 * writes are asynchronous. Some keys are per item: a fixed prefix is joined with a card id,
 * account number or flag string, so each item gets its own entry. Getters return defaults that
 * stand for "never stored".
 */
package com.meizu.mznfcpay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.meizu.mznfcpay.common.util.NfcUtils;

public class AppPrefs {
    /**
     * Cached on first use; the static field is never reset, so Contexts passed in later calls do
     * not change it.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    /**
     * Every setter in this class goes through this one Editor instance rather than a fresh edit()
     * per call.
     */
    private static SharedPreferences.Editor getEditor(Context context){
        if (editor==null) {
            editor = getPrefs(context).edit();
        }
        return editor;
    }
    private static SharedPreferences getPrefs(Context context){
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    public static final String SE_FREE_SPACE = "se_free_space";

    public static void setSeFreeSpace(Context context, int value) {
        getEditor(context).putInt(SE_FREE_SPACE, value).apply();
    }

    /**
     * Returns the last stored free space in bytes, or -1 when nothing was stored. SeMemoryManager
     * treats any value not above zero as unknown and estimates instead.
     */
    public static int getSeFreeSpace(Context context) {
        // 初始化时保证没有0返回值
        return getPrefs(context).getInt(SE_FREE_SPACE, -1);
    }

    private static final String DOUBLE_TAB_USE_HINT = "double_tab_use_hint";

    public static void setDoubleTabUseHint(Context context, boolean value) {
        getEditor(context).putBoolean(DOUBLE_TAB_USE_HINT, value).apply();
    }

    public static boolean isDoubleTabUseHint(Context context) {
        return getPrefs(context).getBoolean(DOUBLE_TAB_USE_HINT, false);
    }

    private static final String IS_SUPPORTED_BANK_CARD = "IS_SUPPORTED_BANK_CARD";

    public static void setSupportedBankCard(Context context, boolean value) {
        getEditor(context).putBoolean(IS_SUPPORTED_BANK_CARD, value).apply();
    }

    public static boolean isSupportedBankCard(Context context) {
        return getPrefs(context).getBoolean(IS_SUPPORTED_BANK_CARD, false);
    }

    private static final String IS_SUPPORTED_ENTRANCE_CARD = "IS_SUPPORTED_ENTRANCE_CARD";

    /**
     * When nothing is stored, the default is true only if NFC is supported and the OS is API 28
     * (P) or newer. A stored value overrides this default either way.
     */
    public static boolean isSupportedEntranceCard(Context context) {
        return getPrefs(context).getBoolean(IS_SUPPORTED_ENTRANCE_CARD, NfcUtils.isNfcSupported(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    public static void setSupportedEntranceCard(Context context, boolean value) {
        getEditor(context).putBoolean(IS_SUPPORTED_ENTRANCE_CARD, value).apply();
    }

    private static final String IS_SUPPORTED_ALIPAY = "IS_SUPPORTED_ALIPAY";

    public static void setSupportedAlipay(Context context, boolean value) {
        getEditor(context).putBoolean(IS_SUPPORTED_ALIPAY, value).apply();
    }

    /**
     * Stores a string under a key the caller chooses, so it can overwrite any entry in these
     * preferences, including the ones named in this class.
     */
    public static void setPreferenceString(Context context, String key, String value) {
        getEditor(context).putString(key, value).apply();
    }

    public static final String KEY_FINGERPRINT_START_TIME = "key_fingerprint_start_time";

    public static void setFingerprintStartTime(Context context, long value) {
        getEditor(context).putLong(KEY_FINGERPRINT_START_TIME, value).apply();
    }

    public static long getFingerprintStartTime(Context context) {
        return getPrefs(context).getLong(KEY_FINGERPRINT_START_TIME, 0);
    }

    /**
     * Prefix for per-card keys; for example, card ref id "abc" is stored under "issuer_name_abc".
     */
    private static final String ISSUER_NAME = "issuer_name_";

    /**
     * Ignores the call when either the id or the value is null or empty, so a stored name cannot
     * be cleared through this method.
     */
    public synchronized static void setIssuerName(Context context, String cardRefId, String value) {
        if (!TextUtils.isEmpty(cardRefId) && !TextUtils.isEmpty(value)) {
            String key = ISSUER_NAME + cardRefId;
            getEditor(context).putString(key, value).apply();
        }
    }
    /**
     * Returns "" both when the id is empty and when no name was stored for it.
     */
    public synchronized static String getIssuerName(Context context, String cardRefId) {
        String value = "";
        if (!TextUtils.isEmpty(cardRefId)) {
            String key = ISSUER_NAME + cardRefId;
            value = getPrefs(context).getString(key, "");
        }
        return value;
    }
    private static final String CARD_NUMBER_MD5 = "card_number_md5_";

    /**
     * Keyed by card AID; md5 is not checked, and the platform's putString removes the entry when
     * given null.
     */
    public synchronized static void saveCardNumberMd5(Context context, String cardAid, String md5) {
        if (!TextUtils.isEmpty(cardAid)) {
            getEditor(context).putString(CARD_NUMBER_MD5 + cardAid, md5).apply();
        }
    }
    private static final String BANK_CARD_TYPE = "bank_card_type_";

    public synchronized static void setBankCardType(Context context, String cardAccountNo, int value) {
        if (!TextUtils.isEmpty(cardAccountNo)) {
            String key = BANK_CARD_TYPE + cardAccountNo;
            getEditor(context).putInt(key, value).apply();
        }
    }
    /**
     * Type 1 is returned both for an empty account number and for one that was never stored.
     */
    public synchronized static int getBankCardType(Context context, String cardAccountNo) {
        int value = 1;
        if (!TextUtils.isEmpty(cardAccountNo)) {
            String key = BANK_CARD_TYPE + cardAccountNo;
            value = getPrefs(context).getInt(key, 1);

        }
        return value;
    }


    private static final String NFC_APPS_3RD_PARTY = "apps_3rd_party_nfc";
    /**
     * Null is stored as "", matching the getter's default, so readers get the same value for
     * "none" and "unset".
     */
    public static void setThirdPartyNfcApps(Context context, String apps) {
        if (apps == null) {
            apps = "";
        }

        getEditor(context).putString(NFC_APPS_3RD_PARTY, apps).apply();
    }

    public static String getThirdPartyNfcApps(Context context){
        return getPrefs(context).getString(NFC_APPS_3RD_PARTY, "");
    }


    private static final String HAS_DM = "has_dm";
    /**
     * Tells whether the flag was ever written: setDmFlag stores only 1 or 0, so only the -1
     * default means unset. isDmFlag, by contrast, reads an unset flag as false.
     */
    public static boolean hasDmFlagStored(Context context) {
        return getPrefs(context).getInt(HAS_DM, -1) != -1;
    }

    public static void setDmFlag(Context context, boolean value) {
        getEditor(context).putInt(HAS_DM, value ? 1 : 0).apply();
    }

    public static boolean isDmFlag(Context context) {
        return getPrefs(context).getInt(HAS_DM, 0) == 1;
    }

    private static final String IS_LOCK_SCREEN_HUD_INIT = "IS_LOCK_SCREEN_HUD_INIT";

    /**
     * One-way flag: nothing in this class writes it back to 0, so once set it reads as initialised
     * for good.
     */
    public static void setLockScreenHudInit(Context context) {
        getEditor(context).putInt(IS_LOCK_SCREEN_HUD_INIT, 1).apply();
    }

    public static boolean isLockScreenHudInit(Context context) {
        return getPrefs(context).getInt(IS_LOCK_SCREEN_HUD_INIT, 0) == 1;
    }

    private final static String SUPPORT_BUS_CARD_LIST = "SUPPORT_BUS_CARD_LIST";

    public static void setSupportBusCardList(Context context, String value) {
        getEditor(context).putString(SUPPORT_BUS_CARD_LIST, value).apply();
    }

    public static String getSupportBusCardList(Context context) {
        return getPrefs(context).getString(SUPPORT_BUS_CARD_LIST, "");
    }

    private static final String LAST_OPEN_CARD_PHONE_NUM = "LAST_OPEN_CARD_PHONE_NUM";

    public static void setLastOpenCardPhoneNum(Context context, String value) {
        getEditor(context).putString(LAST_OPEN_CARD_PHONE_NUM, value).apply();
    }

    public static String getLastOpenCardPhoneNum(Context context) {
        return getPrefs(context).getString(LAST_OPEN_CARD_PHONE_NUM, "");
    }

    private static final String PROMOTION_SHOWN = "PROMOTION_SHOWN_";

    /**
     * Each flag string gets its own boolean; for example, flag "x" is stored under
     * "PROMOTION_SHOWN_x".
     */
    public static void setPromotionShown(Context context, String flag, boolean value) {
        getEditor(context).putBoolean(PROMOTION_SHOWN + flag, value).apply();
    }

    public static boolean isPromotionShown(Context context, String flag) {
        return getPrefs(context).getBoolean(PROMOTION_SHOWN + flag, false);
    }

    private static final String LAST_CLOSE_AD = "LAST_CLOSE_AD";

    public static void setLastCloseAd(Context context, String value) {
        getEditor(context).putString(LAST_CLOSE_AD, value).apply();
    }

    /**
     * Compares the given value with the last stored one using TextUtils.equals, which counts two
     * nulls as equal.
     */
    public static boolean isLastCloseAd(Context context, String value) {
        return TextUtils.equals(value, getPrefs(context).getString(LAST_CLOSE_AD, ""));
    }

    private static final String QUICKPAY_HOME_CLICKED = "quickpay_home_clicked";

    public static void setQuickpayHomeClicked(Context context, boolean value) {
        getEditor(context).putBoolean(QUICKPAY_HOME_CLICKED, value).apply();
    }

    public static boolean isQuickpayHomeClicked(Context context) {
        return getPrefs(context).getBoolean(QUICKPAY_HOME_CLICKED, false);
    }
}
