/*
 * Runs when an account broadcast arrives and checks whether any account of the Flyme type remains.
 * If none remains, it clears both sync flags, queues a job that wipes all cards and logs out of
 * every channel. If an account exists but either the card sync or the SE card sync is incomplete,
 * it starts CardSyncService, but only when permission is granted.
 */
package com.meizu.mznfcpay.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.ListUtils;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.WipeAllCardJob;
import com.meizu.mznfcpay.spserver.ChannelManager;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.util.PermissionUtils;

public class AccountStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        if (!AccountUtils.containsMeizuAccount(accounts)) { // 如果没有flyme账号表明用户退出了账号

            Logger.withTag("AccountStatusReceiver").debug("A Flyme account has been logout");
            // A shutdown receiver is registered on the application context only when the card
            // store returns any cards for an empty type list.
            if (!ListUtils.isNullOrEmpty(CardStore.getCardsByTypes(new int[0]))) {
                MeizuPayApp.getAppContext().registerReceiver(new ShutDownReceiver(), new IntentFilter(Intent.ACTION_SHUTDOWN));
            }
            // Clearing both flags means that on a later broadcast with an account present, the
            // else branch starts a fresh sync.
            SyncStateStore.clearCardSynced(context);// 清空缓存
            SyncStateStore.clearSeCardSynced(context);
            WipeAllCardJob wipeJob = new WipeAllCardJob(1, false);
            JobManager.getInstance().addJob(wipeJob);
            ChannelManager.logoutAll(context.getApplicationContext());
        } else if (!SyncStateStore.isCardSynced(context) || !SyncStateStore.isSeCardSynced(context)) {
            // 启动服务进行同步
            if (PermissionUtils.isPermissionGranted()) {
                Intent serviceIntent = new Intent(context, CardSyncService.class);
                context.startService(serviceIntent);
            }
        }
    }


}
