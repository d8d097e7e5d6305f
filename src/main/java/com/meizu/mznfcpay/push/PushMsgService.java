/*
 * Handles one push message per intent on the IntentService worker thread. It reads the raw JSON
 * from the extra, parses it with PushMsgHandler.parse and branches on type. For alipay, the value
 * is posted to EventBus. For upay, the whole string is reparsed as BaseResult<TsmLibDataPushData>;
 * a WIPEOUT event queues a WipeAllCardJob, and any other event passes the raw string to
 * MzServerClient on the business thread. Unparseable and unknown messages are only logged.
 */
package com.meizu.mznfcpay.push;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.CardWalletService;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.cardwallet.data.mzserverdata.BaseResult;
import com.meizu.cardwallet.data.mzserverdata.TsmLibDataPushData;
import com.meizu.cardwallet.mzserver.MzServerClient;
import com.meizu.mznfcpay.alipaycode.PaymentTracker;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.WipeAllCardJob;

import org.greenrobot.eventbus.EventBus;

/**
 * Service to handle the data which is parsed by {@link PushMsgHandler}
 * PushMsg example:
 * <pre>
 * {"code":0,"message":"consume alipay","value":"some string","type":"alipay"}
 * </pre>
 */
public class PushMsgService extends IntentService {

    public PushMsgService() {
        super("PushMsgService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may deliver a null intent, which yields a null string; parse then returns
        // null and the warning branch runs.
        String pushMsgStr = intent != null ? intent.getStringExtra(PushMsgHandler.KEY_PUSH_MESSAGE) : null;
        // parse needs code, message, value and type all present, or it returns null. Numbers are
        // read as strings, so "code":0 becomes "0".
        final PushMsg pushMsg = PushMsgHandler.parse(pushMsgStr);
        if (pushMsg == null) {
            Logger.of("PushMsgService").warn("Can not handle empty msg:[" + pushMsgStr + "]");
        } else {
            if ("alipay".equals(pushMsg.type)) {
                Logger.of("PushMsgService").debug("Handle alipay msg.");
                EventBus.getDefault().post(new PaymentTracker.PushMessage(pushMsg.value));
            } else if ("upay".equals(pushMsg.type)) {
                Logger.of("PushMsgService").debug("Handle upay msg:" + pushMsg);

                // The full original string is parsed again so the value can be read as a typed
                // TsmLibDataPushData instead of the plain string held in pushMsg.value.
                BaseResult<TsmLibDataPushData> result = JsonUtil.fromJson(pushMsgStr,
                        new TypeToken<BaseResult<TsmLibDataPushData>>() {
                        });
                // A missing value gives a null event, which takes the else branch like any
                // non-WIPEOUT event.
                String event = result.value != null ? result.value.event : null;
                if ("WIPEOUT".equals(event)) {
                    // An cloud wipe instruction received
                    Logger.of("PushMsgService").info("Handle wipe out push msg.");
                    WipeAllCardJob job = new WipeAllCardJob(2, false);
                    // The wipe is queued on JobManager rather than run on this worker thread.
                    JobManager.getInstance().addJob(job);
                } else {
                    final String payload = pushMsgStr;
                    // The server client runs on CardWalletService's business thread, not on this
                    // worker thread.
                    CardWalletService.runOnBusinessThread(new Runnable() {
                        @Override
                        public void run() {
                            MzServerClient.getInstance(getApplicationContext()).handlePushMessage(payload);
                        }
                    });
                }
            } else {
                Logger.of("PushMsgService").debug("Unknown msg type:[" + pushMsgStr + "]");
            }
        }
    }

}
