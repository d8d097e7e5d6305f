/*
 * Keeps the signed-in system account's user id and profile in one shared instance. init reads the
 * id from the first account of a fixed type and listens for account changes. Whenever an id is
 * present, a background job fetches the profile with an OAuth token, stores nickname, id, phone
 * and icon, and posts the result (or null on error) to registered listeners on the main thread.
 * The profile fields are cleared when the account disappears. Until init supplies a context,
 * readUidFromAccounts returns an empty string.
 */
package com.meizu.mznfcpay.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.os.Handler;
import androidx.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.meizu.account.oauth.OAuthCallback;
import com.meizu.account.oauth.OAuthClient;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.JobPriority;

import org.json.JSONObject;

/**
 * flyme账户管理类，<p/>
 * <p>
 */
public class FlymeEnviroment {

    /**
     * Eager singleton; it holds nothing until init is given a context.
     */
    private static final FlymeEnviroment instance = new FlymeEnviroment();

    /** The phone runs the maker's system (its display build names it). */
    public static boolean isFlyme() {
        return android.os.Build.DISPLAY != null && android.os.Build.DISPLAY.toLowerCase().contains("flyme");
    }

    private String uid = null;
    private String nickname = null;
    private String phone = null;
    private String flymeId = null;
    private String icon = null;

    private Context appContext = null;
    private AccountManager accountManager;
    /**
     * Shared by both log calls in readUidFromAccounts, so each logs at most once until an account
     * change clears it.
     */
    private boolean accountWarned;
    private OAuthClient oauthClient = null;

    private OnAccountsUpdateListener accountsListener = new OnAccountsUpdateListener() {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            // Re-arms the one-time account logs for the new account list.
            accountWarned = false;

            String flymeUid = readUidFromAccounts();
            if (!TextUtils.equals(uid, flymeUid)) {
                logDebug("onAccountsUpdated, uid is not same.");
                uid = flymeUid;
            }

            // With no account the cached profile is cleared, so getDisplayName falls back to an
            // empty string.
            if (TextUtils.isEmpty(uid)) {
                flymeId = null;
                phone = null;
                nickname = null;
                icon = null;
            } else {
                requestUserInfo();
            }
        }
    };

    public static class RequestedUserInfo {
        @Keep
        String nickname;
        @Keep
        String phone;
        @Keep
        String flyme;
        @Keep
        String icon;

        @Override
        public String toString() {
            return "RequestedUserInfo{" +
                    "nickname='" + nickname + '\'' +
                    ", phone='" + phone + '\'' +
                    ", flyme='" + flyme + '\'' +
                    ", icon='" + icon + '\'' +
                    '}';
        }
    }

    private FlymeEnviroment() {
    }

    public void init(Context appContext) {
        // Only the first non-null context is taken. Later calls skip setup and only refetch the
        // profile when an id is known.
        if (appContext != null && this.appContext == null) {
            Log.d("FlymeEnviroment", "onCreate() app context=" + appContext.getApplicationContext());
            this.appContext = appContext.getApplicationContext();
            accountManager = AccountManager.get(this.appContext);
            uid = readUidFromAccounts();
            oauthClient = new OAuthClient(this.appContext, "basic");

            // new Handler() binds to the calling thread's looper, so init must run on a thread
            // that has one. The final true makes the listener run once right away with the current
            // accounts.
            accountManager.addOnAccountsUpdatedListener(accountsListener, new Handler(), true);
        }

        if (!TextUtils.isEmpty(uid)) {
            requestUserInfo();
        }
    }

    public String getUid() {
        // Retries the account read when the cached id is null or empty, for example when init ran
        // before an account was added.
        if (TextUtils.isEmpty(uid)) {
            uid = readUidFromAccounts();
        }
        return uid;
    }

    public String getDisplayName() {
        // Order of preference is nickname, then the id field, then phone, else an empty string; an
        // empty nickname with an id of "abc" gives "abc".
        return !TextUtils.isEmpty(nickname) ? nickname : !TextUtils.isEmpty(flymeId) ? flymeId : !TextUtils.isEmpty(phone) ? phone : "";
    }

    private String readUidFromAccounts() {
        if (accountManager == null) {
            // Before init this returns an empty string, while a missing account returns null;
            // callers test both with TextUtils.isEmpty.
            return "";
        }

        Account[] accounts = accountManager.getAccountsByType("com.meizu.account");
        if (accounts == null || accounts.length == 0) {
            if (!accountWarned) {
                logDebug("getFlymeUidFromAccountManager() don't fould account with type:" + "com.meizu.account");
                accountWarned = true;
            }
            return null;
        } else {
            // Only the first account of the type is ever used.
            if (!TextUtils.equals(uid, accounts[0].name) && !accountWarned) {
                logInfo("getFlymeUidFromAccountManager() " + accounts[0].name);
                accountWarned = true;
            }
            return accounts[0].name;
        }
    }

    private void requestUserInfo() {
        JobManager.getInstance().addJob(new UserInfoJob());
    }

    private class UserInfoJob extends AbsMeizuPayJob {

        @Override
        public String getTag() {
            return "RequestUserInfo";
        }

        public UserInfoJob() {
            // Medium priority; the queue runs it only once a network is available.
            super(new com.birbit.android.jobqueue.Params(JobPriority.PRIORITY_MEDIUM).setRequiresNetwork(true), null);
        }

        @Override
        public void doInBackground() throws Throwable {
            // On success the JSON is parsed with Gson into the stored fields. A parse failure is
            // printed and no listener is called, whereas an error reply notifies listeners with
            // null.
            oauthClient.getUserInfo(new AuthTokenProvider().getToken(false), new OAuthCallback() {
                @Override
                public void onSuccess(JSONObject js) {
                    logDebug("requestUserInfo onSuccess() " + js);
                    try {
                        RequestedUserInfo userInfo = new Gson().fromJson(js.toString(), RequestedUserInfo.class);
                        flymeId = userInfo.flyme;
                        phone = userInfo.phone;
                        nickname = userInfo.nickname;
                        icon = userInfo.icon;
                        logDebug("requestUserInfo onSuccess() " + userInfo);
                        notifyUserInfo(userInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    logInfo("requestUserInfo failed");
                    notifyUserInfo(null);
                }
            });
        }
    }

    /** Hears the signed-in user's info each time it is asked of the account service (null: not had). */
    public interface UserInfoListener {
        void onUserInfoChanged(RequestedUserInfo requestedUserInfo);
    }

    private final java.util.List<UserInfoListener> userInfoListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Adds the listener and asks for the user's info again; with no signed-in user it hears null at once. */
    public void addUserInfoListener(UserInfoListener listener) {
        // The list allows duplicates, so adding the same listener twice makes it hear every
        // notification twice.
        userInfoListeners.add(listener);
        if (oauthClient == null || TextUtils.isEmpty(getUid())) {
            notifyUserInfo(null);
        } else {
            requestUserInfo();
        }
    }

    public void removeUserInfoListener(UserInfoListener listener) {
        userInfoListeners.remove(listener);
    }

    private void notifyUserInfo(RequestedUserInfo info) {
        // Always delivered on the main thread. The list iterates over a snapshot, so listeners may
        // add or remove themselves inside the callback.
        new Handler(android.os.Looper.getMainLooper()).post(() -> {
            for (UserInfoListener listener : userInfoListeners) {
                listener.onUserInfoChanged(info);
            }
        });
    }

    private void logInfo(String myinfo) {
        Log.d("FlymeEnviroment", myinfo);
    }

    // Debug output is switched off
    private void logDebug(String myinfo) {
    }

    public static FlymeEnviroment getInstance() {
        return instance;
    }

    /** Whether the app runs with the maker's system services (account, smart card): it always does. */
    public static boolean isSupported() {
        return true;
    }
}
