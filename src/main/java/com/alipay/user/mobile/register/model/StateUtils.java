/*
 * Saves the phone number, full area code and area name of the current registration state to a
 * private preferences store, each value encrypted, and reads them back. Saves are debounced.
 * update() queues message -1 on a main-thread handler 200 ms ahead unless one is already pending.
 * The handler then reads the ActionCenter's state and calls toSp. clearState removes any pending
 * -1 before it wipes the store and installs a fresh State.
 */
package com.alipay.user.mobile.register.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.user.mobile.AliUserInit;
import com.alipay.user.mobile.accountbiz.sp.AUSharedPreferences;
import com.alipay.user.mobile.accountbiz.sp.SharedPreferencesManager;
import com.alipay.user.mobile.encryption.DataEncryptor;
import com.alipay.user.mobile.register.RegContext;
import com.alipay.user.mobile.register.store.ActionCenter;

public class StateUtils {

	/**
	 * Runs on the main looper, so every delayed save happens on the UI thread. Only message -1
	 * does any work.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case -1:
					// With no ActionCenter there is nothing to save, so the message is dropped.
					ActionCenter actionCenter = RegContext.getInstance().actionCenter;
					if (actionCenter == null) {
						return;
					}
					State state = actionCenter.getState();
					toSp(state);
					break;

				default:
					break;
			}
		}
	};

	public static class Key {
		public static final String COUNTRY_ID = "countryId";
		public static final String COUNTRY_NAME = "countryName";
		public static final String ACCOUNT = "account";

		private Key() {}
	}

	/**
	 * With no ActionCenter this returns before clearing, so stored values survive. Otherwise the
	 * stored keys are removed and a new empty State replaces the current one.
	 */
	private static void resetState() {
		ActionCenter actionCenter = RegContext.getInstance().actionCenter;
		if (actionCenter == null) {
			return;
		}
		clearSharedPrefs();
		actionCenter.initState(new State());
	}

	/**
	 * Any failure while encrypting or writing is swallowed, so the key is left unset. toSp has
	 * already removed it.
	 */
	private static void saveEncrypted(AUSharedPreferences sp, ContextWrapper contextWrapper, String key, String content) {
		try {
			sp.putString(key, DataEncryptor.encrypt(contextWrapper, content));
		} catch (Throwable e) {
			// ignore
		}
	}

	/**
	 * Returns an empty string on any failure, so callers always get a non-null value.
	 */
	private static String loadDecrypted(AUSharedPreferences sp, ContextWrapper contextWrapper, String key) {
		try {
			return DataEncryptor.decrypt(contextWrapper, sp.getString(key, ""));
		} catch (Throwable e) {
			// ignore
		}
		return "";
	}

	private static void clearSharedPrefs() {
		AUSharedPreferences sharedPreferences = SharedPreferencesManager.getInstance(
				AliUserInit.getApplicationContext(), "secuitySharedDataStore", Context.MODE_PRIVATE);
		if (sharedPreferences == null) {
			return;
		}
		sharedPreferences.remove(Key.ACCOUNT);
		sharedPreferences.remove(Key.COUNTRY_ID);
		sharedPreferences.remove(Key.COUNTRY_NAME);
		sharedPreferences.apply();
	}

	/**
	 * The pending save is removed first. Otherwise a queued write could put the old account back
	 * after the reset.
	 */
	public static void clearState() {
		handler.removeMessages(-1);
		resetState();
	}

	/**
	 * Returns null when the store is unavailable. updateAccount also queues a save, so a restored
	 * state can be written back about 200 ms later.
	 */
	public static State fromSp() {
		AUSharedPreferences sharedPreferences = SharedPreferencesManager.getInstance(
				AliUserInit.getApplicationContext(), "secuitySharedDataStore", Context.MODE_PRIVATE);
		if (sharedPreferences == null) {
			return null;
		}

		ContextWrapper contextWrapper = new ContextWrapper(AliUserInit.getApplicationContext());
		String loadAccount = loadDecrypted(sharedPreferences, contextWrapper, Key.ACCOUNT);
		String loadCountryId = loadDecrypted(sharedPreferences, contextWrapper, Key.COUNTRY_ID);
		String loadCountryName = loadDecrypted(sharedPreferences, contextWrapper, Key.COUNTRY_NAME);

		State state = new State();
		state.updateAccount(loadCountryId, loadAccount, loadCountryName);
		return state;
	}

	/**
	 * Nothing happens for a null state or account. All three keys are removed before the new
	 * values are written, and apply() commits them.
	 */
	public static void toSp(State state) {
		if (state == null || state.getAccount() == null) {
			return;
		}
		AUSharedPreferences sharedPreferences = SharedPreferencesManager.getInstance(
				AliUserInit.getApplicationContext(), "secuitySharedDataStore", Context.MODE_PRIVATE);
		if (sharedPreferences == null) {
			return;
		}
		sharedPreferences.remove(Key.ACCOUNT);
		sharedPreferences.remove(Key.COUNTRY_ID);
		sharedPreferences.remove(Key.COUNTRY_NAME);

		ContextWrapper contextWrapper = new ContextWrapper(AliUserInit.getApplicationContext());
		saveEncrypted(sharedPreferences, contextWrapper, Key.ACCOUNT, state.getAccount().getPhoneNumber());
		saveEncrypted(sharedPreferences, contextWrapper, Key.COUNTRY_ID, state.getAccount().getFullAreaCode());
		saveEncrypted(sharedPreferences, contextWrapper, Key.COUNTRY_NAME, state.getAccount().getAreaName());
		sharedPreferences.apply();
	}

	/**
	 * Example: calls at 0 ms and 100 ms give one save at about 200 ms, which stores whatever state
	 * is current then.
	 */
	public static void update() {
		if (handler.hasMessages(-1)) {
			return;
		}
		handler.sendEmptyMessageDelayed(-1, 200);
	}
}
