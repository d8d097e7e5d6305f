/*
 * Turns secure-element transaction broadcasts into consume records. onReceive takes the source,
 * AID and data from the intent and queues a ConsumeParseJob. The job's callback builds a
 * ConsumeInfo from the parsed entity, or from the intent's money extra when parsing gave nothing.
 * Each record is sent as a permission-protected ACTION_CONSUME_SUCCESS broadcast, and records with
 * trade type 1000 are also posted on the EventBus as a ConsumeSuccessEvent. A parsed entity also
 * starts a TransQuerySeJob, whose records are only logged.
 */
package com.meizu.mznfcpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cardwallet.buscard.utils.Hex;
import com.meizu.cardwallet.data.snbdata.ConsumeParseEntity;
import com.meizu.cardwallet.data.snbdata.TransQuerySeRecord;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.buscard.job.se.TransQuerySeJob;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.job.ConsumeParseJob;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.ui.base.CardPaymentFragment;
import com.meizu.mznfcpay.util.FastClickUtils;
import com.meizu.mznfcpay.util.IntentDumper;
import com.meizu.mznfcpay.util.MapEncoder;

import java.util.List;

public class ConsumeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.get("ConsumeReceiver").info("onReceive() called\n" + IntentDumper.dumpIntent(intent));
        String source = null;
        byte[] aid = null;
        byte[] data = null;
        // Only com.ralvelor.action.TRANSACTION_DETECTED fills source and aid; any other action
        // leaves them null and ends in the error log below.
        if (TextUtils.equals("android.nfc.action.TRANSACTION_DETECTED", action)) {
        } else if (TextUtils.equals("com.ralvelor.action.TRANSACTION_DETECTED", action)) {
            // From Android P on, the source comes from the platform extra and must start with eSE.
            // Before P, the SOURCE extra must equal the smart_mx ID. A mismatched source leaves
            // aid null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                source = intent.getStringExtra("android.nfc.extra.SECURE_ELEMENT_NAME");
                if (source != null && source.startsWith("eSE")) {
                    aid = intent.getByteArrayExtra("android.nfc.extra.AID");
                    data = intent.getByteArrayExtra("android.nfc.extra.DATA");
                }
            } else {
                source = intent.getStringExtra("com.ralvelor.extra.SOURCE");
                if (TextUtils.equals("com.ralvelor.smart_mx.ID", source)) {
                    aid = intent.getByteArrayExtra("com.ralvelor.extra.AID");
                    data = intent.getByteArrayExtra("com.ralvelor.extra.DATA");
                }
            }
        }
        // Both must be present; data may still be null and is passed to the job as it is.
        if (source != null && aid != null) {
            final String aidHex = Hex.bytesToHexString(aid);
            // onReceive returns once the job is queued, and context and intent are captured for
            // the callback.
            ConsumeParseJob consumeParseJob = new ConsumeParseJob(aidHex, data, new ResponseCallback<ConsumeParseEntity>() {
                @Override
                public void onResponse(ConsumeParseEntity entity) {
                    ConsumeInfo consumeInfo;
                    if (entity != null) {
                        consumeInfo = buildConsumeInfoFromEntity(entity);
                        queryTransactionInfo(aidHex);
                    } else {
                        // The intent fallback always yields trade type 1000, balance -1 and card
                        // type 0.
                        consumeInfo = buildConsumeInfoFromIntent(aidHex, intent);
                    }
                    if (consumeInfo != null) {
                        Logger.get("ConsumeReceiver").info("consumeInfo " + consumeInfo);
                        sendConsumeBroadcast(context, consumeInfo);
                        // Only trade type 1000 reaches the EventBus; entity records with
                        // trans_type 1 become type 2 and are only broadcast.
                        if ("1000".equals(consumeInfo.tradeType)) {
                            notifyConsumeEvent(consumeInfo);
                        }
                    }
                }
            });
            JobManager.getInstance().addJob(consumeParseJob);
        } else {
            Logger.get("ConsumeReceiver").error("source or aid is null ");
        }
    }

    private void queryTransactionInfo(String aid) {
        TransQuerySeJob transQuerySeJob = new TransQuerySeJob(aid, new ResponseCallback<List<TransQuerySeRecord>>() {
            @Override
            public void onResponse(List<TransQuerySeRecord> transQuerySeRecordList) {
                if (transQuerySeRecordList == null) {
                    Log.e("ConsumeReceiver", "queryTransactionInfo response : null");
                } else {
                    for (TransQuerySeRecord transQuerySeRecord : transQuerySeRecordList) {
                        Log.d("ConsumeReceiver", "queryTransactionInfo " + transQuerySeRecord);
                    }
                }
            }
        });
        SeJobManager.getInstance().addJob(transQuerySeJob);
    }

    private void sendConsumeBroadcast(Context context, ConsumeInfo consumeInfo) {
        Intent intent = new Intent("com.meizu.mznfcpay.action.ACTION_CONSUME_SUCCESS");
        intent.putExtra("key_aid", consumeInfo.aid);
        intent.putExtra("key_trade_amount", consumeInfo.tradeAmount);
        intent.putExtra("key_trade_type", consumeInfo.tradeType);
        intent.putExtra("key_balance", consumeInfo.balance);
        intent.putExtra("key_trade_time", consumeInfo.tradeTime);
        intent.putExtra("key_card_type", consumeInfo.cardType);
        // Only receivers holding the SMARTCARD permission get this broadcast.
        context.sendBroadcast(intent, "org.simalliance.openmobileapi.SMARTCARD");
    }

    private ConsumeInfo buildConsumeInfoFromIntent(String aid, Intent intent) {
        long tradeAmount = 0;
        // The amount stays 0 when the extra is missing or null; otherwise MapEncoder.parseIntSafe
        // converts the string.
        if (intent.hasExtra("com.android.nfc.consumption.money") && intent.getStringExtra("com.android.nfc.consumption.money") != null) {
            tradeAmount = MapEncoder.parseIntSafe(intent.getStringExtra("com.android.nfc.consumption.money"));
        }
        return new ConsumeInfo(aid, tradeAmount, "1000", -1, MapEncoder.formatTimestamp(System.currentTimeMillis()), "0");
    }

    private ConsumeInfo buildConsumeInfoFromEntity(ConsumeParseEntity entity) {
        ConsumeInfo consumeInfo = null;
        if (entity != null) {
            long tradeAmount = 0;
            try {
                // A non-numeric or null amount or balance makes Long.valueOf throw
                // NumberFormatException, which is logged, and the value stays 0.
                tradeAmount = Long.valueOf(entity.getAmount());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            long balance = 0;
            try {
                balance = Long.valueOf(entity.getBalance());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            String tradeType = null;
            // trans_type 1 becomes 2 and 2 becomes 1000; anything else leaves tradeType null, so
            // no event is posted.
            if (TextUtils.equals(entity.getTrans_type(), "1")) {
                tradeType = "2";
            } else if (TextUtils.equals(entity.getTrans_type(), "2")) {
                tradeType = "1000";
            }
            // The aid here is the entity's instance id, not the hex AID from the intent, and the
            // card type is 1 where intent-built records use 0.
            consumeInfo = new ConsumeInfo(entity.getInstance_id(), tradeAmount, tradeType, balance, MapEncoder.formatTimestamp(System.currentTimeMillis()), "1");
        }
        return consumeInfo;
    }

    private void notifyConsumeEvent(ConsumeInfo consumeInfo) {
        // Drops the event when FastClickUtils reports a call made too soon after the previous one.
        if (FastClickUtils.isFastClick()) {
            Logger.get("ConsumeReceiver").info("is invoke too fast");
            return;
        }
        // Polls 20 times at 100 ms, never sleeps on the main thread, and posts the event whether
        // or not the page resumed in time.
        if (!ThreadUtils.isOnMainThread() && !CardPaymentFragment.isPaymentResumed()) {
            // Wait up to 2 seconds for the payment page to resume before posting
            for (int wait = 2000; wait > 0; wait -= 100) {
                ThreadUtils.sleep(100);
                if (CardPaymentFragment.isPaymentResumed()) {
                    break;
                }
            }
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new ConsumeSuccessEvent(consumeInfo));
    }

    public static class ConsumeSuccessEvent {
        public ConsumeInfo consumeInfo;

        public ConsumeSuccessEvent(ConsumeInfo consumeInfo) {
            this.consumeInfo = consumeInfo;
        }
    }

    /**
     * Value holder shared by the broadcast and EventBus paths; the constructor sets every field
     * except merchantName, replacing the defaults.
     */
    public static final class ConsumeInfo {

        public String aid;
        public long tradeAmount = 0;
        public String tradeType;
        public long balance = -1;
        public String tradeTime;
        public String cardType;
        public String merchantName;

        public ConsumeInfo(String aid, long tradeAmount, String tradeType, long balance, String tradeTime, String cardType) {
            this.aid = aid;
            this.tradeAmount = tradeAmount;
            this.tradeType = tradeType;
            this.balance = balance;
            this.tradeTime = tradeTime;
            this.cardType = cardType;
        }

        @Override
        public String toString() {
            // Leaves out tradeType, balance and merchantName.
            return " aid=" + aid + " cardType=" + cardType + " tradeAmount=" + tradeAmount + " tradeTime=" + tradeTime;
        }

    }

}
