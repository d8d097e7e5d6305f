/*
 * Adds a list of spans one at a time. startDownload starts a worker loop that takes the first span
 * at status 0 or 1 and applies it through the blocking call helper. The loop then either pauses
 * for a user check or an SMS code, or opens and stores the card and marks the span 2 or 3. After
 * an SMS pause, verifySmsCode or onVerifyFailed resumes the loop. Each status change goes to the
 * view as a copied list; most view calls come from worker threads, while the SMS dialog and resend
 * answers come on the UI thread.
 */
package bankpresenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.cardwallet.data.uptoken2.GetSpanListResp;
import com.meizu.mznfcpay.WalletServiceHelper;
import android.accounts.Account;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.model.SpanInfoStatusBean;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.job.JobCallback;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import bankview.AddBankCardsView;
import log.Logger2;

/**
 * Adds the chosen spans to the phone one after the other through the card wallet service (the
 * card network's TSM): the span being added has status 1, an added one (applied, opened on the
 * phone and stored) 2, a failed one 3 with its error message. An add the issuer wants confirmed
 * by SMS (its reply carries phoneNo and expiryTime) waits for the code; one that needs the user
 * checked first (needEnhance) opens the user check. When no span is left the view is told
 * onComplete.
 */
public class AddBankCardsPresenter {
    private static final String TAG = "AddBankCardsPresenter";
    /** 0 idle, 1 adding, 2 done. */
    private volatile int downloadState;
    private final AddBankCardsView view;
    /**
     * loadSpanList replaces this list without copying it. The loop changes its beans in place, and
     * the lists handed to the view share those same beans.
     */
    private ArrayList<SpanInfoStatusBean> spanList = new ArrayList<>();
    /**
     * Keeps the low 31 bits of the current time, so the id is never negative: if the low 32 bits
     * were 0x80000005, the id is 5. The same id goes with every applyCard of this presenter.
     */
    private final int sessionId = (int) (System.currentTimeMillis() & 0x7fffffff);

    /** The add waiting for its SMS code: the span and the issuer's token for it. */
    public static class VerifyInfo {
        private final String token;
        private final SpanInfoStatusBean bean;

        public VerifyInfo(String token, SpanInfoStatusBean bean) {
            this.token = token;
            this.bean = bean;
        }

        public String getToken() {
            return token;
        }

        public SpanInfoStatusBean getBean() {
            return bean;
        }
    }

    public AddBankCardsPresenter(AddBankCardsView view) {
        this.view = view;
    }

    public void loadSpanList(ArrayList<SpanInfoStatusBean> list) {
        // A null list becomes empty, so getCount answers 0 and startDownload reaches onComplete at
        // once.
        spanList = list == null ? new ArrayList<SpanInfoStatusBean>() : list;
    }

    /**
     * Lets the view set the state directly; nothing here checks the value.
     */
    public void setDownloadState(int state) {
        downloadState = state;
    }

    public String getUserId() {
        Account account = AccountUtils.getMeizuAccount(MeizuPayApp.getContext());
        // Answers an empty string, not null, when no account is present; this value becomes
        // applyCard's userId.
        return account == null ? "" : account.name;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getCount() {
        return spanList.size();
    }

    /** Adds the spans not yet added, on a worker thread. */
    public void startDownload() {
        // Set before the thread starts, so a state check right after this call already reads 1.
        downloadState = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadNext();
            }
        }, TAG).start();
    }

    /** The next span still waiting or adding, or null when all are added or failed. */
    private SpanInfoStatusBean nextPending() {
        // Walks in list order. A span left at 1, as one waiting on its SMS code is, is picked
        // again by any later pass until it is marked 2 or 3.
        for (SpanInfoStatusBean bean : spanList) {
            if (bean.status == 0 || bean.status == 1) {
                return bean;
            }
        }
        return null;
    }

    private void publish() {
        // Only the list is copied; the beans are the same objects, so the view sees later status
        // changes through them.
        ArrayList<SpanInfoStatusBean> copy = new ArrayList<>(spanList);
        view.sendStatusMessage(copy);
    }

    private void downloadNext() {
        // Each pass handles one span. Returning leaves the loop paused (user check or SMS code) or
        // finished.
        while (true) {
            SpanInfoStatusBean bean = nextPending();
            if (bean == null) {
                downloadState = 2;
                view.onComplete();
                return;
            }
            bean.status = 1;
            publish();
            view.onStartDownloading(bean, 0);
            Bundle request = new Bundle();
            GetSpanListResp.Value.SpanInfo span = bean.spanInfo;
            // A bean without spanInfo is still applied, only without the span fields.
            if (span != null) {
                request.putString("spanRefId", span.spanRefId);
                request.putString("span", span.span);
                request.putString("bankCode", span.bankCode);
                request.putString("cardAttr", span.cardAttr);
            }
            request.putString("userId", getUserId());
            request.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
            request.putInt("sessionId", sessionId);
            // Blocks this worker thread until the service answers; a null result means failure,
            // with code and message set.
            Outcome outcome = call("applyCard", request);
            if (outcome.result != null) {
                Bundle result = outcome.result;
                if ("TRUE".equalsIgnoreCase(result.getString("needEnhance"))) {
                    // The user must be checked first; the screen closes with the check's result.
                    bean.status = 0;
                    publish();
                    view.openUserCheck();
                    return;
                }
                if (!TextUtils.isEmpty(result.getString("phoneNo"))) {
                    // Waits for the SMS code; verifySmsCode or onVerifyFailed goes on.
                    Bundle bundle = new Bundle();
                    bundle.putString("phoneNo", result.getString("phoneNo"));
                    // Sixty is used when the reply carries no expiryTime.
                    bundle.putString("expiryTime", result.getString("expiryTime", "60"));
                    // trId is the token that resendSmsCode and verifySmsCode later send.
                    final VerifyInfo info = new VerifyInfo(result.getString("trId"), bean);
                    final Bundle dialogArgs = bundle;
                    // The dialog is shown on the UI thread. This worker then returns, leaving the
                    // span at status 1 with the loop paused.
                    view.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.showPhoneVerifyDialog(info, dialogArgs);
                        }
                    });
                    return;
                }
                // The applied card is downloaded onto the phone and stored; then it is added.
                outcome = download(bean, result.getString("virtualCardRefId"));
            }
            // Reached after a failed applyCard (null result) or after download. The span becomes 2
            // or 3 and the loop moves to the next one.
            if (outcome.result != null) {
                bean.status = 2;
                bean.errorMessage = "";
            } else {
                bean.status = 3;
                // The message can be null, as when an exception carried no message.
                bean.errorMessage = outcome.message;
            }
            view.onDownloadingProgressChange(bean, 0);
            publish();
        }
    }

    /**
     * Opens the applied card on the phone through the wallet service's retryOpenCupCard, as the
     * token flow's download does (BankCardDownloadingActivity), and stores it opened with its applet.
     */
    private Outcome download(SpanInfoStatusBean bean, String virtualCardRefId) {
        Bundle request = new Bundle();
        request.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
        request.putString("virtualCardRefId", virtualCardRefId);
        // On success the answer carries appletID, which becomes the stored card's AID.
        Outcome outcome = call("retryOpenCupCard", request);
        if (outcome.result != null) {
            // The card is stored only when the open succeeded; a failed open stores nothing and
            // returns its Outcome to the caller.
            BankCardItem card = new BankCardItem();
            card.setVirtualCardRefId(virtualCardRefId);
            card.setCardName(bean.spanInfo == null ? null : bean.spanInfo.bankName);
            card.setCardAid(outcome.result.getString("appletID"));
            card.setCardStatus(1);
            card.setActivateStatus(0);
            BankCardDao.saveCard(card);
        }
        return outcome;
    }

    /** Asks the issuer for another SMS code for the add waiting on it. */
    public void resendSmsCode(final VerifyInfo verifyInfo, final JobCallback<Result> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle request = new Bundle();
                request.putString("trId", verifyInfo.getToken());
                request.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
                // Runs on its own thread because call blocks. The callback receives plain success,
                // or failure with the service's message, on the UI thread.
                Outcome outcome = call("getSMSAuthCode", request);
                final Result result = outcome.result != null ? Result.newSuccess()
                        : Result.newFailure().setMessage(outcome.message);
                view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }
        }, TAG).start();
    }

    /** Checks the SMS code; a right code adds the span and goes on with the next one. */
    public void verifySmsCode(final String code, final VerifyInfo verifyInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle request = new Bundle();
                request.putString("trId", verifyInfo.getToken());
                request.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
                request.putString("otp", code);
                // A wrong code leaves the span at status 1 and does not resume the loop.
                // onVerifyResult gets the error code as text and is called on this worker thread.
                Outcome outcome = call("activateCard", request);
                if (outcome.result == null) {
                    view.onVerifyResult(String.valueOf(outcome.code), outcome.message);
                    return;
                }
                view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissVerifyDialog();
                    }
                });
                // The virtualCardRefId comes from activateCard's answer, not from applyCard's.
                Outcome opened = download(verifyInfo.getBean(), outcome.result.getString("virtualCardRefId"));
                verifyInfo.getBean().status = opened.result != null ? 2 : 3;
                // On success opened.message is null, because call sets a message only on error or
                // exception.
                verifyInfo.getBean().errorMessage = opened.message;
                view.onDownloadingProgressChange(verifyInfo.getBean(), 0);
                publish();
                // Goes on, on this same thread, with the next pending span.
                downloadNext();
            }
        }, TAG).start();
    }

    /** The SMS check was given up: that span fails with the message and the others go on. */
    public void onVerifyFailed(String token, String message, String code) {
        for (final SpanInfoStatusBean bean : spanList) {
            // Every span at 1 is failed; in this flow that is the one whose SMS check was given
            // up.
            if (bean.status == 1) {
                bean.status = 3;
                bean.errorMessage = message;
            }
        }
        publish();
        // A new thread, because the loop blocks on the service and this method may be called on
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadNext();
            }
        }, TAG).start();
    }

    /** The answer of one operation: its result bundle, or its error code and message. */
    public static final class Outcome {
        /**
         * Null on failure, with code and message then set; code stays 0 when an exception ended
         * the call.
         */
        public Bundle result;
        public int code;
        public String message;
    }

    /** Runs one operation on the card wallet service and waits for its answer (also the token flow's). */
    public static Outcome call(String operation, Bundle request) {
        final Outcome outcome = new Outcome();
        ICardWalletService service = WalletServiceHelper.getService();
        if (service == null) {
            // Answers -1003 with a fixed message when no service is bound; result stays null.
            outcome.code = -1003;
            outcome.message = "银联服务异常";
            return outcome;
        }
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Bundle> answer = new AtomicReference<>();
        ICardWalletCallback callback = new ICardWalletCallback() {
            @Override
            public void onResult(Bundle args) {
                Bundle result = args.getBundle("result");
                // compareAndSet keeps the first answer. An applyCard that also reports the opened
                // card calls onResult twice, and the second bundle is dropped. A reply with no
                // result bundle counts as success with an empty bundle.
                answer.compareAndSet(null, result != null ? result : new Bundle());
                done.countDown();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Error codes arrive as code << 5 | callback type, as MzServerClient2.request
                // builds them; shifting right by five gives the code back, e.g. 101 >> 5 = 3.
                outcome.code = errorCode >> 5;
                outcome.message = errorMessage;
                done.countDown();
            }
        };
        try {
            // Any operation name other than the first three runs activateCard.
            switch (operation) {
                case "applyCard":
                    service.applyCard(callback, null, request);
                    break;
                case "retryOpenCupCard":
                    service.retryOpenCupCard(callback, null, request);
                    break;
                case "getSMSAuthCode":
                    service.getSMSAuthCode(callback, request);
                    break;
                default:
                    service.activateCard(callback, request);
                    break;
            }
            // Waits with no time limit; the latch opens on the first onResult or onError.
            done.await();
        } catch (Exception e) {
            Logger2.error(TAG, operation + ": " + e);
            outcome.message = e.getMessage();
        }
        // Read after an exception too, so an answer that arrived before an interrupt is still
        // returned.
        outcome.result = answer.get();
        return outcome;
    }
}
