/*
 * Makes one card the default payment card, keeping the secure element, the local card table and
 * the NFC routing in step, and reports the outcome to a callback. doInBackground arms a
 * five-second watchdog first, then takes one of three routes: card types accepted by
 * isTypeThreeOrThirtyOne only update the local table, an empty aid restores the card SEManager
 * reports as the last default, and other cards are set through SEManager. Delivery goes through
 * deliverResponse, which disarms the watchdog; if the watchdog fires first, it restarts NFC and
 * reports failure instead.
 */
package com.meizu.mznfcpay.buscard.job.se;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.tsmagent.buscard.common.StringUtils2;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.cardtype.CardAddChecker;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.nfcmode.NxpNfcAdapterProxy;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.util.DefaultCardUtils;
import com.meizu.tsmagent.se.SEManager;
import com.mzpay.log.MzPayLog;

public class SetDefaultCardJob extends AbsSeAccessJob<DefaultCardManager.SetDefaultResult> {
    private String aid;
    private int cardType;
    private static final String TAG = "SetDefaultCardJob";
    /**
     * Shared by every instance; it guards delivery so that the normal result and the watchdog
     * result are not delivered concurrently.
     */
    private static final byte[] LOCK = new byte[0];
    private Handler mHandler;
    private CardDaoImpl mCardDao;

    public SetDefaultCardJob(int cardType, String aid, ResponseCallback<DefaultCardManager.SetDefaultResult> callback) {
        // singleInstanceBy keys the job on the aid, so the queue keeps one pending job per card;
        // getTag returns the same key, which lets SeJobManager.cancelJobsByTag cancel it.
        super(new Params(JobPriority.PRIORITY_HIGH).singleInstanceBy("SetDefaultCardJob-" + aid).setRequiresNetwork(false), callback);
        this.aid = aid;
        this.cardType = cardType;
        mCardDao = new CardDaoImpl(MeizuPayApp.getInstance());
    }

    @Override
    public String getTag() {
        return getSingleInstanceId();
    }

    @Override
    public void doInBackground() throws Throwable {
        Logger.get(TAG).d("setDefaultCard start, aid = [" + aid + "], cardType = [" + cardType + "]");
        result = new DefaultCardManager.SetDefaultResult();
        // Armed before any SE work, so a call into SEManager that hangs still ends in a response
        // after five seconds.
        countTimeoutThenRestartNfc();
        if (CardAddChecker.isTypeThreeOrThirtyOne(cardType)) {
            Logger.get(TAG).d("setDefaultCard success, this is alipay card");
            mCardDao.setDefaultCard(cardType, aid);
            result.success = true;
            deliverResponseOnUiThread();
        } else {
            SEManager manager = SEManager.getInstance(MeizuPayApp.getInstance(), null);
            if (manager == null) {
                Logger.get(TAG).e("setDefaultCard failed, SEManager.getInstance returns null");
                result.success = false;
                deliverResponseOnUiThread();
            } else {
                // One-element out array that getDefaultCard fills with the aid the SE last made
                // default; the second argument is true only when no aid was supplied.
                String[] pLastDefaultAid = new String[1];
                manager.getDefaultCard(pLastDefaultAid, TextUtils.isEmpty(aid));
                Logger.get(TAG).d("last success default card is aid = [" + pLastDefaultAid[0] + "]");
                if (TextUtils.isEmpty(aid)) { //如果传入的aid为空，请求默认卡，若有默认卡，则发送恢复默认卡请求；否则返回没有默认卡错误
                    if (!TextUtils.isEmpty(pLastDefaultAid[0])) {
                        aid = pLastDefaultAid[0];
                        if (mCardDao.hasCard(aid)) {
                            result.success = true;
                            mCardDao.setDefaultCard(cardType, aid);
                            Logger.get(TAG).d("setDefaultCard success, restoreDefaultCard");
                        } else {
                            result.success = false;
                            Logger.get(TAG).d("Restore default card fail, aid is not exist:" + aid);
                        }
                    } else {
                        // resultCode 1 tells the caller there is nothing to restore, distinct from
                        // resultCode 2, which the watchdog sets.
                        result.success = false;
                        result.resultCode = 1;
                    }
                } else {
                    // When the requested card is already the default in the SE, the SE write is
                    // skipped and only the local table is updated.
                    if (StringUtils2.isEqual(aid, pLastDefaultAid[0])) {
                        Logger.get(TAG).d("setDefaultCard success, already default card in SE");
                        result.success = true;
                        mCardDao.setDefaultCard(cardType, aid);
                    } else {
                        Logger.get(TAG).d("request confirmed, now hand over to SEManager");
                        // Only a return of 0 counts as success; any other code is logged and
                        // reported as failure without touching the local table.
                        int res = manager.setDefaultCard(aid);
                        if (res == 0) {
                            result.success = true;
                            mCardDao.setDefaultCard(cardType, aid);
                            Logger.get(TAG).d("setDefaultCard success, Good boy SEManager!");
                        } else {
                            result.success = false;
                            Logger.get(TAG).d("setDefaultCard failed, res = [" + res + "]");
                        }
                    }
                }
                // Successful SE routes also record the aid through DefaultCardUtils and pass it to
                // NxpNfcAdapterProxy.onCardSelected; the local-only branch above skips both.
                if (result.success) {
                    DefaultCardUtils.setDefaultCardAid(aid);
                    Logger.get(TAG).d("setTypeABF start");
                    NxpNfcAdapterProxy.onCardSelected(aid);
                    Logger.get(TAG).d("setTypeABF end");
                }
                deliverResponseOnUiThread();
            }
        }
    }

    @Override
    protected void deliverResponse() {
        synchronized (LOCK) {
            // Removing message 1 cancels the pending watchdog, so a response delivered within five
            // seconds does not trigger an NFC restart.
            getHandler().removeMessages(1);
            super.deliverResponse();
            Logger.get(TAG).d("deliverResponse() " + mResponse);
            // Cleared while still holding LOCK, which the watchdog callback also takes before it
            // delivers.
            mResponse = null;
        }
    }

    private Handler getHandler() {
        synchronized (SetDefaultCardJob.class) {
            if (mHandler == null) {
                // Runs on the main looper when the watchdog message comes due: NFC is restarted
                // and, once the restart completes, the job reports failure with resultCode 2.
                mHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        MzPayLog.log(TAG, new String[]{"-------restart-------"});
                        NfcUtils.restart(MeizuPayApp.getInstance(), new NfcUtils.RestartCallback() {
                            @Override
                            public void onComplete() {
                                synchronized (LOCK) {
                                    result.success = false;
                                    result.resultCode = 2;
                                    deliverResponseOnUiThread();
                                    Logger.get(TAG).d("deliverResponseOnUiThread,,,");
                                }
                            }
                        });
                    }
                };
            }
            return mHandler;
        }
    }

    private void countTimeoutThenRestartNfc() {
        getHandler().sendEmptyMessageDelayed(1, 5000);
    }
}
