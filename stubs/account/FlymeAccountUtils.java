/*
 * Stand-in for the maker's account SDK class account.FlymeAccountUtils (not served by any registry).
 * Signed in means: the phone holds an account of the maker's type "com.meizu.account" (none unless a test
 * adds one through the AccountManager).
 */
package account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class FlymeAccountUtils {
    public static final String ACCOUNT_TYPE = "com.meizu.account";

    static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static boolean isLoggedIn(Context context) {
        return getAccount(context) != null;
    }

    public static boolean isLogin(Context context) {
        return isLoggedIn(context);
    }

    /** Opens the account app's sign-in screen. */
    public static Intent getLoginIntent() {
        Intent intent = new Intent("com.meizu.account.action.normal_login");
        intent.setComponent(new ComponentName("com.meizu.account", "com.meizu.account.login.activity.GrantActivity"));
        return intent;
    }
}
