/*
 * Screenless activity that handles a payment request from another app. Every result goes back
 * through PaymentSdkServiceProxy to the package stored in pkg. A trade-number request queries the
 * user's bank cards, checks them against the requested card attribute, makes sure a device lock is
 * set and then calls PermissionHelper.requestPay. A QR request picks a channel for the scanned URL
 * and pays only through the PermissionHelper channel. onActivityResult joins the steps: a return
 * from lock setup re-checks the lock, a return from card binding re-runs the card query, and the
 * payment result is forwarded before the activity finishes. Failure and cancel paths send code "2"
 * with a message.
 */
package com.meizu.mznfcpay.paymentsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.mznfcpay.R;

import com.meizu.mznfcpay.bankcard.job.BankCardsQueryJob;
import com.meizu.mznfcpay.bankcard.BankCardInfoInputActivity;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.ui.activity.NoDisplayActivity;
import com.meizu.cloud.base.util.SystemCheckUtils;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.AppPrefs;
import com.meizu.mznfcpay.qrpay.FileWriter;
import com.meizu.mznfcpay.alipay.AlipayHandler;
import com.meizu.mznfcpay.wechat.WechatHandler;

import java.util.ArrayList;

import applog.AppLogger;
import channel.ChannelFactory;
import log.Logger2;
import payment.PayModels;
import report.CardReportLogger;
import unionpay.PermissionHelper;

public class PaymentSdkPayActivity extends NoDisplayActivity {
    private static final String TAG = "PaymentSdkPayActivity";

    /**
     * Filled from the launching intent in handleIntent; which fields are set depends on whether
     * createPayIntent or createQrPayIntent built that intent.
     */
    public String tradeNo;
    public String cardAttr;
    public String qrUrl;
    public String target;
    public String atCodeType;
    public String pkg;

    @Override
    public String getLogTag() {
        return "PaymentSdkPayActivity";
    }

    /**
     * These extra keys must match the ones handleIntent reads back.
     */
    public static Intent createPayIntent(Context context, String tradeNo, String cardAttr, String callerAppPkg) {
        return new Intent(context, PaymentSdkPayActivity.class)
                .putExtra("pkg", callerAppPkg)
                .putExtra("tn", tradeNo)
                .putExtra("cardAttr", cardAttr);
    }

    public static Intent createQrPayIntent(Context context, String qrUrl, String target, String atCodeType, String callerAppPkg) {
        return new Intent(context, PaymentSdkPayActivity.class)
                .putExtra("pkg", callerAppPkg)
                .putExtra("qrUrl", qrUrl)
                .putExtra("targetChannel", target)
                .putExtra("atCodeType", atCodeType);
    }

    @Override
    public void handleIntent(Intent intent) {
        pkg = intent.getStringExtra("pkg");
        tradeNo = intent.getStringExtra("tn");
        cardAttr = intent.getStringExtra("cardAttr");
        qrUrl = intent.getStringExtra("qrUrl");
        target = intent.getStringExtra("targetChannel");
        atCodeType = intent.getStringExtra("atCodeType");
        // When isBlocked is true, the caller gets code 2 at once, before any card or QR handling.
        if (SystemCheckUtils.isBlocked(this)) {
            PaymentSdkServiceProxy.of(pkg).sendResult(String.valueOf(2), "无法访问此服务");
            return;
        }
        // A non-empty qrUrl selects the QR path; otherwise the extras are treated as a
        // trade-number payment.
        if (!TextUtils.isEmpty(qrUrl)) {
            handleScanResult();
            return;
        }
        checkBankCards();
    }

    /**
     * Runs the card query as a job and decides in its callback; it runs again after a card is
     * bound (request 6).
     */
    public final void checkBankCards() {
        Logger2.info(TAG, "checkBankCards()...");
        showLoading();
        JobManager.getInstance().addJob(new BankCardsQueryJob(new JobCallback<ArrayList<BaseCardItem>>() {
            @Override
            public void onResponse(ArrayList<BaseCardItem> cards) {
                // The callback can arrive after the activity has closed; in that case it only
                // clears the loading state.
                if (isFinishing() || isDestroyed()) {
                    Logger2.info(TAG, "checkBankCards() isFinished, skip");
                    hideLoading();
                    return;
                }
                hideLoading();

                Logger2.info(TAG, "checkBankCards() done");
                boolean isHceDebitCardExisted = false;
                boolean isHceCreditCardExisted = false;
                if (!CollectionUtils.isEmpty(cards)) {
                    for (BaseCardItem card : cards) {
                        if (card == null) {
                            continue;
                        }

                        String refId = card.getVirtualCardRefId();
                        // The card kind comes from stored prefs keyed by virtual card ref id: 1
                        // counts as debit, 2 as credit, and any other value as neither.
                        int type = AppPrefs.getBankCardType(PaymentSdkPayActivity.this, refId);
                        if (1 == type) {
                            isHceDebitCardExisted = true;
                        } else if (2 == type) {
                            isHceCreditCardExisted = true;
                        }
                    }
                }

                // "02": only credit cards are accepted, "01": only debit cards are accepted
                boolean onlySeCreditCardReq = "02".equals(cardAttr);
                boolean onlySeDebitCardReq = "01".equals(cardAttr);

                // Having both kinds always proceeds. Worked cases: cardAttr "01" with only a
                // credit card fails all three branches and reaches the no-card dialog, while a
                // null cardAttr with only a debit card passes the third branch.
                if (isHceDebitCardExisted && isHceCreditCardExisted) {
                    promptDeviceLockSetup();
                } else if (isHceCreditCardExisted && !onlySeDebitCardReq) {
                    promptDeviceLockSetup();
                } else if (isHceDebitCardExisted && !onlySeCreditCardReq) {
                    promptDeviceLockSetup();
                } else { // 无可用卡
                    // The tip wording follows the card attribute. Confirming opens card entry
                    // under request code 6, whose result re-runs the query in onActivityResult.
                    runWhenResumed(new Runnable() {
                        @Override
                        public void run() {
                            String tip;
                            if (onlySeDebitCardReq) {
                                tip = "本次支付仅支持储蓄卡，当前无可用储蓄卡，是否绑定？";
                            } else if (onlySeCreditCardReq) {
                                tip = "本次支付仅支持信用卡，当前无可用信用卡，是否绑定？";
                            } else {
                                tip = "无可用银行卡，是否添加？";
                            }
                            DialogUtils.showDialog(getActivityContext(), null, tip, true, null, getString(R.string.mzuc_ok), new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    startActivityForResult(new Intent(getActivityContext(), BankCardInfoInputActivity.class), 6);
                                }
                            }, null, null, getString(R.string.mzuc_cancel), new DialogUtils.CancelListener() {
                                @Override
                                public void onCancel() {
                                    // Cancelling here reports code 2 with an empty message.
                                    PaymentSdkPayActivity.this.setResult(Activity.RESULT_CANCELED);
                                    PaymentSdkServiceProxy.of(pkg).sendResult(String.valueOf(2), "");
                                    finish();
                                }
                            });
                        }
                    });
                }
            }
        }));
    }

    public final void handleScanResult() {
        // ChannelFactory picks a handler from the target and URL; null means no channel matches
        // this code. Only the PermissionHelper channel pays here, and the Alipay and WeChat
        // handlers get a prompt to scan with those apps instead.
        FileWriter channel = ChannelFactory.create(this, target, qrUrl);
        if (channel == null) {
            finishWithMessage(getString(R.string.paymentsdk_qr_code_unsupported));
            return;
        }
        Logger2.debug(TAG, "handleScanResult(), get Channel " + channel);
        if (channel instanceof AlipayHandler) { // 暂不支持此二维码, 请用支付宝扫码
            finishWithMessage("暂不支持此二维码，请用支付宝扫码");
        } else if (channel instanceof WechatHandler) {
            finishWithMessage("暂不支持此二维码，请用微信扫码");
        } else if (channel instanceof PermissionHelper) { // UnionPay
            PayModels.PayRequest req = new PayModels.PayRequest();
            req.qrUrl = qrUrl;
            // atCodeType arrives as text and is converted with a fallback of 0.
            req.atCodeType = NumberUtils.toInt(atCodeType, 0);
            req.targetChannel = target;
            boolean ret = ((PermissionHelper) channel).pay(req);
            // Success closes the activity without a dialog, and this method sends no result
            // itself.
            if (ret) {
                finish();
            } else {
                finishWithMessage("扫码失败，请重试");
            }
        } else { // 暂不支持此二维码
            finishWithMessage("暂不支持此二维码，请用微信扫码");
        }
    }

    /**
     * Sends code 2 with a permission message; it does not finish the activity.
     */
    public void onReGrantFailed() {
        Logger2.info(TAG, "onReGrantFailed: ");
        PaymentSdkServiceProxy.of(pkg).sendResult(String.valueOf(2), "未确认权限");
    }

    /**
     * Shows the message with a single OK button that finishes the activity; no result is sent to
     * the caller from here.
     */
    public final void finishWithMessage(String message) {
        DialogUtils.showDialog(this, null, message, false, null, getString(R.string.mzuc_ok), new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        }, null, null, null, null);
    }

    /**
     * With a secure lock screen, starts the payment request with code 33. Otherwise it offers the
     * system set-password screen under request 106, and the lock is checked again when that screen
     * returns. Declining sends code 2.
     */
    private void promptDeviceLockSetup() {
        if (ActivityUtils2.isDeviceSecure(this)) {
            PermissionHelper.requestPay(getActivityContext(), tradeNo, 33);
        } else {
            DialogUtils.showDialog(this, null, getString(R.string.paymentsdk_device_lock_required),
                    false, null, getString(R.string.paymentsdk_go_set_device_lock), new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            AppLogger.debug("start activity for adding device credential");
                            Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
                            startActivityForResult(intent, 106);
                        }
                    }, null, null, getString(R.string.car_key_dialog_cancel), new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                            PaymentSdkServiceProxy.of(pkg).sendResult(String.valueOf(2), "未设置手机密码");
                            finish();
                        }
                    });
        }
    }

    @Override
    public void finish() {
        // When logging is enabled, prints a stack trace so the log shows who called each finish;
        // the exception is never thrown.
        if (Logger2.enabled) {
            new Exception("PaymentSdkPayActivity finish").printStackTrace();
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger2.enabled) {
            Logger2.format(TAG, "onActivityResult(requestCode: %1d, resultCode: %2d)", requestCode, resultCode);
        }
        // Codes 106 and 5 both mean a return from lock setup: a device that is now secure goes on
        // to the payment request, otherwise code 2 is sent and the activity closes.
        switch (requestCode) {
            case 106:
            case 5:
                if (ActivityUtils2.isDeviceSecure(this)) {
                    promptDeviceLockSetup();
                } else {
                    PaymentSdkServiceProxy.of(pkg).sendResult(String.valueOf(2), "未设置手机密码");
                    hideLoading();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            // Code 6 is the card-binding screen: RESULT_OK re-runs the card query, and anything
            // else sends code 2 and passes resultCode on through setResult.
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    checkBankCards();
                } else {
                    PaymentSdkServiceProxy.of(pkg).sendResult(String.valueOf(2), "");
                    hideLoading();
                    setResult(resultCode);
                    finish();
                }
                break;
            default:
                // The payment result is sent back as its own number: 0 is success and is also
                // reported to CardReportLogger, 1 sends a failure message, and other values are
                // logged as cancel with an empty message. For example, ret 1 sends "1" with the
                // failure text.
                if (PermissionHelper.isUnionPayRequest(requestCode)) {
                    hideLoading();
                    String msg = null;
                    int ret = PermissionHelper.getUnionPayResult(data);
                    if (ret == 0) {
                        Logger2.info(TAG, "UnionPay success");
                        msg = "";
                        CardReportLogger.getInstance().report("0", -1, 34, false);
                    } else if (ret == 1) {
                        msg = "支付失败";
                        Logger2.info(TAG, "UnionPay failure, ret: " + ret);
                    } else {
                        msg = "";
                        Logger2.info(TAG, "UnionPay cancel");
                    }
                    PaymentSdkServiceProxy.of(pkg).sendResult("" + ret, msg);
                    finish();
                } else {
                    // Request codes not handled above go to the base class, and the activity then
                    // closes.
                    super.onActivityResult(requestCode, resultCode, data);
                    finish();
                }
                break;
        }
    }

}
