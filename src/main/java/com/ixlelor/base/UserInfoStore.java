/*
 * Keeps the user's profile and session in memory, as a singleton created on first use, and writes
 * each field to a private SharedPreferences file. The constructor opens one Editor that every
 * setter reuses, then load reads all fields back, passing the stored token and session through
 * decodeSecret. setSessionId and setTokenId keep the plain value in memory and store its
 * encodeSecret form. login and clear change the logged-in state and then notify the registered
 * LoginStateListeners. authorized lives only in memory and is never written to preferences.
 */
package com.ixlelor.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixlelor.errorreport.ErrorReporter;
import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.device_fingerprint.DeviceFingerprint;
import com.ixlelor.jni.JniFacade;
import com.ixlelor.net.account.AccountProvider;
import com.ixlelor.tools.StringUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 登录信息保存器 单例模式
 *
 */
@SuppressLint("CommitPrefEdits")
public class UserInfoStore implements AccountProvider {
	private static final String PREFS_NAME = "ixlelor_user_info";
	private static final String KEY_UID = "uid";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_TOKEN_ID = "token_id";
	private static final String KEY_SESSION_ID = "session_id";
	private static final String KEY_AUTH_STATUS = "auth_status";
	private static final String KEY_ICON = "icon";
	private static final String KEY_NAME = "name";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_IS_LOGIN = "is_login";

	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built instance.
	 */
	private static volatile UserInfoStore instance;
    private List<LoginStateListener> listeners = new LinkedList<>();
	/**
	 * Shared by every setter; each put is followed by apply(), which writes to disk
	 * asynchronously.
	 */
	private SharedPreferences.Editor prefsEditor;
	private String uid;
	private String email;
	private String tokenId;
	private String sessionId;
	private int authStatus;
	private String icon;
	private String name;
	private String mobile;
	private boolean loggedIn;
	private boolean authorized;
	
	private UserInfoStore() {
		// The editor must exist before load runs, because load may clear the stored session and
		// token through it.
		prefsEditor = FqlPaySDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		load();
	}
	
	public static synchronized UserInfoStore getInstance() {
		if (instance == null) {
			synchronized (UserInfoStore.class) {
				if (instance == null) instance = new UserInfoStore();
			}
		}
		
		return instance;
	}

	public void addListener(LoginStateListener listener) {
		// The contains check keeps each listener registered at most once.
		if (listener != null && !listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	public void removeListener(LoginStateListener listener) {
		if (listener != null) {
			this.listeners.remove(listener);
		}
	}

	/********** 登录状态变化监听 **********/
	public interface LoginStateListener {
		void onStateChanged(UserInfoStore store);
	}

	public void notifyListeners() {
		// Listeners run on the caller's thread, over a copy, so a listener may add or remove itself
		// while being called.
		if (this.listeners != null) {
			for (LoginStateListener listener : new LinkedList<>(this.listeners)) {
				if (listener != null) {
					listener.onStateChanged(this);
				}
			}
		}
	}

	private synchronized void load() {
		SharedPreferences sp = FqlPaySDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		uid = sp.getString(KEY_UID, "");
		email = sp.getString(KEY_EMAIL, "");
		tokenId = sp.getString(KEY_TOKEN_ID, "");
		sessionId = sp.getString(KEY_SESSION_ID, "");
		authStatus = sp.getInt(KEY_AUTH_STATUS, 0);
		icon = sp.getString(KEY_ICON, "");
		name = sp.getString(KEY_NAME, "");
		mobile = sp.getString(KEY_MOBILE, "");
		loggedIn = sp.getBoolean(KEY_IS_LOGIN, false);

		// Secrets are decoded only here, so the getters return plain values without further work.
		tokenId = decodeSecret(tokenId);
		sessionId = decodeSecret(sessionId);
		// A decoded session over 512 characters clears the stored and in-memory session and token
		// and is reported; a 600-character session leaves both empty.
		if(StringUtil.isEmpty(sessionId) == false && sessionId.length() > MAX_SESSION_LENGTH ){
			int sessionLength = sessionId.length();
			prefsEditor.putString(KEY_SESSION_ID, "").apply();
			prefsEditor.putString(KEY_TOKEN_ID, "").apply();
			tokenId = "";
			sessionId = "";
			ErrorReporter.getInstance().report(ErrorCodes.CODE_90001200,"session 长度异常，session length = "+ sessionLength, 0);
		}
		
		// ErrorReporter receives the stored uid on every load, including the reload inside clear.
		ErrorReporter.getInstance().setUid(uid);
	}
	
	public void clear() {
		loggedIn = false;
		// Wipes the whole preferences file, then writes back the in-memory email and mobile so
		// they survive logout; the following load leaves uid, name, icon and the secrets empty and
		// authStatus at 0, while authorized keeps its value.
		prefsEditor.clear().apply();
		setEmail(this.email);
		setMobile(this.mobile);
		sessionId = "";
		tokenId = "";
		load();
		// Listeners run only after the reload, so they see the cleared state.
		notifyListeners();
	}

	/********** 登入、登出等操作 **********/
    public void login(Context context) {
        // The logged-in flag is saved and DeviceFingerprint is initialised before listeners are
        // told of the change.
        getInstance().setLoggedIn(true);
        DeviceFingerprint.init(context);
        notifyListeners();
    }
    
    public void logout() {
		getInstance().clear();
    }

    /********** Getter / Setter **********/
	public void setLoggedIn(boolean isLoggedIn) {
		this.loggedIn = isLoggedIn;
		prefsEditor.putBoolean(KEY_IS_LOGIN, isLoggedIn).apply();
	}

	public boolean isLoggedIn() {
		return this.loggedIn;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
		prefsEditor.putString(KEY_MOBILE, mobile).apply();
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		prefsEditor.putString(KEY_NAME, name).apply();
	}

	public int getAuthStatus() {
		return authStatus;
	}

	@Override
	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
		prefsEditor.putInt(KEY_AUTH_STATUS, authStatus).apply();
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		prefsEditor.putString(KEY_EMAIL, email).apply();
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Limit applied to decoded secrets, to encoded secrets and to the session read at load.
	 */
	private static final int MAX_SESSION_LENGTH = 512;
	@Override
	public void setSessionId(String session) {
		// Null or empty input is ignored, so this setter cannot clear the session; " abc\n" is
		// stored as "abc", and a value equal to the current one is not rewritten.
		if (!TextUtils.isEmpty(session)) {
			session = session.trim().replaceAll("(\r\n|\r|\t|\n|\n\r)", "");
			if(!TextUtils.isEmpty(session) && !session.equals(this.sessionId)) {
				this.sessionId = session;
				session = encodeSecret(session);
				prefsEditor.putString(KEY_SESSION_ID, session).apply();
			}
		}
	}

	@Override
	public String getTokenId() {
		return tokenId;
	}

	@Override
	public void setTokenId(String tokenId) {
		// Null or empty values are always written, storing "" and clearing the saved token, while
		// a null stays null in memory; other values are written only when they differ.
		if(TextUtils.isEmpty(tokenId) || !tokenId.equals(this.tokenId)) {
			this.tokenId = tokenId;
			tokenId = encodeSecret(tokenId);
			prefsEditor.putString(KEY_TOKEN_ID, tokenId).apply();
		}
	}
	/******************** 加解密一次性设置而非每次都是进行加解密***************************/
	private String decodeSecret(String value) {
		// Empty input gives ""; any Throwable while decoding is reported and also yields "".
		if (TextUtils.isEmpty(value))
			return "";
		try {
			int errorCode = ErrorCodes.CODE_90001202;
			value = checkSecretLength(value, JniFacade.processSecondary(value), errorCode);

		} catch (Throwable e) {
			ErrorReporter.getInstance().report(ErrorCodes.CODE_90001200,"session or token decode fail;exception="+e, 0);
			value = "";
		}
		
		return value;
	}

	/**
	 * When encoding throws, the empty result passes through checkSecretLength unchanged, so "" is
	 * stored.
	 */
	private String encodeSecret(String value) {
		if (TextUtils.isEmpty(value))
			return "";

		String encoded;
		try {
			encoded = JniFacade.processTertiary(value);
		} catch (Throwable e) {
			ErrorReporter.getInstance().report(ErrorCodes.CODE_90001200,"session or token encode fail;exception="+e, 0);
			encoded = "";
		}

		int errorCode = ErrorCodes.CODE_90001201;
		value = checkSecretLength(value, encoded, errorCode);
		
		return value;
	}

	/**
	 * Returns targetText unless it is longer than 512 characters; then it reports a built
	 * exception with the given code, clears both the stored session and token whichever secret was
	 * being processed, and returns "".
	 */
	private String checkSecretLength(String originText, String targetText, int errorCode) {
		if(StringUtil.isEmpty(targetText) == false &&
				targetText.length() > MAX_SESSION_LENGTH ){
			try{
				throw new IllegalStateException("session or token exception; " +
						" old value length="+originText.length() +
						" new value length = " + targetText.length());
			} catch(Throwable e){
				ErrorReporter.getInstance().reportThrowable(errorCode, e, 0);
				prefsEditor.putString(KEY_SESSION_ID, "").apply();
				prefsEditor.putString(KEY_TOKEN_ID, "").apply();
				targetText = "";
			}
		}
		return targetText;
	}

	@Override
	public String getUid() {
		return uid;
	}
	
	@Override
	public void setUid(String uid) {
		// The uid is saved and also passed to ErrorReporter, as load does.
		this.uid = uid;
		prefsEditor.putString(KEY_UID, uid).apply();
		ErrorReporter.getInstance().setUid(uid);
	}
}
