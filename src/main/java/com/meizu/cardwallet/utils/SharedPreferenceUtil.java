/*
 * Stores wallet state in the private preference file cardManagerPref through one process-wide
 * instance that shares a single editor. Each setter writes with apply, which updates the in-memory
 * values at once and writes to disk in the background. Most values are kept per card, with the key
 * built from an id plus a fixed suffix or prefix. Most methods are synchronized on the instance,
 * so the puts and the apply of one call do not interleave with another synchronized call on the
 * shared editor. Getters return a default when nothing was saved, so callers must handle "", null,
 * "{}", 0 or false.
 */
package com.meizu.cardwallet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meizu.cardwallet.data.snbdata.GetOrdernoResponse;

public class SharedPreferenceUtil {
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private static SharedPreferenceUtil instance;
	/**
	 * A single editor is created here and reused by every setter, rather than calling edit() on
	 * each write.
	 */
	private SharedPreferenceUtil(Context context) {
		pref = context.getSharedPreferences("cardManagerPref", Context.MODE_PRIVATE);
        editor = pref.edit();
	}
	/**
	 * The instance is created lazily with a double check under the class lock. Only the context
	 * from the first call is used. Later contexts are ignored until shutdown clears the instance.
	 */
	public static SharedPreferenceUtil getInstance(Context context) {
		if(instance == null) {
			synchronized(SharedPreferenceUtil.class) {
				if(instance == null) {
					instance = new SharedPreferenceUtil(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Class name of the card network's real-name screen in its TSM app, or "" when none was
	 * saved (the caller then uses the default guide screen).
	 */
	public synchronized String getRealNameClsName() {
		return pref.getString("realNameClsName", "");
	}

	/**
	 * Drops the preferences, the editor and the singleton so that the next getInstance call builds
	 * a new object. References kept from before this call now hold null fields and must not be
	 * used.
	 */
	public void shutdown() {
	    pref = null;
	    editor = null;
	    instance = null;
	}
	
	public synchronized void updateApplyCardIsFree(String foreignId,boolean isFree){
		// The key is the id plus a suffix, e.g. foreignId "123" gives "123_applyCardIsFree". An
		// unsaved id reads as false.
		editor.putBoolean(foreignId+"_applyCardIsFree", isFree);
		editor.apply();
	}
	
	public synchronized boolean getAppleyCardIsFree(String foreignId){
		return pref.getBoolean(foreignId+"_applyCardIsFree",false);
	}
	
	public synchronized void updateTopupCardIsFree(String foreignId,boolean isFree){
		editor.putBoolean(foreignId+"_topupCardIsFree", isFree);
		editor.apply();
	}
	
	public synchronized boolean getTopupCardIsFree(String foreignId){
		return pref.getBoolean(foreignId+"_topupCardIsFree",false);
	}
	
	public synchronized void updateOrderNo(String foreignId,String biz_serial_no,String notifyUrl){
		// The serial number and the notify URL are written in one apply, so they are saved
		// together.
		editor.putString(foreignId+"_getBiz_serial_no", biz_serial_no);
		editor.putString(foreignId+"_getNotify_url", notifyUrl);
		editor.apply();
	}
	
	public synchronized GetOrdernoResponse getOrderNo(String foreignId){
		// Always returns a new object. An unsaved id gives "" for both fields instead of null.
		GetOrdernoResponse getOrdernoResponse = new GetOrdernoResponse();
		getOrdernoResponse.setSnbOrderNo(pref.getString(foreignId+"_getBiz_serial_no", ""));
		getOrdernoResponse.setNotifyUrl(pref.getString(foreignId+"_getNotify_url", ""));
		return getOrdernoResponse;
	}
	
	public synchronized void updateMoney(String foreignId, String money) {
		editor.putString(foreignId+"_money", money);
		editor.apply();
	}
	
	public synchronized String getMoney(String foreignId) {
		// Returns null, not "", when no amount was saved for this id.
		return pref.getString(foreignId+"_money", null);
	}
	
	public synchronized void updateCplc(String cplc) {
		editor.putString("cplc", cplc);
		editor.apply();
	}
	
	public synchronized String getCplc() {
		return pref.getString("cplc", null);
	}
	
	public synchronized void updateLastWsVersionCode(int versionCode) {
		editor.putInt("lastWsVersionCode", versionCode);
		editor.apply();
	}
	
	public synchronized int getLastWsVersionCode() {
		return pref.getInt("lastWsVersionCode", 0);
	}
	
	public synchronized void updateLastWsVersionJsonData(String jsonData) {
		editor.putString("lastWsVersionJsonData", jsonData);
		editor.apply();
	}
	
	public synchronized String getLastWsVersionCodeJsonData() {
		// The default is "{}" so that callers always receive a JSON object text, even before the
		// first save.
		return pref.getString("lastWsVersionJsonData", "{}");
	}
	
	public synchronized void updateFlymeID(String flymeID) {

	}

	
	public synchronized void updateFlymeDataTmp(String serial, String data){
		editor.putString(serial+"_syncData", data);
		editor.apply();
	}
	
	public synchronized String getFlymeDataTmpJson(String serial){
		// The key is the serial plus "_syncData". An unknown serial yields "{}".
		return pref.getString(serial+"_syncData", "{}");
	}
	
	/**
	 * This method and isShowMifareCard are not synchronized, unlike the other accessors.
	 */
	public void updateShowMifareCard(boolean isshow) {
		editor.putBoolean("show_mf", isshow);
		editor.apply();
	}
	
	public boolean isShowMifareCard() {
		return pref.getBoolean("show_mf", false);
	}
	
	public synchronized void updateImei(String imei) {
		editor.putString("imei", imei);
		editor.apply();
	}

	public synchronized String getImei() {
		return pref.getString("imei", null);
	}

	public synchronized void updateSn(String sn) {
		editor.putString("sn", sn);
		editor.apply();
	}

	public synchronized String getSn() {
		return pref.getString("sn", null);
	}

	public synchronized void updateIssuerInfo(String aid, String jsondata) {
		editor.putString("issuer_info_" + aid, jsondata);
		editor.apply();
	}
	public synchronized String getIssuerInfo(String aid) {
		return pref.getString("issuer_info_" + aid, null);
	}

	public synchronized void updateCardProductInfo(String foreignId, String jsonData) {
		editor.putString("card_product_info_" + foreignId, jsonData);
		editor.apply();
	}
	public synchronized String getCardProductInfo(String foreignId) {
		return pref.getString("card_product_info_" + foreignId, null);
	}

	public synchronized void updateCupCardOpenedStatus(boolean opened) {
		editor.putBoolean("cupCardOpened", opened);
		editor.apply();
	}
	public synchronized boolean getCupCardOpenedStatus() {
		return pref.getBoolean("cupCardOpened", false);
	}

	public synchronized void updateCupCachedCmds(String jsonData) {
		editor.putString("cupCachedCmds", jsonData);
		editor.apply();
	}

	public synchronized String getCupCachedCmds() {
		return pref.getString("cupCachedCmds", "{}");
	}

	public synchronized void updateLatitudeLongitude(float latitude, float longitude) {
		// Both coordinates are saved in one apply. Before any save, each getter returns 0, which
		// cannot be told apart from a real 0 value.
		editor.putFloat("locationLatitude", latitude);
		editor.putFloat("locationLongitude", longitude);
		editor.apply();
	}
	public synchronized float getLatitude() {
		return pref.getFloat("locationLatitude", 0);
	}
	public synchronized float getLongitude() {
		return pref.getFloat("locationLongitude", 0);
	}

	public synchronized void addDownloadedCard(String cardId) {
        // A null or empty id is ignored, so nothing is stored for it.
        if (TextUtils.isEmpty(cardId) == false) {
            // The key prefix must match hasCardDownloaded exactly, including its spelling, or
            // lookups will miss.
            String key = "donwloaded_card_" + cardId;
            editor.putBoolean(key, true);
            editor.apply();
        }
	}

	public synchronized boolean hasCardDownloaded(String cardId) {
	    // A null or empty id, or an id that was never added, returns false.
	    boolean ret = false;
        if (TextUtils.isEmpty(cardId) == false) {
            String key = "donwloaded_card_" + cardId;
            ret = pref.getBoolean(key, false);
        }
		return ret;
	}
}
