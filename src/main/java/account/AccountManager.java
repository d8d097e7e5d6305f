/*
 * Gives the signed-in account's id, read from the stored account entry, and its ticket, read from
 * a token provider, through one shared instance. Each call reads the value again, so nothing is
 * cached here.
 */
package account;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AccountEntry;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.account.AuthTokenProvider;

/**
 * The signed-in account's id and ticket (access token); both are null when nobody is signed in.
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        AccountEntry entry = AccountUtils.getAccountEntry(MeizuPayApp.getAppContext());
        return entry != null ? entry.userId : null;
    }

    public String getTicket() {
        // A new AuthTokenProvider is made on every call, and the answer may be null.
        return new AuthTokenProvider().getTokenOrNull(false);
    }
}
