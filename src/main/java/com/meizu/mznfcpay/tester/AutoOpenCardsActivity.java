/*
 * Runs a repeated card-opening test driven from the UI: the start button resets the counters and
 * calls openNextCard, which either stops, clears stored cards when they reach the maximum count,
 * or queues an OpenCardJob on SeJobManager. OpenCardCallback and DeleteCardCallback hand each
 * result back to the main thread, where handleOpenResult or the delete chain calls openNextCard
 * again, so the run is a chain of asynchronous steps rather than a loop. The callbacks read and
 * write this activity's public counters, stopRequested and mainHandler directly. Each step adds a
 * timestamped TextView to the scrolling log, and finishTest prints the totals and restores the
 * buttons.
 */
package com.meizu.mznfcpay.tester;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.common.widget.LoadingTextView;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.util.DateUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.entrancecard.job.DeleteCardJob;
import com.meizu.mznfcpay.entrancecard.job.OpenCardJob;
import com.meizu.mznfcpay.entrancecard.model.AppInfo;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.entrancecard.utils.OpenRecordHelper;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.InputMethodUtils;
import com.meizu.common.widget.LoadingDialog;
import com.meizu.mznfcpay.util.ScreenKeepHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import account.AccountManager;
import com.meizu.mznfcpay.entrancecard.ui.widget.SimpleTextWatcher;
import com.meizu.tsmagent.util.SnbUtils;

/**
 * 开卡自动化测试
 */
public class AutoOpenCardsActivity extends AbsMeizuPayActivity {

    public EditText countInput;
    public TextView startButton;
    public TextView cancelButton;
    public ScrollView logScroll;
    public LinearLayout logContainer;
    public LoadingTextView loadingView;
    public LoadingDialog loadingHelper;

    /**
     * Per-run tallies reset by startTest; successCount plus failCount is compared with totalCount
     * to end the run, while openIndex only numbers the log lines.
     */
    public int successCount;
    public int failCount;
    public int openIndex;
    /**
     * Created on the main thread, so this activity and the callbacks use it to post work back to
     * the UI thread.
     */
    public Handler mainHandler = new Handler();
    /**
     * Set from the count input on every edit and read again by each openNextCard call, so it is
     * not fixed when a run starts.
     */
    public int totalCount;
    /**
     * Checked before each new open or delete step; setting it lets the job already in flight
     * finish before the run stops.
     */
    public boolean stopRequested;
    public int deleteFailCount;

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("门卡开卡自动化测试");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_auto_open_cards);
        loadingHelper = new LoadingDialog(this);

        logScroll = findViewById(R.id.scrollView);
        logContainer = findViewById(R.id.auto_open_log_container);

        loadingView = findViewById(R.id.auto_open_loading_view);
        startButton = findViewById(R.id.auto_open_start_button);
        cancelButton = findViewById(R.id.auto_open_cancel_button);

        countInput = findViewById(R.id.auto_open_count_input);
        countInput.requestFocus();
        countInput.requestFocusFromTouch();
        // The start button is enabled only for a parsed count above zero; empty text or a value
        // that converts to 0 (0 is the fallback given to NumberUtils.toInt) disables it, e.g. "3"
        // enables it and "0" does not.
        countInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)) {
                    totalCount = NumberUtils.toInt(s.toString(), 0);
                    if(totalCount > 0) {
                        startButton.setEnabled(true);
                    } else {
                        startButton.setEnabled(false);
                    }
                } else{
                    startButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the keyboard after 500 ms, and only if the activity is not finishing, destroyed or
        // restricted by then.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed() && !isRestricted()) {
                    InputMethodUtils.showKeyboard(countInput);
                }
            }
        }, 500);
    }

    @Override
    public String getPageName() {
        return "AutoOpenCardsActivity";
    }

    public final void appendLog(String line) {
        appendColoredLog(line, false);
    }

    public final void appendColoredLog(String line, boolean important) {
        // An empty line gets no timestamp, so appendLog("") adds a blank separator row; other
        // lines are prefixed like "14:05:09 text".
        if(!TextUtils.isEmpty(line)) {
            String date = DateUtils.format(new Date(), "HH:mm:ss");
            line = date + " " + line;
        }

        // 构建要添加的
        TextView textView = new TextView(this);
        textView.setText(line);
        textView.setTextSize(12);
        if(important) {
            textView.setTextColor(Color.RED);
        } else {
            textView.setTextColor(Color.BLACK);
        }

        // 写日志
        logContainer.addView(textView);

        // 滚动到最下
        logScroll.postDelayed(new Runnable() {
            public void run() {
                logScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 500);
    }

    public final void startTest() {
        clearLog();
        stopRequested = false;
        // All counters are reset before the first step, since the stop test in openNextCard
        // depends on them.
        failCount = successCount = openIndex = 0;
        deleteFailCount = 0;
        // Paired with ScreenKeepHelper.stop in finishTest.
        ScreenKeepHelper.start(getActivity());
        appendLog("开始门卡开卡自动化测试,次数: " + totalCount);
        openNextCard();
    }

    public final void openNextCard() {
        // 4: 门卡
        List<BaseCardItem> list = CardStore.getCardsByTypes(4);
        // The run ends here when stop was requested or the finished count reaches totalCount; e.g.
        // totalCount 5 with 3 successes and 2 failures ends on this call.
        if(stopRequested || (successCount + failCount >= totalCount)) {
            dismissLoading();
            finishTest();
            return;
        }

        // When the stored cards already reach the limit, the open is put off and deleteCards
        // removes them one by one, calling this method again once the list is empty.
        if(list.size() >= EntranceCardUtil.getMaxCardCount()) {
            appendLog("");
            appendLog("门卡数量已达上限，正在删除");
            deleteCards(list);
            return;
        }

        // 开卡
        appendLog("");
        appendLog("-------->> 开卡中 #" + openIndex);
        openIndex++;

        // Draws a random 4-byte UID and redraws while it matches the UID of a stored card; the
        // cast assumes every card returned for this type is an EntranceCardItem.
        byte[] uids = new byte[4];
        new Random().nextBytes(uids);
        String uid = SnbUtils.bytesToHex(uids, 0);
        List<String> existUIDs = new ArrayList<>();
        for(BaseCardItem item : list) {
            existUIDs.add(((EntranceCardItem)item).getCardUID());
        }
        while(existUIDs.contains(uid)) {
            uids = new byte[4];
            new Random().nextBytes(uids);
            uid = SnbUtils.bytesToHex(uids, 0);
        }

        String userId = AccountManager.getInstance().getUserId();
        String token = AccountManager.getInstance().getTicket();
        // The upper-cased UID is both sent with the job and handed to the callback, so the result
        // can be recorded against it.
        String cardUID = uid.toUpperCase();
        OpenCardJob job = new OpenCardJob(userId, token, cardUID, "", new OpenCardCallback(this, cardUID));
        SeJobManager.getInstance().addJob(job);
    }

    public final void clearLog() {
        logContainer.removeAllViews();
    }

    /**
     * Deletes only the head of the list; DeleteCardCallback removes that head on success and calls
     * back with the shorter list, so an empty list means the deletions are done and the open chain
     * resumes.
     */
    public final void deleteCards(List<BaseCardItem> list) {
        if(list.isEmpty()) {
            appendLog("完成删除!");
            openNextCard();
            return;
        }

        String aid = list.get(0).getCardAid();
        DeleteCardJob job = new DeleteCardJob(aid, new DeleteCardCallback(this, list, aid));
        SeJobManager.getInstance().addJob(job);
    }

    /**
     * Returns the last five characters, e.g. "ABCDEFG" gives "CDEFG"; null or a shorter string is
     * returned unchanged.
     */
    public final String lastFive(String value) {
        if(value != null && value.length() >= 5) {
            value = value.substring(value.length() - 5);
        }
        return value;
    }

    public final void finishTest() {
        // Sets stopRequested so later callbacks and openNextCard calls stop instead of continuing.
        stopRequested = true;
        ScreenKeepHelper.stop(getActivity());

        appendLog("");
        if(deleteFailCount > 0) {
            appendLog("删除失败次数: " + deleteFailCount);
        }
        appendLog("失败次数: " + failCount);
        appendLog("成功次数: " + successCount);
        appendLog("测试总次数: " + totalCount);

        loadingView.stopLoading();
        loadingView.setVisibility(View.INVISIBLE);
        cancelButton.setEnabled(false);
        startButton.setEnabled(true);
    }

    /**
     * Runs on the main thread via OpenCardCallback; a null model counts as a failure and leaves
     * ciid null, and the instance ID is read from the model's ext data, which is cast to AppInfo.
     */
    public final void handleOpenResult(SnbResultModel model, String requestUID) {
        // 获取结果
        String ciid = null;
        if(model != null) {
            AppInfo appInfo = (AppInfo) model.getExtData();
            if(appInfo != null) {
                ciid = appInfo.instanceID;
            }
        }

        boolean success = model != null && model.isSuccess();
        if(success) {
            successCount++;
            OpenRecordHelper.record(true, "", ciid, requestUID);

            appendLog(lastFive(ciid) + " - 开卡成功");
            // 继续开卡
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openNextCard();
                }
            }, 500);
        } else {
            failCount++;
            appendColoredLog(lastFive(ciid) + " - 开卡失败!!!", false);
            // The result code is appended only when the message is not empty, e.g. "busy" with
            // code 12 gives "busy(12)"; with no message nothing extra is logged.
            String errMsg = null;
            if(model != null) {
                errMsg = model.getResultMsg();
                if(!TextUtils.isEmpty(errMsg)) {
                    errMsg = errMsg + "(" + model.getResultCode() + ")";
                }
            }
            if(!TextUtils.isEmpty(errMsg)) {
                appendLog(">> error: " + errMsg);
            }
            openNextCard();
        }
    }

    public void onClickCancelButton(View view) {

        // Confirming only marks the run to stop and turns the loading view red; finishTest runs
        // later, when the step already in flight reaches openNextCard or a delete callback.
        DialogUtils.createConfirmDialog(getActivity(), "终止测试?", new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                if(!stopRequested) {
                    stopRequested = true;
                    appendLog("");
                    appendColoredLog("正在终止测试...", false);
                    loadingView.stopLoading();
                    loadingView.setDotColor(Color.RED);
                    loadingView.setLoadingTextColor(Color.RED);
                    loadingView.setLoadText("正在终止测试");
                    loadingView.startLoading();
                    cancelButton.setEnabled(false);
                }
            }
        }).show();
    }

    public void onClickStartButton(View view) {
        // Buttons and the loading view are set before startTest, which may already queue the first
        // job.
        startButton.setEnabled(false);
        cancelButton.setEnabled(true);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setDotColor(Color.BLUE);
        loadingView.setLoadingTextColor(Color.BLUE);
        loadingView.setLoadText("开卡自动化测试中");
        loadingView.startLoading();

        startTest();
        InputMethodUtils.hideKeyboard(countInput);
    }

    @Override
    public void showLoading() {
        // Guarded against null since loadingHelper is only created in onCreate.
        if (loadingHelper != null) {
            loadingHelper.show(R.string.auto_open_loading);
        }
    }

    @Override
    public void showLoadingMessage(String message) {
        if (loadingHelper != null) {
            loadingHelper.setMessage(message);
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

    @Override
    public void setTheme(int resId) {
        // The resId argument is not used; the theme is chosen from AppConfig.isNightMode().
        super.setTheme(AppConfig.isNightMode() ? R.style.Theme_Flyme_AppCompat_Night_Color_Blue : com.elterix.net.R.style.Theme_Flyme_AppCompat_Light_Color_Blue);
    }
}
