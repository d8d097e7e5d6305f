package com.meizu.mznfcpay.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Flyme 账户相关工具类
 */
public class AccountUtils {


    /**
     * 获取 Flyme 账号
     *
     * @param context
     * @return Flyme 账号
     */
    public static Account getMeizuAccount(Context context) {
        // Returns the first account of this type, or null when none exists or the lookup throws.
        Account account = null;
        try {
            AccountManager accountManager = AccountManager.get(context);
            // com.meizu.account 是 Flyme 账户的 type
            Account[] accounts = accountManager.getAccountsByType("com.meizu.account");
            if (accounts != null && accounts.length > 0) {
                account = accounts[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * 判断是否绑定 Flyme 账号
     */
    public static boolean hasMeizuAccount(Context context) {
        Account account = getMeizuAccount(context);
        return account != null;
    }

    /**
     * 是否已登录 Flyme 账号（用应用上下文判断）
     */
    public static boolean isLoggedIn() {
        return hasMeizuAccount(com.meizu.mznfcpay.MeizuPayApp.getAppContext());
    }

    public static boolean containsMeizuAccount(Account[] accounts) {
        if (accounts != null && accounts.length > 0) {
            for (Account account : accounts) {
                // Matches by account type only; the name is not checked.
                if (TextUtils.equals("com.meizu.account", account.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取Flyme 账号信息
     *
     * @param mContext 上下文
     * @return {@link AccountEntry} 含各个字段的 {@link AccountEntry} 实体类
     */
    public static AccountEntry getAccountEntry(Context mContext) {
        AccountEntry accountEntry = new AccountEntry();
        Account account = getMeizuAccount(mContext);
        if (account != null) {
            String nichName = account.name;
            // The account name is the path segment of the query; missing columns keep the
            // empty-string defaults.
            Uri accountUri = Uri.withAppendedPath(Uri.parse("content://com.meizu.account/account"), nichName);
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(accountUri, null, null, null, null);
                // Only the first row is read; an empty or null cursor leaves all fields empty.
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getColumnIndex("userId") != -1) {
                        accountEntry.userId = cursor.getString(cursor.getColumnIndex("userId"));
                    }

                    if (cursor.getColumnIndex("flyme") != -1) {
                        accountEntry.account = cursor.getString(cursor.getColumnIndex("flyme"));
                    }

                    if (cursor.getColumnIndex("phone") != -1) {
                        accountEntry.phone = cursor.getString(cursor.getColumnIndex("phone"));
                    }

                    if (cursor.getColumnIndex("nickName") != -1) {
                        accountEntry.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    }


                    if (cursor.getColumnIndex("icon") != -1) {
                        accountEntry.icon = cursor.getString(cursor.getColumnIndex("icon"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so a failed read does not leak the cursor.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return accountEntry;
    }

    /**
     * 创建一个 Intent ，用于调用弹窗式登录界面
     */
    public static Intent createLoginIntent() {
        // Explicit component so the intent reaches only the Flyme account login activity.
        Intent intent = new Intent("com.meizu.account.action.normal_login");
        intent.setComponent(new ComponentName("com.meizu.account",
                "com.meizu.account.login.activity.GrantActivity"));
        return intent;
    }

    /** Opens the account's sign-in screen (from a service or receiver too). */
    public static void requestLogin() {
        Context context = com.meizu.mznfcpay.MeizuPayApp.getAppContext();
        try {
            context.startActivity(createLoginIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Services of other apps can be bound once the user has unlocked the device. */
    public static boolean canBindService() {
        Context context = com.meizu.mznfcpay.MeizuPayApp.getContext();
        android.os.UserManager um = context == null ? null
                : (android.os.UserManager) context.getSystemService(Context.USER_SERVICE);
        return um != null && um.isUserUnlocked();
    }

    /**
     * Asks the user to grant another app a permission: a dialog says why, and its confirm button
     * opens that app's settings page (the result comes back with requestCode); cancel tells the
     * callback.
     */
    public static void requestPermission(final android.app.Activity activity, final String packageName,
                                         final int requestCode, String permission, String message,
                                         final com.meizu.mznfcpay.common.ResultCallback callback) {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", packageName, null));
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    /**
     * Makes sure the app may read the phone's accounts (the signed-in user) before a flow acting for
     * the user; the callback hears whether it may. When it may not, the permission is asked for with
     * requestCode and the flow is told no.
     */
    public static void requestPermission(android.app.Activity activity, java.util.function.Consumer<Boolean> callback,
                                         int requestCode) {
        boolean granted = androidx.core.content.ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.GET_ACCOUNTS) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            androidx.core.app.ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.GET_ACCOUNTS}, requestCode);
        }
        callback.accept(granted);
    }
}
