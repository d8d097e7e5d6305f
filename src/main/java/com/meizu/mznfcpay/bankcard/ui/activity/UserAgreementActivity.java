/*
 * Shows an HTML notice downloaded from the URL passed in the launching intent, with a retry screen
 * for when it can't be shown. onCreate reads the URL, sets up the action bar and views, then
 * either starts a load or shows the empty view if the device is offline. A load schedules a
 * loading dialog on the main-thread handler and runs a CreateNoteJob. The job's callback turns the
 * returned HTML into styled text, or falls back to the empty view, and then clears the dialog and
 * any pending handler posts. onDestroy cancels the jobs, the dialog and the pending posts.
 */
package com.meizu.mznfcpay.bankcard.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meizu.common.widget.LoadingDialog;
import com.meizu.common.widget.EmptyView;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.job.CreateNoteJob;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.dialog.NetworkErrorDialog;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.widget.listener.OnSingleClickListener;

import flyme.support.v7.app.ActionBar;

public class UserAgreementActivity extends AbsMeizuPayActivity {

    /**
     * Stays null when there is no intent or the "url" extra is missing; it is handed to
     * CreateNoteJob unchecked.
     */
    private String url = null;
    private View contentView;
    private TextView serviceNoticeTv;
    private EmptyView emptyView;
    private LoadingDialog loadingDialog;
    /**
     * Main-looper handler whose only posts are the delayed dialog runnable, so clearing all of its
     * callbacks cancels a dialog that has not yet appeared.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The single in-flight load; each call to loadAgreement cancels and replaces it.
     */
    private AbsMeizuPayJob noteJob;

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        Bundle bundle = new Bundle();
        // The "url" key must match the one readIntentUrl reads back.
        bundle.putString("url", url);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        // The URL must be read and the views found before loadAgreement or showEmpty run, since
        // both use them.
        readIntentUrl();
        setupActionBar();
        initViews();
        if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
            loadAgreement();
        } else {
            showEmpty();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (noteJob != null) {
            noteJob.cancel();
        }
        // Beyond the held job, asks JobManager to cancel everything queued under the
        // "CreateNoteJob" tag.
        JobManager.getInstance().cancelJobsByTag("CreateNoteJob");
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        // Drops a still-pending dialog post so it cannot show a dialog on a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void readIntentUrl() {
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            Logger.forTag("UserAgreementActivity").debug("user agreement url : " + url);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.create_card_note);
        }
    }

    private void initViews() {
        contentView = findViewById(R.id.content_view);
        serviceNoticeTv = findViewById(R.id.service_notice_tv);
        emptyView = findViewById(R.id.empty_view);

        // Tapping the empty view is the retry path: it reloads when online, otherwise it shows the
        // network error dialog and leaves the empty view in place.
        emptyView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                    loadAgreement();
                } else {
                    NetworkErrorDialog.showFragment(getSupportFragmentManager());
                }
            }
        });
    }

    private void loadAgreement() {
        // The 500 ms delay means a response that arrives sooner clears this post in onResponse, so
        // the dialog never flashes. The dialog is built once and reused across retries, and it is
        // non-cancelable so it stays up until the response arrives.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null){
                    loadingDialog = new LoadingDialog(UserAgreementActivity.this);
                    loadingDialog.setMessage(R.string.loading);
                    loadingDialog.setCancelable(false);
                }
                if (!loadingDialog.isShowing()){
                    loadingDialog.show();
                }
            }
        }, 500);

        // Cancelling the previous job keeps repeated retries from delivering two responses into
        // the same views.
        if (noteJob != null) {
            noteJob.cancel();
        }
        noteJob = new CreateNoteJob(url, new ResponseCallback<String>() {
            @Override
            public void onResponse(String html) {
                // A null or empty body is treated like a failure and shows the retry view.
                if (TextUtils.isEmpty(html)) {
                    showEmpty();
                } else {
                    // The lazy match spans line breaks and removes each comment separately: "a<!--
                    // x -->b<!-- y -->c" becomes "abc", whereas a greedy match would also remove
                    // "b".
                    String mHtml = html.replaceAll("<!--[\\s\\S]*?-->", "");//将Html注释过滤掉
                    SpannableStringBuilder noteBuilder = new SpannableStringBuilder();
                    noteBuilder.append(Html.fromHtml(mHtml));
                    serviceNoticeTv.setText(noteBuilder);
                    showContent();
                }
                // The dialog is dismissed on both the success and the empty path.
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // If the response comes within 500 ms, this cancels the dialog post before it
                // runs.
                mainHandler.removeCallbacksAndMessages(null);
            }
        });
        JobManager.getInstance().addJob(noteJob);
    }

    /**
     * showContent and showEmpty each make one of the two views visible and hide the other.
     */
    private void showContent() {
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    @Override
    public String getPageName() {
        return "page_bank_user_agreement";
    }
}
