/*
 * Tracks a batch of card items the user selected and shows each item's adding status in a list.
 * The selected items and their statuses are saved as JSON in preferences, so createRetryIntent can
 * rebuild the screen later. The static isRestoring flag, set by the intent factories before
 * launch, decides whether onCreate starts a fresh download through the AddBankCardsPresenter or
 * only shows the saved statuses. The presenter reports back through sendStatusMessage, the
 * progress callbacks, onComplete and the SMS verification dialog. Between onStop and the next
 * onResume, progress is also passed to a listener obtained from ActionDispatcher.
 */
package com.meizu.mznfcpay.bankcard.token_v2.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.data.uptoken2.GetSpanListResp;
import com.meizu.common.widget.MzEditInputView;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.event.UnionMixAddBankCardsUpdateUIEvent;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.model.SpanInfoStatusBean;
import com.meizu.mznfcpay.bankcard.usermix.view.UnionUserCheckActivity;
import com.meizu.mznfcpay.cardlist.ManageCardsActivity;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.PreferenceUtils;
import com.meizu.mznfcpay.common.util.MaskUtil;
import com.meizu.mznfcpay.common.util.StringUtils;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ActionDispatcher;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.InputMethodUtils;
import com.meizu.mznfcpay.util.ThemeUtils;
import com.meizu.textinputlayout.TextInputLayout;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnionMixAddBankCardsActivity extends AbsMeizuPayActivity implements bankview.AddBankCardsView {

    private static final String TAG = "UnionMixAddBankCardsActivity";

    /**
     * Set to true in onComplete and back to false by retry. onStop and both progress callbacks
     * check it, so nothing is registered or forwarded once adding has finished. It is atomic
     * because presenter callbacks may read it from other threads.
     */
    public final AtomicBoolean addCompleted = new AtomicBoolean();

    public BottomButtonBar bottomButtonBar;

    /**
     * Loaded from preferences in initViews; the default of false applies when the key is absent.
     */
    public boolean smartAddBankItem = false;

    /**
     * Loaded from preferences in initViews, with -1 when the key was never stored.
     */
    public int turnOnSmartAddCardValue = -1;

    /**
     * Read from the launch intent and immediately persisted under sp_key_selected_span_list, so a
     * later createRetryIntent can read it back.
     */
    public ArrayList<GetSpanListResp.Value.SpanInfo> selectedSpanList;

    /**
     * Rebuilt from scratch on each updateStatusLists call. Holds the beans whose status is 2.
     */
    public ArrayList<SpanInfoStatusBean> successList;

    /**
     * Holds the same bean objects as the shown list, filtered to status 3. The retry button edits
     * these beans in place and requeues them.
     */
    public ArrayList<SpanInfoStatusBean> failedList;

    public int successCount;
    public int failedCount;

    public TextView resultText;

    public MzRecyclerView recyclerView;

    public SpanStatusAdapter adapter;

    /**
     * One timer per verify dialog. The resend callback restarts it, and its onFinish re-enables
     * the resend view.
     */
    public CountDownTimer countDownTimer;

    public AlertDialog verifyDialog;
    public MzEditInputView codeInputView;
    /**
     * Latest text typed into the code field; the confirm button is enabled only while it has
     * exactly 6 characters.
     */
    public String smsCode;
    public LinearLayout resultLayout;
    public TextView retryButton;
    public bankpresenter.AddBankCardsPresenter presenter;
    public ArrayList<BankCardItem> cardList;
    /**
     * The list currently shown. Starts empty, so initViews can run with no statuses; it is
     * replaced by handler messages, by retry-time resets and by restored intent data.
     */
    public ArrayList<SpanInfoStatusBean> spanInfoList = new ArrayList<>();
    /**
     * Non-null only between onStop and the next onResume. The progress callbacks forward only
     * while it is set, so the dispatcher gets updates only while this screen is not visible.
     */
    public SpanDownloadListener progressListener;

    /**
     * Static, so it is shared by all instances and must be set by a factory method before the
     * activity starts. True means onCreate shows the saved statuses instead of downloading; retry
     * clears it.
     */
    public static boolean isRestoring = false;
    /**
     * Runs on the main looper, so status lists posted from any thread reach the adapter safely.
     * Each message replaces spanInfoList, persists it and refreshes the adapter, but does not
     * recount successes and failures.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            ArrayList<SpanInfoStatusBean> listStatus = (ArrayList<SpanInfoStatusBean>) message.obj;
            spanInfoList = listStatus;
            saveSpanStatusList(spanInfoList);
            adapter.setData(listStatus);
            super.handleMessage(message);
        }
    };

    /**
     * Clears isRestoring and passes cards under card_list only. It adds no selectedSpanList extra,
     * so initFromIntent sees an empty span list for this intent.
     */
    public static Intent createIntentWithCards(Context context,
            ArrayList<BankCardItem> cardList,
            boolean isRetry) {
        isRestoring = false;
        return new Intent(context, UnionMixAddBankCardsActivity.class)
                .putExtra("isRetry", isRetry)
                .putParcelableArrayListExtra("card_list", cardList);
    }

    /**
     * Sets isRestoring and reads both lists back from preferences. The new instance therefore
     * shows the last saved statuses and does not call startDownload.
     */
    public static Intent createRetryIntent(Context context, boolean isRetry) {
        isRestoring = true;
        return new Intent(context, UnionMixAddBankCardsActivity.class)
                .putExtra("isRetry", isRetry)
                .putParcelableArrayListExtra("selectedSpanList", loadSelectedSpanList())
                .putParcelableArrayListExtra("span_info_status_bean_list", loadSpanStatusList());
    }

    /**
     * Fresh launch: clears isRestoring so initFromIntent builds new statuses from the given spans.
     */
    public static Intent createIntentWithSpans(Context context,
            ArrayList<GetSpanListResp.Value.SpanInfo> spanList,
            boolean isRetry) {
        isRestoring = false;
        return new Intent(context, UnionMixAddBankCardsActivity.class)
                .putExtra("isRetry", isRetry)
                .putParcelableArrayListExtra("selectedSpanList", spanList);
    }

    /**
     * Implemented by the object that ActionDispatcher.registerListener returns in onStop. The
     * activity relays the presenter's session id and, for progress, its count.
     */
    public interface SpanDownloadListener {

        void onDownloadStart(SpanInfoStatusBean spanInfoStatusBean, int sessionId, int type);

        void onDownloadProgress(SpanInfoStatusBean spanInfoStatusBean, int sessionId, int count, int type);
    }

    @Override
    public String getPageName() {
        return "UnionMixAddBankCardsActivity";
    }

    /**
     * Must run after initFromIntent, because it shows spanInfoList. The views are looked up first
     * because updateStatusLists writes to resultLayout, retryButton and resultText.
     */
    public void initViews() {
        setContentView(R.layout.activity_bank_card_list);
        resultText = findViewById(R.id.result_text);
        recyclerView = findViewById(R.id.recycler_view);
        resultLayout = findViewById(R.id.result_layout);
        bottomButtonBar = findViewById(R.id.anim_bottom_bar);
        retryButton = findViewById(R.id.retry_button);
        updateStatusLists(spanInfoList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.W0();
        adapter = new SpanStatusAdapter();
        // Guarded because registering the same subscriber twice with EventBus throws.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adapter.setData(spanInfoList);
        recyclerView.setAdapter(adapter);

        turnOnSmartAddCardValue = PreferenceUtils.getInt("key_turn_on_smart_add_card", -1);
        smartAddBankItem = PreferenceUtils.getBoolean("key_setting_smart_add_bank_item", false);

        bottomButtonBar.setListener(new BottomButtonBar.ButtonClickAdapter() {
            @Override
            public void onMainClick() {
                // If the flow was started from card management (flag CARD_MANAGE), the flag is
                // cleared and ManageCardsActivity is reopened. Otherwise the caller gets
                // RESULT_OK.
                String fromFlag = PreferenceUtils.getString("activity_from_flag", "");
                log.Logger2.info(TAG, "mBtnComplete fromFlag: " + fromFlag);
                if (TextUtils.equals(fromFlag, "CARD_MANAGE")) {
                    PreferenceUtils.putString("activity_from_flag", "");
                    Intent intent = ManageCardsActivity
                            .createIntent(MeizuPayApp.getContext(), 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    MapEncoder.startActivitySafely(MeizuPayApp.getContext(), intent);
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requeues only the failed items, with the first at status 1, the rest at 0 and
                // errors cleared. Example: three failures give statuses 1,0,0. Successful items
                // drop out of the list, the counts become 0 and 0, so the empty text shows and the
                // retry button hides. The list is then saved and handed to the presenter before
                // startDownload.
                resultLayout.setVisibility(View.GONE);
                ArrayList<SpanInfoStatusBean> statusList = new ArrayList<>();
                presenter.setDownloadState(0);
                for (int i = 0; i < failedList.size(); i++) {
                    failedList.get(i).status = i == 0 ? 1 : 0;
                    failedList.get(i).errorMessage = "";
                    statusList.add(failedList.get(i));
                }
                updateStatusLists(statusList);
                adapter.setData(statusList);
                adapter.notifyDataSetChanged();
                isRestoring = false;
                addCompleted.set(false);

                saveSpanStatusList(statusList);
                presenter.loadSpanList(statusList);
                presenter.startDownload();
            }
        });
    }

    /**
     * Returns true only when the intent carries at least one selected span; the presenter is
     * created only in that case. onCreate finishes otherwise, so later code can assume presenter
     * is set. When restoring, statuses come from the intent extra instead of being rebuilt.
     */
    public boolean initFromIntent() {
        cardList = getIntent().getParcelableArrayListExtra("card_list");
        selectedSpanList = getIntent().getParcelableArrayListExtra("selectedSpanList");
        saveSelectedSpanList(selectedSpanList);
        boolean hasSpanList = CollectionUtils.size(selectedSpanList) > 0;
        if (hasSpanList) {
            if (!isRestoring) {
                initSpanStatusList();
            } else {
                spanInfoList =
                        getIntent().getParcelableArrayListExtra("span_info_status_bean_list");
            }
            presenter = new bankpresenter.AddBankCardsPresenter(this);
            presenter.loadSpanList(spanInfoList);
        }
        return hasSpanList;
    }

    @Override
    public AbsMeizuPayActivity getActivity() {
        return this;
    }

    /**
     * Gson returns null for an empty string, so with nothing stored this yields null.
     * updateStatusLists treats null as an empty list.
     */
    public static ArrayList<SpanInfoStatusBean> loadSpanStatusList() {
        String value = PreferenceUtils.getString("sp_key_span_info_status_bean_list", "");
        Gson gson = new Gson();
        return gson.fromJson(value, new TypeToken<ArrayList<SpanInfoStatusBean>>() {
        }.getType());
    }

    /**
     * Inverse of saveSelectedSpanList; it is used only by createRetryIntent to refill the intent.
     */
    public static ArrayList<GetSpanListResp.Value.SpanInfo> loadSelectedSpanList() {
        String json = PreferenceUtils.getString("sp_key_selected_span_list");
        Gson gson = new Gson();
        return gson
                .fromJson(json, new TypeToken<ArrayList<GetSpanListResp.Value.SpanInfo>>() {
                }.getType());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initFromIntent()) {
            initViews();
            if (isRestoring) {
                return;
            }
            presenter.startDownload();
        } else {
            finish();
        }
    }

    /**
     * Marks the first selected item with status 1 and every other item with 0; for example, three
     * spans give 1,0,0. The list is saved after every add, so the stored copy ends up complete.
     */
    public final void initSpanStatusList() {
        spanInfoList.clear();
        for (int i = 0; i < selectedSpanList.size(); i++) {
            int status = i == 0 ? 1 : 0;
            spanInfoList.add(new SpanInfoStatusBean(selectedSpanList.get(i), status));
            saveSpanStatusList(spanInfoList);
        }
    }

    @Override
    public void saveSpanStatusList(ArrayList<SpanInfoStatusBean> statusList) {
        Gson gson = new Gson();
        String value = gson.toJson(statusList);
        PreferenceUtils.putString("sp_key_span_info_status_bean_list", value);
    }

    @Override
    public void showPhoneVerifyDialog(final bankpresenter.AddBankCardsPresenter.VerifyInfo verifyInfo,
            Bundle bundle) {
        dismissLoading();
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
        }
        String phoneNo = bundle.getString("phoneNo");
        final String expiryTime = bundle.getString("expiryTime");
        View customView = View.inflate(this, R.layout.dialog_content_phone_verify, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("手机号码验证")
                .setMessage(String.format("已发送短信码到 %s，请注意查收", MaskUtil.mask(phoneNo)))
                .setView(customView)
                .setCancelable(false)
                .setPositiveButton("继续", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling reports a failure to the presenter with the request's token
                        // before closing the dialog.
                        presenter.onVerifyFailed(verifyInfo.getToken(), "验证失败，请稍后重试", "");
                        dismissVerifyDialog();
                    }
                });
        DialogUtils.applyStyle(builder);
        verifyDialog = builder.create();
        verifyDialog.setCustomPaddingRule(38, 12, 0, 24);
        verifyDialog.show();
        final Button confirmButton = verifyDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        codeInputView = customView.findViewById(R.id.edit_input_view);
        final EditText codeEditText = codeInputView.getEditText();
        final TextView countDownView = customView.findViewById(R.id.pay_btn_get_code);
        final TextInputLayout inputLayout = codeInputView.getTextInputLayout();
        new codeinput.CodeInputCountDownBinder()
                .bind(codeEditText, false)
                .setCountDownView(countDownView);
        codeEditText.setHint(getString(R.string.pay_plz_input_vcode));
        // The filter caps input at 6 characters, and the watcher enables confirm only at exactly
        // 6, so shorter codes can't be submitted.
        codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        inputLayout.setLabelEnable(false);
        codeEditText.setText("");
        codeEditText.addTextChangedListener(new com.meizu.mznfcpay.entrancecard.ui.widget.SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                smsCode = s.toString();
                confirmButton.setEnabled(smsCode.length() == 6);
            }
        });
        // Resend starts disabled; the countdown's onFinish is what enables it.
        countDownView.setEnabled(false);
        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a resend is pending, confirm and resend are both disabled. On success the
                // existing timer restarts and the field is cleared for the new code. On failure
                // resend is enabled again and the server message, or a fallback, is shown as the
                // field error.
                confirmButton.setEnabled(false);
                countDownView.setEnabled(false);
                inputLayout.setErrorEnabled(false);
                presenter.resendSmsCode(verifyInfo, new JobCallback<Result>() {
                    @Override
                    public void onResponse(Result serverResult) {
                        if ((serverResult != null) && serverResult.isSuccess()) {
                            // The countdown starts again; its onFinish re-enables resend.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer.start();
                            }
                            codeEditText.setText("");
                            codeEditText.setEnabled(true);
                            codeEditText.requestFocus();
                            InputMethodUtils.showKeyboard(codeEditText);
                        } else {
                            countDownView.setEnabled(true);
                            String msg = (serverResult == null) ? null : serverResult.getMessage();
                            String errorText =
                                    StringUtils.isNotEmpty(msg) ? msg : "网络异常，请稍后重试";
                            inputLayout.setError(errorText);
                        }
                    }
                });
            }
        });
        // Disabled until the watcher sees six characters.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is locked while the presenter verifies. onVerifyResult unlocks it when the
                // server returns an error code.
                confirmButton.setEnabled(false);
                codeEditText.setEnabled(false);
                presenter.verifySmsCode(codeEditText.getText().toString(), verifyInfo);
            }
        });
        codeEditText.requestFocus();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Counts down from expiryTime seconds and ticks every second. Example: expiryTime 60 gives
        // 60000 ms, and each tick shows millisUntilFinished / 1000 on the resend view.
        countDownTimer = new CountDownTimer(Long.parseLong(expiryTime) * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                countDownView.setEnabled(false);
                countDownView.setText(getString(R.string.pay_code_count_down,
                        millisUntilFinished / 1000));
                countDownView.setTextColor(ContextCompat.getColor(getContext(),
                        R.color.sec_verify_phone_get_code_text));
            }

            @Override
            public void onFinish() {
                countDownView.setEnabled(true);
                countDownView.setText(R.string.verify_code_get);
                countDownView.setTextColor(ThemeUtils.getThemeColor());
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dropping the listener stops progress forwarding while the screen is visible again.
        ActionDispatcher.onResume();
        ActionDispatcher.refreshStatus();
        progressListener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Registers a dispatcher listener with the presenter's user, session and count and a
        // broadcast intent limited to this package, only if adding is still running.
        if (!addCompleted.get()) {
            progressListener = ActionDispatcher.getInstance()
                    .registerListener(presenter.getUserId(), presenter.getSessionId(),
                            presenter.getCount(), 0,
                            new Intent("com.meizu.mznfcpay.BANK_CARD_ADDING")
                                    .setPackage(getPackageName()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter is null when onCreate finished early without initViews.
        if (adapter != null) {
            adapter.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void dismissVerifyDialog() {
        // Clears the field only when the dialog was showing.
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
            verifyDialog = null;
        }
    }

    @Override
    public void sendStatusMessage(ArrayList<SpanInfoStatusBean> statusList) {
        Message message = Message.obtain();
        message.obj = statusList;
        messageHandler.sendMessage(message);
    }

    @Override
    public void showError(final String msg) {
        dismissLoading();
        if (isFinishing()) {
            log.Logger2.info(TAG, "isFinished, skip handleError() " + msg);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                String message = StringUtils.isNotEmpty(msg) ? msg : "网络异常,请稍后重试";
                DialogUtils.showMessage(getContext(), message);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public final void saveSelectedSpanList(ArrayList<GetSpanListResp.Value.SpanInfo> selectedSpanList) {
        Gson gson = new Gson();
        String list = gson.toJson(selectedSpanList);
        PreferenceUtils.putString("sp_key_selected_span_list", list);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateUIStatus(UnionMixAddBankCardsUpdateUIEvent event) {
        updateStatusLists(loadSpanStatusList());
    }

    @Override
    public void onStartDownloading(final SpanInfoStatusBean spanInfoStatusBean, final int type) {
        log.Logger2.info(TAG, "onStartDownloading ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed() && progressListener != null) {
                    if (addCompleted.get()) {
                        log.Logger2.info(TAG, "onStartBankCardAdding.run() break, completed!!");
                        return;
                    }
                    progressListener.onDownloadStart(spanInfoStatusBean,
                            presenter.getSessionId(), type);
                }
            }
        });
    }

    @Override
    public void onDownloadingProgressChange(final SpanInfoStatusBean spanInfoStatusBean,
            final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed() && progressListener != null) {
                    if (addCompleted.get()) {
                        log.Logger2
                                .info(TAG,
                                        "onDownloadingProgressChange.run() break, completed!!");
                        return;
                    }
                    progressListener
                            .onDownloadProgress(spanInfoStatusBean, presenter.getSessionId(),
                                    presenter.getCount(),
                                    type);
                }
            }
        });
    }

    @Override
    public void onVerifyResult(final String code, final String message) {
        if (!TextUtils.isEmpty(code)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    if (verifyDialog != null && verifyDialog.isShowing()) {
                        codeInputView.getTextInputLayout().setError(message);
                        codeInputView.getEditText().setEnabled(true);
                        Button confirmButton = verifyDialog
                                .getButton(DialogInterface.BUTTON_POSITIVE);
                        confirmButton.setEnabled(true);
                    }
                }
            });
        } else {
            showError(message);
        }
    }

    @Override
    public void openUserCheck() {
        // Uses request code 103. onActivityResult forwards whatever comes back and closes this
        // screen.
        startActivityForResult(UnionUserCheckActivity.createEnhanceVerifyIntent(this), 103);
    }

    @Override
    public void onComplete() {
        log.Logger2.info(TAG, "onComplete ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addCompleted.set(true);
                if (!isDestroyed()) {
                    ActionDispatcher.getInstance().dispatchAddComplete(getContext(), spanInfoList,
                            new Intent("com.meizu.mznfcpay.BANK_CARD_ADD_COMPLETE")
                                    .setPackage(getPackageName()));
                    saveSpanStatusList(spanInfoList);
                }
            }
        });
    }

    /**
     * Example: statuses 2,3,2 give success 2 and failed 1; completed 3 equals the list size, so
     * the result layout is shown. A null list leaves the counts and text untouched after resetting
     * both lists.
     */
    public void updateStatusLists(ArrayList<SpanInfoStatusBean> statusList) {
        successList = new ArrayList<>();
        failedList = new ArrayList<>();
        if (statusList == null) {
            return;
        }
        for (SpanInfoStatusBean bean : statusList) {
            int status = bean.status;
            // status 2: card added, 3: adding failed
            if (status == 2) {
                successList.add(bean);
            } else if (status == 3) {
                failedList.add(bean);
            }
        }
        successCount = CollectionUtils.size(successList);
        failedCount = CollectionUtils.size(failedList);
        int completedCount = successCount + failedCount;
        if (statusList.size() == completedCount) {
            resultLayout.setVisibility(View.VISIBLE);
        }
        updateResultText(successCount, failedCount);
    }

    /**
     * Picks one of four summaries. Example: 2 and 1 gives the combined text; 0 and 0 gives
     * pay_bank_cards_empty. Retry is visible whenever any item failed.
     */
    public void updateResultText(int successCount, int failedCount) {
        retryButton.setVisibility(failedCount != 0 ? View.VISIBLE : View.GONE);
        if (successCount > 0 && failedCount > 0) {
            resultText.setText(String
                    .format("%d张卡片添加成功、%d张卡片添加失败", successCount, failedCount));
        } else if (successCount > 0 && failedCount == 0) {
            resultText.setText(String.format("%d张卡片添加成功", successCount));
        } else if (successCount == 0 && failedCount > 0) {
            resultText.setText(String.format("%d张卡片添加失败", failedCount));
        } else {
            resultText.setText(R.string.pay_bank_cards_empty);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }
}
