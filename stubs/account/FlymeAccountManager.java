/*
 * Stand-in for the maker's account SDK class account.FlymeAccountManager (not served by any registry): hands
 * out the signed-in user's access token. There is no account service here: with no account of the maker's
 * type on the phone the listener gets the sign-in intent (onAuthIntent); with one, the token the
 * AccountManager holds for it (type "basic", set by a test), or onError when there is none. The auth
 * screen's result (request code 21) asks again for the listeners waiting on it.
 */
package account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class FlymeAccountManager {
    public static final int REQUEST_CODE_AUTH = 21;
    public static final int ERROR_NO_TOKEN = 402;

    private static volatile FlymeAccountManager instance;

    private final Context context;
    private final List<FlymeAuthListener> listeners = new ArrayList<>();

    private FlymeAccountManager(Context context) {
        this.context = context;
    }

    public static FlymeAccountManager getInstance() {
        if (instance == null) {
            synchronized (FlymeAccountManager.class) {
                if (instance == null) {
                    instance = new FlymeAccountManager(com.meizu.mznfcpay.MeizuPayApp.getAppContext());
                }
            }
        }
        return instance;
    }

    public void requestToken(FlymeAuthListener listener) {
        Account account = FlymeAccountUtils.getAccount(context);
        if (account == null) {
            listener.onAuthIntent(FlymeAccountUtils.getLoginIntent());
            return;
        }
        String token = AccountManager.get(context).peekAuthToken(account, "basic");
        if (TextUtils.isEmpty(token)) {
            listener.onError(ERROR_NO_TOKEN);
        } else {
            listener.onSuccess(token);
        }
    }

    public synchronized void addAuthListener(FlymeAuthListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addListener(FlymeAuthListener listener) {
        addAuthListener(listener);
    }

    public synchronized void removeListener(FlymeAuthListener listener) {
        listeners.remove(listener);
    }

    /** Starts the auth screen the listener was given; its result comes back through onActivityResult. */
    public static void startAuthActivity(Activity activity, Intent intent, FlymeAuthListener listener) {
        getInstance().addAuthListener(listener);
        activity.startActivityForResult(intent, REQUEST_CODE_AUTH);
    }

    public static void handleAuthIntent(Activity activity, Intent intent, FlymeAuthListener listener) {
        startAuthActivity(activity, intent, listener);
    }

    /** @return true when the result was the auth screen's */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_AUTH) {
            return false;
        }
        List<FlymeAuthListener> waiting;
        synchronized (this) {
            waiting = new ArrayList<>(listeners);
        }
        for (FlymeAuthListener listener : waiting) {
            if (resultCode == Activity.RESULT_OK && FlymeAccountUtils.isLoggedIn(context)) {
                requestToken(listener);
            } else {
                listener.onCancel();
            }
        }
        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return onActivityResult(requestCode, resultCode, data);
    }
}
