/*
 * Started service that answers requests from a TSM caller about this app's cards. Each start
 * intent is queued on a background HandlerThread; handleMessage reads the remote callbacks and
 * request bundle from the extras, then dispatches on the action to a status reply, an add-card
 * refusal, launching the app, or pay verification. Replies go through replyResult or replyError,
 * and both call finishService to stop this start id once. Pay verification instead opens a screen
 * and waits for a RemoteVerifyEvent on EventBus, whose handler replies later on the same handler
 * thread. The callbacks, request bundle, serviceId and finished flag are shared and reset by each
 * message.
 */
package com.meizu.mznfcpay.bankcard;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.event.RemoteVerifyEvent;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.ui.activity.RemotePayVerifyActivity;
import com.unionpay.tsm.vendorservice.IVendorTsmCallback;
import com.unionpay.tsm.vendorservice.IVendorTsmProgressCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * UPAY 接入角色 - VENDOR SERVICE
 */
public class UpayTsmActionService extends Service {
    private Looper looper;
    private ServiceHandler messageHandler;
    /**
     * startId of the message being handled, later passed to stopSelfResult; each new message
     * overwrites it.
     */
    private int serviceId;

    /**
     * Remote callback of the current request; finishService clears it, and onPayVerifyResult
     * ignores events while it is null.
     */
    private IVendorTsmCallback resultCallback;
    private IVendorTsmProgressCallback progressCallback;

    private Bundle resultBundle;

    /**
     * Set by finishService and cleared for each new request so that replying twice, for example
     * an error after a failed result, stops the service only once per request.
     */
    private boolean finished = false;

    @Override
    public void onCreate() {
        // A background-priority thread keeps queries and binder calls off the main thread;
        // messages are handled one at a time in arrival order.
        HandlerThread thread = new HandlerThread("UpayTsmActionService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        looper = thread.getLooper();
        messageHandler = new ServiceHandler(looper);

        // Registration lets verify results posted by the verify screen reach onPayVerifyResult.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message message = messageHandler.obtainMessage();
        message.arg1 = startId;
        message.obj = intent;
        messageHandler.sendMessage(message);

        // START_NOT_STICKY: after the process is killed the service is not restarted with a null
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be reached only through startService intents.
        return null;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops any messages still queued.
        looper.quit();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 服务入口
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            serviceId = msg.arg1;
            // Cleared per request so that the first reply of each request can stop the service
            // again.
            finished = false;
            Intent intent = (Intent) msg.obj;
            if (intent != null) {
                String action = intent.getAction();
                Logger.get("UpayTsmActionService").info("handleMessage action = " + action + ", mServiceId = " + serviceId);

                // 解析Callback
                if (!parseCallbacks(intent.getExtras())) {
                    finishService();
                    return;
                }

                // An action not listed below gets no reply and does not stop the service for this
                // start id.
                if ("com.meizu.mznfcpay.UPAY_TSM_GET_STATUS".equals(action)) {
                    // 查询是否添加
                    replyCardStatus();

                } else if ("com.meizu.mznfcpay.UPAY_TSM_ADD_CARD".equals(action)) {
                    // 添加卡片
                    handleAddCard();

                } else if ("com.meizu.mznfcpay.UPAY_TSM_ACTIVATE_PAY".equals(action)) {
                    // 卡片激活
                    startActivatePay();

                } else if ("com.meizu.mznfcpay.UPAY_TSM_PAY_VERIFY".equals(action)) {
                    // 联机支付验证，闪验
                    handlePayVerify();

                }
            }
        }
    }

    /**
     * 解析Callbacks
     */
    private boolean parseCallbacks(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        // Keys missing from the extras leave the earlier value of that field in place.
        if (bundle.containsKey("result")) {
            resultBundle = bundle.getBundle("result");
        }
        if (bundle.containsKey("callback")) {
            resultCallback = IVendorTsmCallback.Stub.asInterface(bundle.getBinder("callback"));
        }
        if (bundle.containsKey("progress_callback")) {
            progressCallback = IVendorTsmProgressCallback.Stub.asInterface(bundle.getBinder("progress_callback"));
        }
        return true;
    }

    /**
     * 回复卡片信息
     * <br/>
     * 1. 回复卡片个数
     * <br/>
     * 2. 回复是否可以继续添加
     */
    private void replyCardStatus() {
        // Counts only cards whose type is 0, as filtered in queryCardList; "maxCardNumReached" is
        // always false.
        List<BaseCardItem> cardList = queryCardList();
        int cardCount = cardList == null ? 0 : cardList.size();
        Bundle bundle = new Bundle();
        bundle.putString("resultCode", "0000");
        bundle.putInt("cardNumber", cardCount);
        bundle.putBoolean("maxCardNumReached", false);
        replyResult(bundle);
    }

    /**
     * 启动本应用以激活支付
     */
    private void startActivatePay() {
        Intent startIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Verify it resolves
        if (startIntent != null && startIntent.resolveActivity(getPackageManager()) != null) {
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startIntent);
            // 启动成功，直接回复给Upay
            Bundle resultBundle = new Bundle();
            resultBundle.putString("resultCode", "0000");
            replyResult(resultBundle);
        } else {
            Logger.get("UpayTsmActionService").warn("UpayTsmActionService", "No such app: " + getPackageName());
            replyError("0008", "No such app: " + getPackageName());
        }
    }

    /**
     * 添加卡片，暂不支持
     */
    private void handleAddCard() {
        replyError("9999", "Not support now");
    }

    /**
     * 支付验证
     * <br/>
     * 先验证当前卡片是否存在选中的卡，没有的话就返回卡片不存在错误
     * <br/>
     */
    private void handlePayVerify() {
        List<BaseCardItem> cards = queryCardList();

        // A request without "orderNumber" is refused with 0007 before any card lookup.
        if (resultBundle == null || !resultBundle.containsKey("orderNumber")) {
            Logger.get("UpayTsmActionService").warn("No orderNumber for online payment verify");
            replyError("0007", "No orderNumber in param");
            return;
        }

        String orderNumber = resultBundle.getString("orderNumber");
        String appAid = resultBundle.getString("appAid");

        String refId = null;

        // A null or empty appAid skips the screen and replies an empty success bundle. Otherwise
        // the loop maps the AID to a ref id, and if several cards match, the last one wins.
        if (appAid != null && !"".equals(appAid)) {
            for (BaseCardItem card : cards) {
                refId = TextUtils.equals(card.getCardAid(), appAid) ? card.getVirtualCardRefId() : refId;
            }

            if (refId == null) {
                Logger.get("UpayTsmActionService").warn("No such card: " + appAid);
                replyError("0007", "No such card");
                return;
            }

            // The user confirms the payment on the verify screen; onPayVerifyResult answers the
            // caller with its outcome and ends the service.
            Intent verifyIntent = RemotePayVerifyActivity.createIntent(this, refId, true);
            // NEW_TASK is needed because the activity is started from a service, not from an
            // activity.
            verifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(verifyIntent);
            // Returns with no reply, so the request stays open until a verify event arrives.
            return;
        }

        replyResult(new Bundle());
    }

    // 用于接收从界面返回的验证结果
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPayVerifyResult(final RemoteVerifyEvent verifyEvent) {
        // POSTING runs on the thread that posted the event; the work is moved to the handler so
        // replies share the thread used by other requests. Events that arrive after finishService
        // has cleared the callback are dropped.
        if (resultCallback == null || verifyEvent == null) {
            return;
        }

        // 确保在后台线程发送结果
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                // stauts 1 replies 0005 and 2 replies 0007, each with the event's message; any
                // other nonzero value leaves the request open, and 0 goes on.
                if (verifyEvent.stauts == 1) {
                    replyError("0005", verifyEvent.message);
                    return;
                } else if (verifyEvent.stauts == 2) {
                    replyError("0007", verifyEvent.message);
                    return;
                } else if (verifyEvent.stauts != 0) {
                    // 其他状态不处理
                    return;
                }

                // 成功的情况
                // 1. 找到Card
                if (verifyEvent.cardRefId == null) {
                    replyError("0007", "No card selected");
                    return;
                }

                // The list is queried again and the selected ref id is mapped back to its AID; if
                // several cards match, the last one wins.
                List<BaseCardItem> cards = queryCardList();
                String appAid = null;

                for (BaseCardItem card : cards) {
                    appAid = TextUtils.equals(card.getVirtualCardRefId(), verifyEvent.cardRefId) ? card.getCardAid() : appAid;
                }

                if (appAid == null) {
                    replyError("0007", "No such card: refId=" + verifyEvent.cardRefId);
                    return;
                }

                // 2. 进行支付
                retryVerify(resultBundle.getString("orderNumber"), appAid, verifyEvent.verifyByPassword ? 2 : 1);
            }
        });
    }

    /**
     * 重试验证
     */
    private void retryVerify(String orderNumber, String cardAId, int method) {
        // 验证通过，在后台线程回复成功
        messageHandler.post(new Runnable() {
            // Posting again puts the success reply behind any messages already queued on the
            // handler.
            @Override
            public void run() {
                replyResult(new Bundle());
            }
        });
    }

    /**
     * 成功结果回复给调用方，回复后结束服务
     */
    private void replyResult(Bundle payload) {
        // Trace on failure: onResult throws RemoteException, replyError sends 0001 and runs
        // finishService, which sets finished; the outer finally then calls finishService again,
        // which does nothing.
        try {
            if (resultCallback != null) {
                resultCallback.onResult(payload);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            replyError("0001", e.getMessage());
        } finally {
            finishService();
        }
    }

    /**
     * 错误回复给调用方，回复后结束服务
     */
    private void replyError(String code, String message) {
        try {
            if (resultCallback != null) {
                resultCallback.onError(code, message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            finishService();
        }
    }

    /**
     * 查询所有添加的卡片
     */
    private List<BaseCardItem> queryCardList() {
        // Returns an empty list, never null, when the query fails or finds no rows, so callers
        // loop without a null check; only cards of type 0 are kept.
        List<BaseCardItem> cards = new ArrayList<>();

        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Provider.cardUri, CardRowMapper.columns, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BaseCardItem card = CardRowMapper.readCard(cursor);
                    if (card.getCardType() == 0) {
                        cards.add(card);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cards;
    }

    private void finishService() {
        // The flag makes a second call for the same request do nothing. stopSelfResult stops the
        // service only when serviceId is the newest start id, so a start queued later keeps it
        // running.
        if (!finished) {
            finished = true;
            resultCallback = null;
            progressCallback = null;
            stopSelfResult(serviceId);
        }
    }

}
