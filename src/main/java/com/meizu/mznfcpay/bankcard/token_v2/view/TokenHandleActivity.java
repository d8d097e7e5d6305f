/*
 * Runs an add-card token flow from an activity with no display of its own, with a presenter making
 * the decisions and calling back through the view methods here. handleIntent hands each launch
 * intent to a lazily created presenter. The presenter then calls back here to ask for a six-digit
 * SMS code, to report card or span lists, to open a web page or a user check, or to report errors.
 * Card and span lists are routed to a downloading or a selection screen. Every child screen's
 * result comes back through onActivityResult, which sets this activity's result and usually
 * finishes it. The intent factories set the static entryMode that handleCardList later reads, and
 * the code dialog, its countdown timer and the input view are fields shared between
 * showTokenDialog, onCodeError and onDestroy.
 */
package com.meizu.mznfcpay.bankcard.token_v2.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import codeinput.CodeInputCountDownBinder;
import com.meizu.cardwallet.data.uptoken2.GetIssuerListResp;
import com.meizu.cardwallet.data.uptoken2.GetSpanListResp;
import com.meizu.common.widget.MzEditInputView;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.usermix.view.UnionUserCheckActivity;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.MaskUtil;
import com.meizu.mznfcpay.common.util.StringUtils;
import com.meizu.mznfcpay.hybrid.WebActivity;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.ui.activity.NoDisplayActivity;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.InputMethodUtils;
import com.meizu.mznfcpay.util.ThemeUtils;
import com.meizu.textinputlayout.TextInputLayout;
import flyme.support.v7.app.AlertDialog;
import log.Logger2;
import com.meizu.mznfcpay.entrancecard.ui.widget.SimpleTextWatcher;
import tokencontract.TokenHandleView;
import tokencontract.TokenPresenter;
import tokenpresenter.TokenPresenterImpl;

import java.util.ArrayList;

public class TokenHandleActivity extends NoDisplayActivity implements TokenHandleView {
    private static final String TAG = "TK2-TokenHandleAct";

    /**
     * Static, so it holds whichever mode the most recently built intent set: 1 for a card, 2 for
     * an issuer, 3 for spans. handleCardList reads it to decide whether a single card may skip the
     * selection screen.
     */
    public static int entryMode = 1;
    /**
     * Created on the first handleIntent and reused afterwards; onActivityResult and the dialog's
     * button handlers call it directly.
     */
    public TokenPresenter presenter;
    /**
     * Only its showing state is read here: an empty card or span list finishes the activity only
     * while this dialog is null or hidden.
     */
    public AlertDialog loadingDialog;
    public AlertDialog tokenDialog; // 发送验证码的弹窗
    public CountDownTimer countDownTimer;// 验证码输入框下方重新获取验证码的计时器
    /**
     * Assigned in showTokenDialog; onCodeError reads it only while tokenDialog is showing.
     */
    public MzEditInputView codeInputView;
    /**
     * Rewritten by the text watcher on every edit; the confirm button is enabled only when its
     * length is exactly 6.
     */
    public String inputCode;// 输入的验证码

    /**
     * Sets entryMode to 1 as a side effect, so it must be called before the intent's activity
     * handles its cards.
     */
    public static Intent newIntentForCard(Context context, Bundle cardInfo) {
        entryMode = 1;
        return new Intent(context, TokenHandleActivity.class).putExtra("cardInfo", cardInfo);
    }

    public static Intent newIntentForIssuer(Context context, GetIssuerListResp.Value.IssuerInfo uesrInfo) {
        entryMode = 2;
        return new Intent(context, TokenHandleActivity.class).putExtra("issuerInfo", uesrInfo);
    }

    /**
     * Mode 3 makes handleCardList send even a single card to the selection screen instead of
     * straight to downloading.
     */
    public static Intent newIntentForSpans(Context context, ArrayList<GetSpanListResp.Value.SpanInfo> spans) {
        entryMode = 3;
        return new Intent(context, TokenHandleActivity.class).putParcelableArrayListExtra("spanInfoList", spans);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void setLoadingVisible(boolean visible) {

    }

    @Override
    public void onCardsLoaded(final ArrayList<BankCardItem> cards) {
        // Posted to the main thread so handleCardList can start activities and dismiss dialogs
        // whatever thread the presenter reports from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleCardList(cards);
            }
        });
    }

    @Override
    public void openWebPage(String urlString, String title) {
        hideLoading();
        // Uses request code 104: in onActivityResult only a cancel or 100 result finishes this
        // activity, and any other code leaves it running.
        startActivityForResult(WebActivity.createIntent(urlString, title), 104);
    }

    @Override
    public void onSpanListResult(ArrayList<GetSpanListResp.Value.SpanInfo> spans) {
        // An empty list ends the flow with result 100, but only if no loading dialog is showing. A
        // non-empty list, for example three spans, opens the selection screen under request code
        // 15. Both branches then hide loading and close the code dialog.
        if (spans.size() == 0) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                this.setResult(100);
                this.finish();
            }
        } else {
            Intent intent = UnionMixAddBankCardsActivity.createIntentWithSpans(this, spans, false);
            this.startActivityForResult(intent, 15);
        }
        hideLoading();
        dismissDialog();
    }

    // startTokenFlow: the launch intent's hook of the no-display base (nothing else called it).
    @Override
    public void handleIntent(Intent data) {
        // The presenter is kept across repeated intents, and each new intent is passed to start.
        if (presenter == null) {
            presenter = new TokenPresenterImpl(this);
        }
        presenter.start(data);
    }

    /**
     * 弹出输入验证码的弹窗，验证码提交后继续添加卡的后续流程
     */
    @Override
    public void showTokenDialog(final TokenPresenterImpl.Request request, Bundle certInfo) {
        hideLoading();
        // Any code dialog left from an earlier call is dismissed first, so only one is on screen.
        if (tokenDialog != null && tokenDialog.isShowing()) {
            tokenDialog.dismiss();
        }
        final String phoneNo = certInfo.getString("phoneNo");
        // Read as whole seconds; the countdown below multiplies it by 1000 with Long.parseLong.
        String expiryTime = certInfo.getString("expiryTime");
        View view = View.inflate(this, R.layout.dialog_token_sms_code, null);
        //验证码弹出框
        //弹出框标题
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.token_sms_dialog_title)
                //弹出框内容
                .setMessage(String.format(getString(R.string.token_sms_dialog_message), MaskUtil.mask(phoneNo)))
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.car_key_open_confirm, null)
                .setNegativeButton(R.string.car_key_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TokenHandleActivity.this.dismissDialog();
                        TokenHandleActivity.this.setResult(Activity.RESULT_CANCELED);
                        TokenHandleActivity.this.finish();
                    }
                });
        DialogUtils.applyStyle(dialogBuilder);
        tokenDialog = dialogBuilder.create();

        //设置弹出框内边距
        tokenDialog.setCustomPaddingRule(38, 12, 0, 24);
        tokenDialog.show();
        // Fetched after show(), since the button handlers and enabled states below act on this
        // instance.
        final Button positiveButton = tokenDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        codeInputView = view.findViewById(R.id.forget_code);
        final EditText editText = codeInputView.getEditText();
        final TextView resendText = view.findViewById(R.id.tvCountDown);
        final TextInputLayout inputLayout = codeInputView.getTextInputLayout();
        new CodeInputCountDownBinder().bind(editText, false).setCountDownView(resendText);
        //设置验证码输入框提示文字
        editText.setHint(getString(R.string.token_sms_code_hint));
        //设置验证码输入长度过滤器
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        //不显示底部的提示字符，固定不显示
        inputLayout.setLabelEnable(false);
        //清空验证码输入框中原文字
        editText.setText("");
        //验证码输入框监听器
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                inputCode = s.toString();
                //输入达到6位才可点击确定按钮
                positiveButton.setEnabled(inputCode.length() == 6);
            }
        });
        //重新获取验证码按钮
        resendText.setEnabled(false);
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a resend is pending, confirm and resend are disabled and the old error is
                // cleared. On failure only resend is enabled again, and the error shows the
                // result's message or a fixed network text when that message is empty or the
                // result is null.
                positiveButton.setEnabled(false);
                resendText.setEnabled(false);
                inputLayout.setErrorEnabled(false);
                presenter.resendSmsCode(request, new JobCallback<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        // After a successful resend, resend stays disabled and the countdown is
                        // restarted; its onFinish re-enables resend.
                        if (result != null && result.isSuccess()) {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer.start();
                            }
                            // Clearing the field makes the watcher see an empty code, which keeps
                            // confirm disabled until six new digits are typed.
                            editText.setText("");
                            editText.setEnabled(true);
                            editText.requestFocus();
                            InputMethodUtils.showKeyboard(editText);
                        } else {
                            resendText.setEnabled(true);
                            String resultMsg = result == null ? null : result.getMessage();
                            if (StringUtils.isNotEmpty(resultMsg)) {
                                inputLayout.setError(resultMsg);
                            } else {
                                String message = "网络异常，请稍后重试";
                                inputLayout.setError(message);
                            }
                        }
                    }
                });
            }
        });
        //确定按钮，提交验证码
        positiveButton.setEnabled(false);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input and confirm stay disabled until the presenter answers; onCodeError enables
                // them again for a retry.
                positiveButton.setEnabled(false);
                editText.setEnabled(false);
                presenter.verifySmsCode(editText.getText().toString(), request);
                showLoading(null);
            }
        });
        editText.requestFocus();
        // Cancelling the previous timer keeps two timers from driving the same resend label when
        // the dialog is shown again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        /*
          创建CountDownTimer实例：
          第一个参数表示总时长，第二个参数为间隔时间频率，以毫秒为单位
         */
        countDownTimer = new CountDownTimer(Long.parseLong(expiryTime) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendText.setEnabled(false);
                resendText.setText(getString(R.string.token_sms_resend_count_down, millisUntilFinished / 1000));
                resendText.setTextColor(ContextCompat.getColor(getContext(), R.color.token_sms_count_down_text));
            }

            @Override
            public void onFinish() {
                resendText.setEnabled(true);
                resendText.setText(R.string.token_sms_resend);
                resendText.setTextColor(ThemeUtils.getAccentColor());
            }
        };
        //启动倒计时
        countDownTimer.start();
    }

    /**
     * 根据获取到的卡列表进入下载开卡或选卡流程
     */
    public final void handleCardList(final ArrayList<BankCardItem> cards) {
        // A null list returns at once and leaves loading and the dialog as they are. An empty list
        // finishes with result 100 unless loading is showing. One card outside span mode goes
        // straight to downloading with no transition animation. Anything else, for example one
        // card in mode 3, goes to the selection screen. All three screens use request code 15.
        if (cards == null) {
            return;
        }
        if (cards.size() == 0) {
            Logger2.error(TAG, "No cards applied");
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                this.setResult(100);
                this.finish();
            }
        } else if (cards.size() == 1 && entryMode != 3) {
            Intent intent = BankCardDownloadingActivity.newIntent(this, cards.get(0));
            this.startActivityForResult(intent, 15);
            overridePendingTransition(0, 0);
        } else {
            Intent intent = UnionMixAddBankCardsActivity.createIntentWithCards(this, cards, false);
            this.startActivityForResult(intent, 15);
        }
        hideLoading();
        dismissDialog();
    }

    @Override
    public void onNetworkError() {
        // Goes through showError, so confirming the message ends the flow with result 100.
        showError(getString(R.string.token_network_error));
    }

    @Override
    public void finish() {
        if (tokenDialog != null && tokenDialog.isShowing()) {
        }
        super.finish();
    }

    @Override
    public AbsMeizuPayActivity getActivity() {
        return this;
    }

    @Override
    public void onCodeError(final String retCode, final String errorMsg) {
        // With a non-empty retCode the error is shown inline under the code field, and input and
        // confirm are enabled again so the user can retype, but only while the dialog is showing.
        // With an empty retCode the full error dialog is shown, which ends the flow.
        if (!TextUtils.isEmpty(retCode)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    if (tokenDialog != null && tokenDialog.isShowing()) {
                        codeInputView.getTextInputLayout().setError(errorMsg);
                        codeInputView.getEditText().setEnabled(true);
                        tokenDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            });
        } else {
            showError(errorMsg);
        }
    }

    @Override
    public void openUnionCheck() {
        hideLoading();
        Intent intent = UnionUserCheckActivity.createEnhanceVerifyIntent(this);
        this.startActivityForResult(intent, 103);
    }

    @Override
    public void showError(final String msg) {
        hideLoading();
        // Showing a dialog on a finishing activity is skipped; the message is only logged.
        if (isFinishing()) {
            Logger2.warn(TAG, "isFinished, skip handleError() " + msg);
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                String message;
                if (StringUtils.isNotEmpty(msg)) {
                    message = msg;
                } else {
                    // Used when msg is null or empty.
                    message = "网络异常,请稍后重试";
                }
                // Confirming this dialog always ends the flow with result 100.
                // createDialogBuilder(...).setMessage().setPositiveButton(null, listener).show(): the
                // dialog helper's showDialog; a null label is the builder's default OK.
                DialogUtils.showDialog(getContext(), null, message, true, null, getString(R.string.yes),
                        new DialogUtils.ConfirmListener(true) {
                            @Override
                            public void onConfirm() {
                                TokenHandleActivity.this.setResult(100);
                                TokenHandleActivity.this.finish();
                            }
                        }, null, null, null, null);
            }
        });
    }

    @Override
    public void exitFlow() {
        Logger2.info(TAG, "exit()...");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger2.DEBUG) {
            Logger2.debug(TAG, "onActivityResult(requestCode: %1d, resultCode: %2d), channel: %s", requestCode, resultCode, presenter.getChannel());
        }
        // For channel "10" the child's result is ignored: RESULT_OK is returned with the
        // presenter's first card item as "card_item" when there is one. Other channels pass the
        // child's code and data through unchanged. Both cases finish.
        if (requestCode == 15) {
            if ("10".equals(presenter.getChannel())) {
                Intent intent = new Intent();
                if (!presenter.getCardItems().isEmpty()) {
                    intent.putExtra("card_item", (Parcelable) presenter.getCardItems().get(0));
                }
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(resultCode, data);
            }
            finish();
        } else if (requestCode == 103) {
            // A confirmed check resumes the presenter's flow; any other result is passed on and
            // the flow exits.
            if (resultCode == RESULT_OK) {
                presenter.continueAfterVerify();
            } else {
                this.setResult(resultCode);
                exitFlow();
            }
        } else if (requestCode == 104) {
            //关闭或异常情况
            if (resultCode == Activity.RESULT_CANCELED || resultCode == 100) {
                setResult(resultCode);
                finish();
            }
        } else {
            // Request codes not started here go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the presenter and the countdown, so no further ticks update the dialog's label
        // after destroy.
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void dismissDialog() {
        // The field is cleared only when a showing dialog is dismissed; a hidden dialog keeps its
        // reference.
        if (tokenDialog != null && tokenDialog.isShowing()) {
            tokenDialog.dismiss();
            tokenDialog = null;
        }
    }
}
