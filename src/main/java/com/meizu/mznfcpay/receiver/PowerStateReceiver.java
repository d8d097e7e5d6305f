/*
 * Reacts to NFC boot-complete, NFC shutdown and a power test action, either by running DCEP
 * no-power-pay handling or by restoring the default card. On boot complete and on the test action,
 * CardUtils.handleDcepNoPowerPay runs with a callback that notifies DEFAULT_TOKEN on success and
 * on failure, so anything waiting on that token is released either way. On shutdown, card recovery
 * is moved to the shared executor while onReceive blocks on POWER_TOKEN with a 5000 ms limit.
 * recoverCard notifies that token once recovery has returned.
 */
package com.meizu.mznfcpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.util.CardUtils;

import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.util.TmpDefaultCardHelper;
import com.meizu.mznfcpay.util.ExecutorHolder;

import log.Logger2;

public class PowerStateReceiver extends BroadcastReceiver {
    public static final byte[] NO_DATA = new byte[0];
    /**
     * Lock token for the shutdown handshake: onReceive waits on it and recoverCard notifies it.
     * Each of these arrays is a separate instance, and only which instance is passed matters, not
     * its contents.
     */
    public static final byte[] POWER_TOKEN = new byte[0];
    /**
     * Token notified when DCEP no-power-pay handling finishes. It is handed out through
     * getDefaultToken so code elsewhere can wait on this same instance.
     */
    public static final byte[] DEFAULT_TOKEN = new byte[0];

    @Override // android.content.BroadcastReceiver
    public void onReceive(final Context context, Intent intent) {
        Logger2.info("PowerStateReceiver", "action=" + intent.getAction());
        String action = intent.getAction();
        // The boot path passes false as the power-off flag. It returns at once, without waiting
        // for the callback.
        if ("flyme.intent.action.ACTION_NFC_BOOT_COMPLETE".equals(action)) {
            CardUtils.handleDcepNoPowerPay(false, new ResultCallback() {
                @Override // com.meizu.mznfcpay.common.ResultCallback
                public void onSuccess() {
                    Logger2.debug("PowerStateReceiver", "handleDcepNoPowerPay success");
                    ThreadUtils.notifyLock(PowerStateReceiver.getDefaultToken());
                }

                @Override // com.meizu.mznfcpay.common.ResultCallback
                public void onFailure(String failure) {
                    Logger2.debug("PowerStateReceiver", "handleDcepNoPowerPay failure = " + failure);
                    ThreadUtils.notifyLock(PowerStateReceiver.getDefaultToken());
                }
            });
            return;
        }
        if ("flyme.intent.action.ACTION_NFC_SHUTDOWN".equals(action)) {
            // Recovery runs on the executor rather than on this thread, because this thread goes
            // on to block in waitLock below.
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    PowerStateReceiver.recoverCard();
                }
            });
            // Holds onReceive until recoverCard notifies POWER_TOKEN, with 5000 ms passed as the
            // wait limit.
            ThreadUtils.waitLock(POWER_TOKEN, 5000L, "recoverDefaultCardWhenShutDowning");
        } else if ("com.meizu.mznfcpay.DCEP_POWER_TEST".equals(intent.getAction())) {
            // On the test action, the powerOff extra chooses the flag that is passed on; it is
            // false when the extra is absent.
            boolean powerOff = intent.getBooleanExtra("powerOff", false);
            CardUtils.handleDcepNoPowerPay(powerOff, new ResultCallback() {
                @Override // com.meizu.mznfcpay.common.ResultCallback
                public void onSuccess() {
                    Logger2.debug("PowerStateReceiver", "handleDcepNoPowerPay success");
                    ThreadUtils.notifyLock(PowerStateReceiver.getDefaultToken());
                }

                @Override // com.meizu.mznfcpay.common.ResultCallback
                public void onFailure(String failure) {
                    Logger2.debug("PowerStateReceiver", "handleDcepNoPowerPay failure = " + failure);
                    ThreadUtils.notifyLock(PowerStateReceiver.getDefaultToken());
                }
            });
        }
    }

    public static void recoverCard() {
        TmpDefaultCardHelper.getInstance().recoverDefaultCard();
        // The notify comes after recoverDefaultCard, so the waiter in onReceive is released only
        // once the default card has been restored.
        ThreadUtils.notifyLock(POWER_TOKEN);
    }

    public static byte[] getDefaultToken() {
        return DEFAULT_TOKEN;
    }
}
