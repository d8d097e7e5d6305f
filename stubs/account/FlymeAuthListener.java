/*
 * Stand-in for the maker's account SDK class account.FlymeAuthListener (not served by any registry): the
 * answer to a token request. Callers override one family of names (onSuccess/onError/onCancel,
 * onAuthSuccess/onAuthFailed/onAuthCancel or onGetTokenSuccess/onGetTokenFail); each name hands on to the
 * next family, so whichever a caller overrides is reached.
 */
package account;

import android.content.Intent;

public abstract class FlymeAuthListener {

    public void onSuccess(String accessToken) {
        onAuthSuccess(accessToken);
    }

    public void onAuthSuccess(String accessToken) {
        onGetTokenSuccess(accessToken);
    }

    public void onGetTokenSuccess(String accessToken) {
    }

    public void onError(int code) {
        onAuthFailed(code);
    }

    public void onAuthFailed(int code) {
        onGetTokenFail(code);
    }

    public void onGetTokenFail(int code) {
    }

    public void onCancel() {
        onAuthCancel();
    }

    public void onAuthCancel() {
    }

    /**
     * The user must sign in or grant access first; the intent opens the account screen.
     *
     * @return true when the listener has started it
     */
    public boolean onAuthIntent(Intent intent) {
        return false;
    }
}
