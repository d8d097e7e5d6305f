/*
 * Runs a payment request for the external channel named by the "channel" extra. After each resume,
 * while not yet handling, it waits 500 ms and, if the keyguard is not locked, asks
 * AuthTokenManager for a token. The token callback starts handling once: it builds the channel,
 * queues an order job, shows the order message, then initializes the channel and pays. Payment
 * results are queued to a notify job, and the activity finishes with RESULT_OK or RESULT_CANCELED
 * through finishWithResult.
 */
package com.meizu.mznfcpay.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.account.AuthCallback;
import com.meizu.mznfcpay.account.AuthTokenManager;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.homepage.job.SpserverOrderJob;
import com.meizu.mznfcpay.homepage.job.SpserverResultNotifyJob;
import com.meizu.mznfcpay.homepage.model.SpserverOrderModel;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.spserver.ChannelManager;
import com.meizu.mznfcpay.spserver.PayChannel;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.ui.warning.WarningDialogFragment;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.ScreenOffStatusManager;
import com.mzpay.log.MzPayLog;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static entry of other payment channel.
 */
public class SpserverEntryActivity extends AbsMeizuPayActivity {
  // channel name
  private String channel;
  // account helper
  private AuthTokenManager accountHelper;
  // handle flag
  private boolean handling;
  // token state
  private boolean tokenReady;
  // screen off manager
  private ScreenOffStatusManager screenOffManager;
  // job manager
  private JobManager jobManager;

  private AuthCallback accountCallback = new AuthCallback() {
    @Override
    public void onToken(String token) {
      tokenReady = true;
      // A token that arrives while paused or finishing starts nothing; handling stays false, so
      // the next onResume requests a fresh token.
      if (!handling && isResumed() && !isFinishing() && !isDestroyed()) {
        startHandle();
      }
    }

    @Override
    public void onError(int errorCode) {
      Logger.tag("SpserverEntryActivity").error("[onGetTokenFail], error code is: " + errorCode);
      tokenReady = false;
      // The OK action of this dialog is invalidRunnable, so a token failure ends the activity as
      // cancelled.
      showMessage("请重新登录Flyme账户", invalidRunnable);
    }

    @Override
    public boolean onLoginRequired(Intent loginIntent) {
      boolean handled = false;
      if (isResumed()) {
        if (loginIntent != null) {
          // Request code 21 comes back through onActivityResult, which hands it to accountHelper.
          startActivityForResult(loginIntent, 21);
          handled = true;
        }
      }
      // Returns false when the activity is paused or no login intent was given.
      return handled;
    }

    @Override
    public void onCancel() {
      dismiss();
      finish();
    }
  };

  private PayChannel.ChannelCallback payCallback = new PayChannel.ChannelCallback() {
    @Override
    public void onSuccess(Map<String, Object> map) {
      try {
        // The result map becomes JSON, then UTF-8 URL-encoded text; an encoding or JSON failure
        // skips only the notify job, and finishWithResult still runs.
        notifyResult(true, URLEncoder.encode(toJson(map).toString(), "UTF-8"));
      } catch (Exception ignore) {
      }
      finishWithResult(true);
    }

    @Override
    public void onFailure(Map<String, Object> map) {
      try {
        notifyResult(false, URLEncoder.encode(toJson(map).toString(), "UTF-8"));
      } catch (Exception ignore) {
      }
      finishWithResult(false);
    }

    // JSONObject.put can throw JSONException, for example on a null key; both callers catch it.
    private JSONObject toJson(Map<String, Object> map) throws Exception {
      final JSONObject object = new JSONObject();
      for (Map.Entry<String, Object> entry : map.entrySet()) {
        object.put(entry.getKey(), entry.getValue());
      }
      return object;
    }

    private void notifyResult(boolean success, String result) {
      // Queued as a job, so the notification does not hold up finishing the activity.
      jobManager.addJob(new SpserverResultNotifyJob(
          SpserverEntryActivity.this, "SpserverEntryActivity",
          success, result));
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // init job manager
    jobManager = JobManager.getInstance();

    // no need a activity layout
    channel = getIntent().getStringExtra("channel");
    // With no channel the activity finishes at once, and no result is set.
    if (TextUtils.isEmpty(channel)) {
      finish();
    } else {
      if (getSupportActionBar() != null) {
        getSupportActionBar().hide();
      }
      initScreenOffManager();
    }
  }

  private void initScreenOffManager() {
    screenOffManager = new ScreenOffStatusManager(this);
    final boolean keyGuardLocked = DeviceUtils.isScreenLocked(getApplicationContext());
    // The screen-off receiver is registered only when the device starts locked.
    if (keyGuardLocked) {
      screenOffManager.register(true);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // handling is set in startHandle. After handling begins, later resumes do not request a new
    // token.
    if (!handling) {
      // wait keyguard normal dimiss
      postDelayed(new Runnable() {
        @Override
        public void run() {
          // check if the keyguard is currently locked
          final boolean keyguardLocked =
              DeviceUtils.isScreenLocked(getApplicationContext());
          // If the keyguard is still locked after the 500 ms delay, nothing is requested until the
          // next resume.
          if (!keyguardLocked) {
            accountHelper =
                new AuthTokenManager(accountCallback);
            accountHelper.requestTokenAsync(true);
          } else {
            MzPayLog.log("SpserverEntryActivity",
                "onResume() keyguard shown, skip handle");
          }
        }
      }, 500L);
    }
  }

  private void startHandle() {
    MzPayLog.log("SpserverEntryActivity", "startHandle()...");
    // Set before any work so later tokens and resumes cannot start a second flow.
    handling = true;

    // get valid channel: if not, show invalid
    final PayChannel payChannel =
        ChannelManager.createChannel(this, channel);
    // ChannelManager returns null for a channel it cannot build; the invalid dialog then finishes
    // on OK.
    if (payChannel == null) {
      // no channel: show the invalid message, which finishes the activity
      showDialog(getString(R.string.spserver_invalid), invalidRunnable);
    } else {
      // request order
      requestOrder(payChannel);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    MzPayLog.log("SpserverEntryActivity",
        "onActivityResult() resultCode=" + resultCode
            + ", requestCode=" + requestCode);
    super.onActivityResult(requestCode, resultCode, data);
    if (accountHelper.onActivityResult(requestCode, resultCode, data)) {

    }
  }

  @Override
  public String getPageName() {
    return null;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (accountHelper != null) {
      accountHelper.destroy();
    }

    if (screenOffManager != null) {
      screenOffManager.unregister();
    }
  }

  // request an order for the channel
  private void requestOrder(final PayChannel payChannel) {
    jobManager.addJob(new SpserverOrderJob(
        this, "SpserverEntryActivity",
        payChannel, new SpserverOrderJob.Callback() {
      @Override
      public void onSuccess(SpserverOrderModel model) {
        // Results that arrive while paused are dropped and show no dialog.
        if (isResumed()) {
          final Runnable action =
              !model.valid ? null : new Runnable() {
                @Override
                public void run() {
                  initPayment(payChannel, model);
                }
              };
          showMessage(model.message, action);
        }
      }

      @Override
      public void onCancelled() {
        if (isResumed()) {
          showMessage(getString(R.string.spserver_invalid), invalidRunnable);
        }
      }
    }));

    reset();
  }

  private void initPayment(final PayChannel payChannel,
                           final SpserverOrderModel model) {
    reset();
    // Paying waits until init succeeds; a failed init shows the invalid dialog, whose OK finishes
    // as cancelled.
    payChannel.init(model.param, false, new PayChannel.ChannelCallback() {
      @Override
      public void onSuccess(Map<String, Object> map) {
        dismiss();
        payChannel.pay(model.param, payCallback);
      }

      @Override
      public void onFailure(Map<String, Object> map) {
        dismiss();
        showMessage(getString(R.string.spserver_invalid), invalidRunnable);
      }
    });
  }

  /**
   * Cases: text present shows it with the given action; empty text with an action runs it at once;
   * empty text and no action shows the invalid dialog. Nothing happens while paused.
   */
  private void showMessage(final String message, final Runnable action) {
    if (isResumed()) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (TextUtils.isEmpty(message)) {
            if (action == null) {
              showDialog(getString(R.string.spserver_invalid), invalidRunnable);
            } else {
              action.run();
            }
          } else {
            showDialog(message, action);
          }
        }
      });
    }
  }

  private void showDialog(String message, Runnable onOK) {
    // Any dialog already showing is closed before the new warning dialog opens.
    dismiss();
    WarningDialogFragment
        .show(getSupportFragmentManager(), message, onOK);
  }

  private void finishWithResult(final boolean success) {
    // Posted to the UI thread so that channel callbacks can call it from any thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
      }
    });
  }


  /**
   * The shared OK action for invalid or failed states; it finishes with RESULT_CANCELED.
   */
  private Runnable invalidRunnable = new Runnable() {
    @Override
    public void run() {
      finishWithResult(false);
    }
  };
}
