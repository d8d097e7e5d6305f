/*
 * Requests a "basic" auth token for the first Flyme account from AccountManager. getTokenSync
 * blocks the caller and throws AuthTokenException. requestTokenAsync delivers its result to
 * TokenCallback, which turns the result bundle into a message for a main-looper handler, and
 * handleMessage then calls AuthCallback on the main thread. When login is needed, the callback
 * receives an Intent. The caller launches it with request code 21 and passes the result to
 * onActivityResult, which retries or reports cancel. After destroy, no more results reach the
 * callback.
 */
package com.meizu.mznfcpay.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.mznfcpay.MeizuPayApp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * {@link AuthTokenManager} 用于获取 Flyme account auth token.
 */
public class AuthTokenManager implements Handler.Callback {
    /**
     * Message codes sent from TokenCallback to handleMessage; msg.obj holds a token String, an
     * Integer error code or a login Intent.
     */
    private static final int MSG_TOKEN = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_NEED_LOGIN = 3;
    private static final int MSG_CANCEL = 4;

    private Handler handler;

    /**
     * Stands in when no Flyme account exists. getAccount repeats the lookup while this placeholder
     * is cached.
     */
    private static Account PLACEHOLDER_ACCOUNT = new Account("unknown", "com.meizu.account");

    private AccountManager accountManager;
    /**
     * Null when built with the no-argument constructor, in which case handleMessage ignores every
     * message.
     */
    AuthCallback callback;
    private Account account;

    private boolean destroyed = false;

    public AuthTokenManager() {
        init();
    }

    public AuthTokenManager(AuthCallback callback) {
        init();
        this.callback = callback;
    }

    private void init() {
        // The main looper makes AuthCallback run on the UI thread whatever thread requested the
        // token.
        handler = new Handler(Looper.getMainLooper(), this);
        accountManager = AccountManager.get(MeizuPayApp.getAppContext());
    }

    public void requestToken() {
        requestTokenAsync(false);
    }

    /**
     * request auth token.
     *
     * @param invalidate if true, will request a new auth token, clear old token if exists.
     */
    public void requestTokenAsync(boolean invalidate) {
        Bundle options = new Bundle();
        if (invalidate) {
            // The option is added only when invalidate is true; otherwise the bundle is empty.
            options.putBoolean("invalidateToken", true);
        }
        // With no Activity passed, AccountManager returns a login Intent in the bundle instead of
        // starting it. The Handler here is bound to the calling thread's Looper, so this needs a
        // thread that has one, and TokenCallback runs on it.
        this.accountManager.getAuthToken(getAccount(),
                getTokenType(),
                options, null, new TokenCallback(),
                new Handler(new LoggingHandlerCallback()));
    }

    private static String getTokenType() {
        return "basic";
    }

    /**
     * Get auth token synchronously.
     * if invalidate is true, clear the cached token and refresh auth token.
     *
     * @return auth token
     * @throws AuthTokenException
     */
    public String getTokenSync(boolean invalidate) throws AuthTokenException {
        String token;
        Bundle options = new Bundle();
        if (invalidate) {
            options.putBoolean("invalidateToken", invalidate);
        }
        // With no callback, only the returned future gives the result. Its getResult blocks and
        // must not be called from the main thread.
        AccountManagerFuture<Bundle> futureTokenBundle = this.accountManager.getAuthToken(getAccount(),
                getTokenType(), options, null, null, null);
        Bundle tokenBundle;
        try {
            // Waits at most 100 seconds. Cancellation maps to ERROR_CODE_CANCEL, and I/O or
            // authenticator failures map to ERROR_CODE_FAIL.
            tokenBundle = futureTokenBundle.getResult(100, TimeUnit.SECONDS);
        } catch (OperationCanceledException e) {
            throw new AuthTokenException(AuthTokenException.ERROR_CODE_CANCEL, "Authentication canceled.");
        } catch (IOException e) {
            throw new AuthTokenException(AuthTokenException.ERROR_CODE_FAIL, e.getMessage());
        } catch (AuthenticatorException e) {
            throw new AuthTokenException(AuthTokenException.ERROR_CODE_FAIL, e.getMessage());
        }

        if (tokenBundle != null) {
            // These are the values of AccountManager.KEY_AUTHTOKEN and KEY_INTENT, the same keys
            // TokenCallback reads.
            if (tokenBundle.containsKey("authtoken")) {
                token = tokenBundle.getString("authtoken");
            } else if (tokenBundle.containsKey("intent")) {
                Intent loginIntent = tokenBundle.getParcelable("intent");
                if (loginIntent != null) {
                    throw new AuthTokenException(loginIntent);
                } else {
                    throw new AuthTokenException(AuthTokenException.ERROR_CODE_LOGIN_REQUEST, "Need account login.");
                }
            } else {
                // A bundle with neither key, like a null bundle, ends as an empty token and so as
                // ERROR_CODE_INVALID_TOKEN below. An "errorCode" entry is not read on this path.
                token = "";
            }
        } else {
            token = "";
        }

        if (TextUtils.isEmpty(token)) { // 如果token为空，就抛出 No token 异常
            throw new AuthTokenException(AuthTokenException.ERROR_CODE_INVALID_TOKEN, "Empty auth token.");
        }
        return token;
    }

    private Account getAccount() {
        // A real account is cached for the life of this manager. The placeholder forces a new
        // lookup on every call, so a sign-in that happens later is picked up.
        if (account == null || account == PLACEHOLDER_ACCOUNT) {
            account = AccountUtils.getMeizuAccount(MeizuPayApp.getAppContext());
            if (account == null) {
                account = PLACEHOLDER_ACCOUNT;
            }
        }
        return account;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        // After destroy, or when no callback is set, messages are dropped and false is returned.
        if (!destroyed && callback != null) {
            switch (msg.what) {
                case MSG_TOKEN:
                    callback.onToken((String) msg.obj);
                    break;
                case MSG_ERROR:
                    // obj arrives as a boxed Integer from obtainMessage and is unboxed here.
                    callback.onError((int) msg.obj);
                    break;
                case MSG_NEED_LOGIN:
                    Intent loginIntent = (Intent) msg.obj;
                    callback.onLoginRequired(loginIntent);
                    break;
                case MSG_CANCEL:
                    callback.onCancel();
                    break;
                default:
                    break;
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Handle login activity result
     * <code>
     * protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     * if (tokenManager.onActivityResult(requestCode, resultCode, data)) {
     * return;
     * }
     * // other code
     * }
     * </code>
     *
     * @param resultCode RESULT_OK ->  Retry auth token. RESULT_CANCELED -> Cancel login.
     * @return true if this result is handled, otherwise return false and handle by yourself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 21 is treated as the result of this manager's login screen; other
        // codes return false so the caller can handle them.
        if (requestCode == 21 && !destroyed) {
            if (resultCode == Activity.RESULT_OK) {
                // After a successful login, the token is requested again asynchronously without
                // invalidation.
                requestToken();
            } else {
                // Any other result code reaches AuthCallback.onCancel through the main-thread
                // handler.
                handler.sendEmptyMessage(MSG_CANCEL);
            }
            return true;
        }
        return false;
    }

    public void destroy() {
        // not handle the messages after running destroy()
        destroyed = true;
        // Dropping the callback also lets handleMessage return early for messages already queued.
        this.callback = null;
    }

    private class TokenCallback implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> tokenFuture) {
            // destroyed is checked here and again in handleMessage, because destroy can run
            // between this callback and delivery of the message.
            if (!destroyed) {
                Bundle bundle = null;
                Message message = null;
                try {
                    bundle = tokenFuture.getResult();
                } catch (OperationCanceledException | IOException | AuthenticatorException ignored) {
                    message = handler.obtainMessage(MSG_ERROR, AuthTokenException.ERROR_CODE_INVALID_TOKEN);
                }
                if (bundle != null) {
                    if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                        String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                        message = handler.obtainMessage(MSG_TOKEN, token);
                    } else if (bundle.containsKey(AccountManager.KEY_INTENT)) {
                        Intent loginIntent = bundle.getParcelable(AccountManager.KEY_INTENT);
                        if (loginIntent != null) {
                            message = handler.obtainMessage(MSG_NEED_LOGIN, loginIntent);
                        } else {
                            // No login intent to show, so report that login is required as an
                            // error code for onError.
                            message = handler.obtainMessage(MSG_ERROR, AuthTokenException.ERROR_CODE_LOGIN_REQUEST);
                        }
                    } else if (bundle.containsKey("errorCode")) {
                        int error = bundle.getInt("errorCode");
                        message = handler.obtainMessage(MSG_ERROR, error);
                    } else {
                        message = handler.obtainMessage(MSG_ERROR, AuthTokenException.ERROR_CODE_FAIL);
                    }
                } else if (bundle == null && message == null) {
                    message = handler.obtainMessage(MSG_ERROR, AuthTokenException.ERROR_CODE_INVALID_TOKEN);
                }
                if (message != null) {
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Logs each message dispatched to it and returns false, so the handler goes on to handle the
     * message as usual.
     */
    private class LoggingHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            Log.d("MzAuthenticator", "handleMessage() called with: " + "msg = [" + msg + "]");
            return false;
        }

    }
}
