/*
 * Runs the screen that adds a car digital key by pairing the phone with the vehicle. It parses a
 * pairing link from the launch intent and may show a preparation page with a consent checkbox. It
 * makes sure the key applet is installed and a key is created, then passes the link to
 * CCCCarKeyHelper.pair inside a CRS job. Progress is an integer state in processState: showState
 * posts applyState to the UI thread, which clears the screen with hideAllViews and lets one show
 * method redraw it and set the state. Results from pairingCallback or either broadcast receiver
 * all go to onPairingSuccess or onPairingError, while tryTimes and a 90-second timeoutRunnable
 * decide retries.
 */
package com.meizu.mznfcpay.carkey.ui.cccAddKey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;


import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.cardlist.CardListInitParams;
import com.meizu.mznfcpay.cardlist.ManageCardsActivity;
import com.meizu.mznfcpay.cardlist.SwipeCardActivity;
import com.meizu.mznfcpay.carkey.job.DKSyncJob;
import com.meizu.mznfcpay.carkey.job.DKUpdateVehicleInfoJob;
import com.meizu.mznfcpay.carkey.job.DkPairingCrsJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.ui.CCCKeyDisplayView;
import com.meizu.mznfcpay.carkey.ui.CarKeyUiManager;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyActionHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyBrandChecker;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.widget.CCCLinkStatusView;
import com.meizu.mznfcpay.carkey.widget.CKBannerView;
import com.meizu.mznfcpay.common.IpcCallback;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.dk.DKAppletInstallJob;
import com.meizu.mznfcpay.dk.DKCreateCAJob;
import com.meizu.mznfcpay.dk.DigitalKeyManager;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.network.MzCarKeyServerAccess;
import com.meizu.mznfcpay.settings.GoToLoginActivity;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ActivityUtils;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.ExecutorHolder;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.meizu.mznfcpay.util.NetworkStatusManager;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.util.ThemeUtils;
import com.elterix.net.R;

import flyme.support.v7.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import cartype.CarKeyTypeUtils;
import pairing.CardKeyIntentFactory;
import com.meizu.mznfcpay.db.BaseCardItemStore;
import ui.ViewUtils;

/**
 * 向车主动添加车钥匙，使用手机碰车完成配对。
 */
public class CCCActiveAddActivity extends AbsMeizuPayActivity {

    // 配对链接解析出的配对信息
    public CardKeyIntentFactory pairingInfo;
    // 碰车结束后的车钥匙实体对象
    public CarKeyItem carKeyItem;
    // 顶部广告页
    public CKBannerView bannerView;
    // 链接状态显示
    public CCCLinkStatusView linkStatusView;
    // 标题文字
    public TextView titleText;
    // 提示文字
    public TextView hintText;
    // 同意协议复选框
    public CheckBox agreeCheckBox;
    // 底部操作栏
    public BottomButtonBar bottomButtonBar;
    // 状态图标
    public ImageView statusIcon;
    // 成功/完成状态显示
    public CCCKeyDisplayView keyDisplayView;
    // 当前流程状态
    public int processState = STATUS_TYPE_PREPARE;
    // 碰车重试次数
    public int tryTimes = 0;
    // 错误码
    public String errorCode = "";
    //发起碰车后超时后的处理
    public Runnable timeoutRunnable = this::onPairingTimeout;
    // 开始碰车广播的接收者
    public CarKeyOpStartedReceiver carKeyOpReceiver;
    // 碰车结果广播的接收者
    public DigitalKeyStatusReceiver digitalKeyStatusReceiver;
    // 碰车状态回调接口
    public ResultCallback pairingCallback;
    // 上次处理Intent的时间，用于跳过过快的重复调用
    public long lastIntentTime = 0L;
    // 网络状态接收
    public final NetworkStatusManager.NetworkStatusListener networkListener =
            new NetworkStatusManager.NetworkStatusListener() {
                // Shared listener that is registered in onCreate and removed in onDestroy. It
                // reacts only to a lost connection, and only changes the flow while a pairing is
                // in the linking state.
                @Override
                public void onNetworkStatusChanged(boolean connected, int type) {
                    // Loading is hidden on any disconnect, because a pending applet install or key
                    // creation cannot finish without the network.
                    if(!connected) {
                        hideLoading();
                        if (processState == STATUS_TYPE_LINKING) {
                            // 碰车中断网直接显示失败
                            showState(DKF_APPLET_STATUS_TYPE_FAIL);
                            CCCCarKeyHelper.clearSession();
                            // Connectivity is read again here rather than trusting the callback
                            // flag, so a drop that has already recovered by now shows the failure
                            // screen but no retry dialog.
                            if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                                // A passive add only gets a toast and stays on the failure screen,
                                // because that flow has no retry dialog of its own.
                                if (isFromPassive()){
                                    ToastUtils.show(com.meizu.mznfcpay.R.string.ccc_add_network_lost);
                                    return;
                                }
                                if (!isReady()) {
                                    return;
                                }
                                // The dialog cannot be cancelled, so the user must choose. Confirm
                                // restarts pairing through startPairing, which checks applet
                                // activation again. Cancel clears the session on the executor and
                                // closes the page.
                                DialogUtils.showConfirmDialog(
                                        CCCActiveAddActivity.this, null,
                                        getString(com.meizu.mznfcpay.R.string.empty_state_load_failed),
                                        getString(com.meizu.mznfcpay.R.string.default_card_retry),
                                        new DialogUtils.ConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                startPairing();
                                            }
                                        },
                                        getString(com.meizu.mznfcpay.R.string.car_key_dialog_cancel),
                                        new DialogUtils.CancelListener() {
                                            @Override
                                            public void onCancel() {
                                                ExecutorHolder.getExecutor().execute(CCCCarKeyHelper::clearSession);
                                                finish();
                                            }
                                        }
                                ).setCancelable(false);
                            }
                        }
                    }
                }
            };

    // ========== 常量定义 ==========
    private static final int STATUS_TYPE_PREPARE = 1;          // 准备阶段
    private static final int STATUS_TYPE_LINK_START = 2;       // 开始碰车
    private static final int STATUS_TYPE_LINKING = 3;          // 碰车中
    /**
     * Drawn by showErrorState as the keep-close hint with the linked animation, but it stores
     * STATUS_TYPE_LINKING in processState. STATUS_TYPE_WAIT is therefore never a value of
     * processState itself.
     */
    private static final int STATUS_TYPE_WAIT = 4;
    private static final int STATUS_TYPE_LINK_SUCCESS = 5;     // 碰车成功
    private static final int STATUS_TYPE_LINK_TIMEOUT = 6;     // 碰车超时
    /**
     * Failure code shared by three screens: showErrorState stores this value for timeout and
     * unknown too. Later checks of processState therefore see this value after any of them.
     */
    private static final int DKF_APPLET_STATUS_TYPE_FAIL = 7; // 碰车失败
    /**
     * Drawn exactly like a failure; only the mock state sequence and showErrorState's shared
     * branch use it.
     */
    private static final int STATUS_TYPE_UNKNOWN = 9;
    private static final int STATUS_TYPE_COMPLETE = 10;        // 完成状态
    /**
     * Reached only from onPairingError when the source is the passive add page; the failure screen
     * is used for the same error from other sources.
     */
    private static final int STATUS_TYPE_WRONG_PASSWORD     = 11;
    /**
     * Extra key written by newIntent and read by handleIntent; its value is parsed by
     * CardKeyIntentFactory into pairingInfo.
     */
    private static final String EXTRA_PAIRING_URL = "EXTRA_PAIRING_URL";
    // ========== 生命周期和工具类 ==========

    /**
     * 构建启动本页面的Intent
     */
    public static Intent newIntent(Context context, String pairingUrl, String from) {
        // The "from" extra becomes sourcePage in handleIntent, which the code compares against
        // "CCCPassiveAddActivity", "OemApp", "page_add_card_list" and "page_home" to pick entry
        // and exit paths.
        Intent intent = new Intent(context, CCCActiveAddActivity.class);
        intent.putExtra(EXTRA_PAIRING_URL, pairingUrl);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    public String getPageName() {
        return "CCCActiveAddActivity";
    }


    /**
     * 初始化所有View
     */
    private void initViews() {
        // Must run after setContentView and after handleIntent, because the banner choice below
        // reads pairingInfo through isSupportedBrand.
        bannerView = findViewById(R.id.banner_view);
        statusIcon = findViewById(R.id.status_icon);
        keyDisplayView = findViewById(R.id.finish_display);
        linkStatusView = findViewById(R.id.link_status_view);
        titleText = findViewById(R.id.title_text);
        hintText = findViewById(R.id.hint_text);
        agreeCheckBox = findViewById(R.id.check_box);
        bottomButtonBar = findViewById(R.id.btn_pair);
        List<Drawable> mBannerDrawables = new ArrayList<>();
        // A UWB-brand vehicle gets only the UWB banner. Every other case, including a missing
        // pairingInfo, gets two pages: UWB then NFC.
        if (isSupportedBrand()) {
            mBannerDrawables.add(ContextCompat.getDrawable(this, com.meizu.mznfcpay.R.mipmap.ccc_add_banner_uwb));
        } else {
            mBannerDrawables.add(ContextCompat.getDrawable(this, com.meizu.mznfcpay.R.mipmap.ccc_add_banner_uwb));
            mBannerDrawables.add(ContextCompat.getDrawable(this, com.meizu.mznfcpay.R.mipmap.ccc_add_banner_nfc));
        }
        bannerView.setBannerData(mBannerDrawables);

        // The checkbox is the only thing that enables the start button on the preparation page;
        // see onAgreeChanged.
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeChanged(buttonView, isChecked));
        // Called last so the button's enabled state is taken from the checkbox as it stands after
        // the views are bound.
        initBottomBar();
    }





    /**
     * 判断是否来自OEM应用
     */
    private boolean isOemApp() {
        // sourcePage is filled from the "from" extra in handleIntent, so this is false until an
        // intent has been handled.
        return "OemApp".equals(sourcePage);
    }

    /**
     * 配对超时：未达到重试次数时自动重试，否则显示超时
     */
    private void onPairingTimeout() {
        // tryTimes is raised by doPairing only for non-UWB brands. From a reset of 0, the first
        // attempt makes it 1 and a timeout retries, making it 2. The next timeout then shows the
        // timeout screen. From a reset of 3 the attempt makes it 4 and the first timeout goes
        // straight to the timeout screen.
        if (tryTimes < 2) {
            log.Logger2.debug("CCCActiveAddActivity","Auto retry... timeout pay trigger");
            startPairing();
        } else {
            log.Logger2.debug("CCCActiveAddActivity","Timeout, FlymePay timer trigger");
            showState(STATUS_TYPE_LINK_TIMEOUT);
        }
    }



    /**
     * 重置操作类型
     */
    public final void resetOpType() {
        // Choosing 3 makes hasTriedTooMany true before the first attempt. doPairing then starts
        // session type 0 and shows the placed-phone screen, and onPairingTimeout never
        // auto-retries. Choosing 0 allows the two-step attempt sequence with auto-retry.
        if (DebugFlags.DBG_CCC_ADD_NFC) {
            log.Logger2.verbose("CCCActiveAddActivity", "resetOpType: DBG_CCC_ADD_NFC");
            tryTimes = 3;
            return;
        }

        // The debug flag, a passive source, a device without UWB, a vehicle without UWB and brand
        // 99 (logged as LOTUS) all use the single-attempt mode.
        if (isFromPassive()) {
            log.Logger2.verbose("CCCActiveAddActivity", "resetOpType: fromPassive");
            tryTimes = 3;
            return;
        }

        if (!com.meizu.mznfcpay.common.AppConfig.isUwbSupported()) {
            log.Logger2.verbose("CCCActiveAddActivity", "resetOpType: current device not support UWB");
            tryTimes = 3;
            return;
        }

        // 车辆不支持UWB
        if (!pairingInfo.isUwbSupported()) {
            log.Logger2.verbose("CCCActiveAddActivity", "resetOpType: current vehicle not support UWB");
            tryTimes = 3;
            return;
        }

        if (pairingInfo != null && pairingInfo.getBrandId() == 99) {
            log.Logger2.verbose("CCCActiveAddActivity", "resetOpType: LOTUS");
            tryTimes = 3;
            return;
        }

        // Logged before the reset, so the line shows the count left over from the previous run.
        log.Logger2.verbose("CCCActiveAddActivity", "resetOpType: mTryTimes= " + tryTimes);

        // Only reached when device and vehicle both support UWB and none of the single-attempt
        // cases applied.
        tryTimes = 0;
    }

    /**
     * 隐藏所有UI控件
     */
    public final void hideAllViews() {
        // INVISIBLE rather than GONE keeps each view's layout space, so constraint positions do
        // not shift between screens. Every branch of applyState calls this first, and each show
        // method then turns on only its own views.
        agreeCheckBox.setVisibility(View.INVISIBLE);
        bottomButtonBar.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.INVISIBLE);
        bannerView.setVisibility(View.INVISIBLE);
        linkStatusView.setVisibility(View.INVISIBLE);
        statusIcon.setVisibility(View.INVISIBLE);
        keyDisplayView.setVisibility(View.INVISIBLE);
        hintText.setGravity(Gravity.START);
        // 准备阶段会禁用底部按钮，这里复原
        bottomButtonBar.setEnabled(true);
    }

    public final void showState(int type) {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so receivers, executors
        // and job callbacks can all call this. The state is applied later when called from a
        // background thread.
        runOnUiThread(() -> applyState(type));
    }

    /**
     * 检查Flyme登录状态
     * @return true-已登录
     */
    public final boolean checkFlymeLogin() {
        // When logged out, this starts login with a 30000 ms limit and returns false right away.
        // The callback only logs whether loginResult equals "0000", so the user must press the
        // button again after logging in.
        if (!com.meizu.mznfcpay.account.AccountUtils.isLoggedIn()) {
            log.Logger2.debug("CCCActiveAddActivity","FlymeAccount unLogined!");
            GoToLoginActivity.startLogin(
                    CCCActiveAddActivity.this,
                    new IpcCallback.Stub() {
                        @Override
                        public void onCallback(Bundle bundle) {
                            boolean isSuccess = Objects.equals(bundle.getString("loginResult"), "0000");
                            log.Logger2.debug("CCCActiveAddActivity","FlymeAccount loginResult = " + isSuccess);
                        }
                    },
                    30000L
            );
            return false;
        }
        return true;
    }







    /**
     * 按固定间隔调度状态切换
     */
    public final void scheduleStateSequence() {
        // Debug-only walk through every screen at 2-second steps. Link start shows at 0 ms,
        // linking at 2000, wait at 4000, failure at 6000, unknown at 8000, link success at 10000
        // and complete at 12000. These posts are separate from timeoutRunnable, so removing the
        // timeout does not cancel them.
        postDelayed(this::showStateLinkStart, 0L);
        postDelayed(this::showStatePlacedLater, 2000L);
        postDelayed(this::showStateWait, 4000L);
        postDelayed(this::showStateError, 6000L);
        postDelayed(this::showStateNine, 8000L);

        postDelayed(this::showStateFive, 10000L);
        postDelayed(this::showStateTen, 12000L);
    }

    public final void startPairing() {
        // A finishing or destroyed activity starts nothing; doPairing repeats this check because
        // it is also reached from job callbacks.
        if (!ActivityUtil.isActivityValid(this)) {
            return;
        }

        // Without an activated key manager, the chain is applet install, then
        // onInstallAppletResult, then DKCreateCAJob, then onCreateCarKeyResult, which finally
        // calls doPairing. The loading shown here is hidden on success or in handleCreateFailure.
        if (!DigitalKeyManager.isActivated()) {
            showLoading();
            SeJobManager.getInstance().addJob(
                    new DKAppletInstallJob(this::onInstallAppletResult)
            );
            return;
        }

        doPairing();
    }

    public final void showFinish() {
        log.Logger2.info("CCCActiveAddActivity","showFinish");

        keyDisplayView.setVisibility(View.VISIBLE);
        bottomButtonBar.setVisibility(View.VISIBLE);

        bottomButtonBar.setText(getString(com.meizu.mznfcpay.R.string.ccc_add_done));
        keyDisplayView.setTitle(com.meizu.mznfcpay.R.string.ccc_add_done_title);
        // The extra tip is separated by two line breaks. Examples: a UWB phone with a UWB brand
        // shows the UWB text and drops the tip. A UWB phone with another brand shows the phone-UWB
        // text plus the tip. A phone without UWB shows the NFC text plus the tip.
        String hint = CarKeyUtils.shouldShowExtraTip() ? "\n\n" + getString(com.meizu.mznfcpay.R.string.ccc_add_done_extra_tip) : "";

        String content;
        if (com.meizu.mznfcpay.common.AppConfig.isUwbSupported()) {
            if (isSupportedBrand()) {
                content = getString(com.meizu.mznfcpay.R.string.ccc_add_done_uwb);
                hint = "";
            } else {
                content = getString(com.meizu.mznfcpay.R.string.ccc_add_done_uwb_phone);
            }
        } else {
            content = getString(com.meizu.mznfcpay.R.string.ccc_add_done_nfc);
        }
        keyDisplayView.setContent(content + hint);
        keyDisplayView.alignContentStart();

        int brandId;
        String carColor;
        // Without pairingInfo, brand 1 and an empty colour are used as fallbacks for the card
        // picture.
        if (pairingInfo != null) {
            brandId = pairingInfo.getBrandId();
            carColor = pairingInfo.getVehicleColor();
            String vehicleKey = pairingInfo.getVehicleKey();
            //车钥匙属于UWB品牌且车辆编号不为空时，上传车型
            if (carKeyItem != null && CarKeyUtils.isUwbBrand(carKeyItem.getBrandId())
                    && !TextUtils.isEmpty(carKeyItem.getCn())) {
                // The model upload is a server call, so it runs on the executor. The pairing
                // link's vehicle key is sent as the model for the key's cn.
                ExecutorHolder.getExecutor().execute(()-> uploadCarModel(vehicleKey));
            }
        } else {
            carColor = "";
            brandId = 1;
        }
        // With no saved key the card is drawn from brand and colour with the "404" id. Otherwise
        // the key's own brand replaces the link's brand, so the content check below follows the
        // saved key.
        if (carKeyItem == null) {
            keyDisplayView.bindCard(brandId, "404", carColor);
        } else {
            log.Logger2.debug("CCCActiveAddActivity","showFinish: CarModel=" + carKeyItem.getCarModel()
                            + ", CarColor=" + carKeyItem.getVehicleColor());
            keyDisplayView.bindCarKey(carKeyItem);
            brandId = carKeyItem.getBrandId();
        }
        // 部分品牌不展示说明文字
        if(!CarKeyUtils.shouldShowContent(brandId)){
            keyDisplayView.setContent("");
        }
        // From here both the back handler and the bottom button route to finishWhenSuccess.
        processState = STATUS_TYPE_COMPLETE;

        log.Logger2.info("CCCActiveAddActivity",
                "showFinish = mFinishDisplay visible"
                        + (keyDisplayView.getVisibility() == View.VISIBLE));
        // 清除屏幕常亮设置
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final void doPairing() {
        if (!ActivityUtil.isActivityValid(this)) {
            return;
        }

        // Keep screen awake and reset pairing state
        runOnUiThread(this::keepScreenOn);
        // Only non-UWB brands count attempts. Example: after a reset to 0 the first call makes
        // tryTimes 1, so session type 1 is used and the linking screen shows. After a reset to 3
        // it becomes 4, so session type 0 is used and the placed-phone screen shows.
        if(!isSupportedBrand()){
            tryTimes++;
        }
        errorCode = "";

        // Start session based on retry count
        int sessionType = !hasTriedTooMany() ? 1 : 0;
        CCCCarKeyHelper.startSession(sessionType);

        // Read after the session starts but from the same counter, so it always agrees with the
        // session type chosen above.
        boolean isRetry = hasTriedTooMany();

        if (!isRetry) {
            // 检查设备兼容性
            if (!CarKeyUtils.isSupported()) {
                // On an unsupported device the current screen is redrawn and onRetryFailed shows
                // the message and steps the counter back.
                showState(processState);
                runOnUiThread(this::onRetryFailed);
                return;
            }
            // 显示连接中状态
            showState(STATUS_TYPE_LINKING);
        } else {
            showState(STATUS_TYPE_LINK_START);
        }

        // Reset timeout with 90 seconds duration
        removeCallbacks(timeoutRunnable);
        postDelayed(timeoutRunnable, 90000L);

        // Execute pairing operation
        String url = pairingInfo != null ? pairingInfo.pairingUrl : "";
        String name = pairingInfo != null && !TextUtils.isEmpty(pairingInfo.carName)
                ? pairingInfo.carName
                : "车钥匙";

        // Built once and reused across retries, so the same instance can be unregistered in
        // onDestroy. Both methods check for DESTROYED and only unregister in that case, so a late
        // result never touches released views.
        if (pairingCallback == null) {
            pairingCallback = new ResultCallback() {
                @Override
                public void onError(String errMsg) {
                    if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        log.Logger2.info("CCCActiveAddActivity","onPairingError: Activity is destroyed");
                        CCCCarKeyHelper.unregisterCallback(pairingCallback);
                    } else {
                        onPairingError(errMsg);
                    }
                }

                @Override
                public void onSuccess(Object response) {
                    if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        log.Logger2.info("CCCActiveAddActivity","onPairingSuccess: Activity is destroyed");
                        CCCCarKeyHelper.unregisterCallback(pairingCallback);
                    } else {
                        onPairingSuccess(response);
                    }
                }
            };
        }


        // An empty url only shows a toast. The timeout posted above still fires and follows the
        // usual retry or timeout path.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(getString(com.meizu.mznfcpay.R.string.car_key_pairing_url_invalid));
        } else {
            String finalUrl = url;
            String finalName = name;
            // The CRS job started with true comes before pairing; it is closed again with false on
            // success, failure, quit and destroy. The Boolean passed to onResponse is not read, so
            // pair is called whenever the job responds.
            SeJobManager.getInstance().addJob(new DkPairingCrsJob(
                    true, new JobCallback<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    CCCCarKeyHelper.pair(
                            finalUrl,
                            finalName,
                            pairingCallback);
                }
            }));
        }
    }

    public final void showLinkSuccess() {
        // Link success is drawn after applyState has cleared the screen. It also schedules the
        // move to the completion screen.
        log.Logger2.info("CCCActiveAddActivity","showLinkSuccess");

        // 关闭CRS session
        SeJobManager.getInstance().addJob(new DkPairingCrsJob(false, null));

        // 显示成功标题
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(com.meizu.mznfcpay.R.string.ccc_add_linked);

        // 显示成功图标
        statusIcon.setVisibility(View.VISIBLE);
        // With the status bar disabled, the immersive icon is used without a tint. Otherwise the
        // normal icon is tinted with the theme accent colour via SRC_ATOP.
        statusIcon.setImageResource(!isStatusBarEnabled() ? com.meizu.mznfcpay.R.mipmap.ccc_add_linked_immersive : com.meizu.mznfcpay.R.mipmap.ccc_add_linked);
        PorterDuffColorFilter bgFilter = new PorterDuffColorFilter(ThemeUtils.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        statusIcon.setColorFilter(!isStatusBarEnabled() ? null : bgFilter);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusIcon.getLayoutParams();
        // A bias of 1.0 pins the icon to the bottom of its constraint range; showPlacedPhone puts
        // it back to the 0.5 centre.
        layoutParams.verticalBias = 1.0F;
        statusIcon.setLayoutParams(layoutParams);
        processState = STATUS_TYPE_LINK_SUCCESS;

        // 成功后2秒进入完成状态
        postDelayed(this::showStatePlacedLaterDelayed, 2000L);
        // 3秒后检查UI状态，完成页未显示时重新显示
        postDelayed(this::checkLinkSuccess, 3000L);

        // 调试模式下构造一个车钥匙
        if (DebugFlags.DBG_CCC_MOCK_PAIRING) {
            // Debug-only fake key: brand 98 is used when there is no pairingInfo. It is saved on
            // the executor because saveCarKey writes to storage.
            int bId = pairingInfo != null ? pairingInfo.getBrandId() : 98;
            String carColor = pairingInfo != null ? pairingInfo.getVehicleColor() : "";
            carKeyItem = CCCCarKeyHelper.buildCarKeyItem("LYCO", bId, "领克08", 1,
                    false, false, "" + bId, 3, false);
            carKeyItem.setVehicleColor(carColor);

            ExecutorHolder.getExecutor().execute(this::persistCarKey);
        }

        log.Logger2.info("CCCActiveAddActivity","showLinkSuccess: " + (titleText.getVisibility() == View.VISIBLE) + titleText.getText());
    }


    public final void finishWhenSuccess() {
        // OEM callers get RESULT_OK with the key's virtual card ref id as "dkId", or a null intent
        // when no key exists. The page then closes without opening any other screen.
        log.Logger2.info("CCCActiveAddActivity","finishWhenSuccess: ");
        if (isOemApp()) {
            setResult(RESULT_OK, carKeyItem != null ? new Intent().putExtra("dkId", carKeyItem.getVirtualCardRefId()) : null);
            finish(); // OEM 应用直接关闭当前 Activity
            return;
        }
        if (carKeyItem != null) {
            // Token auth takes precedence over external auth. Both receive the application
            // instance, not this activity, which finishes a few lines below. External auth marks
            // the key ready on success, cancel or start alike.
            if (carKeyItem.needAuthOemToken()) {
                CarKeyUiManager.getInstance().showOemTokenAuth(
                        MeizuPayApp.getInstance(), carKeyItem, new ResultCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onResult(Result result) {
                            }
                        }
                );
            } else if (carKeyItem.supportsExternalAuth()) {
                CarKeyUiManager.getInstance().showExternalAuth(
                        MeizuPayApp.getInstance(), carKeyItem, new ResultCallback() {
                            @Override
                            public void onSuccess() {
                                CarKeyActionHelper.notifyCarKeyReady(MeizuPayApp.getInstance(), carKeyItem);
                            }

                            @Override
                            public void onCancel() {
                                CarKeyActionHelper.notifyCarKeyReady(MeizuPayApp.getInstance(), carKeyItem);
                            }

                            @Override
                            public void onStarted() {
                                CarKeyActionHelper.notifyCarKeyReady(MeizuPayApp.getInstance(), carKeyItem);
                            }
                        }
                );
            }
        }

        // The next page is started before finishing. RESULT_CANCELED replaces the RESULT_OK that
        // onPairingSuccess set, so every non-OEM caller sees cancelled.
        Intent intent = buildFinishIntent();
        ActivityUtil.startActivity(this, intent);

        setResult(RESULT_CANCELED);
        // A passive add closes every activity below it in the task that shares its affinity,
        // instead of just this page.
        if (isFromPassive()) {
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Shared views for linking, waiting, failure and wrong-password screens. Any other type only
     * gets the centred hint and link status view with zero top margin.
     */
    public final void showErrorState(int type) {
        hintText.setVisibility(View.VISIBLE);
        linkStatusView.setVisibility(View.VISIBLE);
        hintText.setGravity(Gravity.CENTER);
        ViewUtils.setTopMargin(hintText, DensityUtils.dp2px(0.0F));

        switch (type) {
            // Entered from doPairing on the first attempts and from network or mock sequences.
            case STATUS_TYPE_LINKING:
                // 碰车中
                titleText.setVisibility(View.VISIBLE);
                hintText.setText("");
                linkStatusView.showLinkingAnim();
                titleText.setText(com.meizu.mznfcpay.R.string.ccc_add_linking);
                ViewUtils.setTopMargin(titleText, DensityUtils.dp2px(27.0F));
                processState = STATUS_TYPE_LINKING;
                break;
            // The wait screen keeps processState at LINKING, so a network loss still counts as
            // mid-link and applyState still skips a later placed-phone request.
            case STATUS_TYPE_WAIT:
                linkStatusView.showLinkedAnim();
                hintText.setText(com.meizu.mznfcpay.R.string.ccc_add_keep_close);
                processState = STATUS_TYPE_LINKING;
                break;
            // All three failure types store the same failure state. The bottom button stays hidden
            // for a passive add, whose retry comes from elsewhere.
            case DKF_APPLET_STATUS_TYPE_FAIL:
            case STATUS_TYPE_LINK_TIMEOUT:
            case STATUS_TYPE_UNKNOWN:
                // 碰车失败
                if (!isFromPassive()) {
                    bottomButtonBar.setVisibility(View.VISIBLE);
                }
                titleText.setVisibility(View.VISIBLE);
                // isChangeType is true only when tryTimes is exactly 2. Example: a non-UWB brand
                // reset to 0 fails once (tryTimes 1), auto-retries and fails again (tryTimes 2).
                // This screen then offers the change-type button with a centred hint.
                bottomButtonBar.setText(isChangeType() ? com.meizu.mznfcpay.R.string.ccc_add_change_type : com.meizu.mznfcpay.R.string.default_card_retry);
                titleText.setText(com.meizu.mznfcpay.R.string.ccc_add_fail_title);
                linkStatusView.showErrorAnim();
                boolean isUwb = isSupportedBrand();
                int textStringRes = isUwb ? com.meizu.mznfcpay.R.string.ccc_add_fail_hint_uwb : com.meizu.mznfcpay.R.string.ccc_add_fail_hint;
                hintText.setText(isChangeType() ? com.meizu.mznfcpay.R.string.ccc_add_change_type_hint : textStringRes);
                hintText.setGravity(isChangeType() ? Gravity.CENTER : Gravity.LEFT);
                // Padding is set in dp via DensityUtils2 so the left-aligned failure hint is inset
                // 32 dp on both sides and 8 dp from the top.
                ViewUtils.setPadding(hintText, DensityUtils2.dp2px(32.0F), DensityUtils2.dp2px(8.0F), DensityUtils2.dp2px(32.0F), 0);
                processState = DKF_APPLET_STATUS_TYPE_FAIL;
                break;
            // Only passive adds land here; the button finishes the page as cancelled, see
            // initBottomBar.
            case STATUS_TYPE_WRONG_PASSWORD:
                bottomButtonBar.setVisibility(View.VISIBLE);
                bottomButtonBar.setText(com.meizu.mznfcpay.R.string.ccc_add_wrong_code_back);
                linkStatusView.setStatusText(MeizuPayApp.getStringById(com.meizu.mznfcpay.R.string.ccc_add_wrong_code));
                hintText.setText(com.meizu.mznfcpay.R.string.ccc_add_wrong_code_hint);
                hintText.setGravity(Gravity.CENTER);
                processState = STATUS_TYPE_WRONG_PASSWORD;
                break;
            default:
                break;
        }
    }

    /**
     * 构建完成后退出Intent
     *
     * @return Intent
     */
    public final Intent buildFinishIntent() {
        // A missing key falls back to the card management page with 53. The key can be missing if
        // onPairingSuccess got null or a refresh returned null.
        CarKeyItem cardItem = carKeyItem;
        if (cardItem == null) {
            log.Logger2.error("In finish Ui but cardItem == null");
            return ManageCardsActivity.createIntent(this, 53);
        }

        // Payment sources open the swipe page preselecting the new key by its virtual card ref id.
        // All other sources open the card detail page, tagged with this page as "from".
        if (isFromPayment()) {
            return SwipeCardActivity.createIntent(this,
                    CardListInitParams.create()
                            .setCardRefId(cardItem.getVirtualCardRefId()));
        }

        return BaseCardDetailActivity.createIntent(this, cardItem).putExtra("from", "CCCActiveAddActivity");
    }

    public final void showPlacedPhone() {
        // Shows the brand name and icon taken from the pairing link, with brand 1 when there is
        // none. It sets processState to LINK_START, which onStop treats as in progress.
        log.Logger2.info("CCCActiveAddActivity","showPlacedPhone");

        // 设置标题为车辆品牌名
        titleText.setVisibility(View.VISIBLE);
        int brandId = pairingInfo != null ? pairingInfo.getBrandId() : 1;
        titleText.setText(CarKeyBrandChecker.getBrandName(brandId));
        hintText.setGravity(Gravity.CENTER);
        titleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        // 显示车辆图标
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(CarKeyBrandChecker.getBrandIcon(brandId));
        ConstraintLayout.LayoutParams layoutParams = ((ConstraintLayout.LayoutParams) statusIcon.getLayoutParams());
        layoutParams.verticalBias = 0.5F;
        statusIcon.setLayoutParams(layoutParams);
        processState = STATUS_TYPE_LINK_START;
    }

    public final void initBackHandler() {
        // Registered with this activity as owner, so the callback is removed with the lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Already in success state: go back to previous screen
                if (processState == STATUS_TYPE_COMPLETE) {
                    finishWhenSuccess();
                    return;
                }
                //否则，弹窗确认，是否终止配对
                DialogUtils.showConfirmDialog(CCCActiveAddActivity.this, null,
                        getString(com.meizu.mznfcpay.R.string.ccc_add_quit_confirm), getString(android.R.string.ok),
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Confirming quit clears the helper session on the executor and
                                // closes CRS before choosing an exit by source. OEM just finishes.
                                // A normal add finishes and opens card management with 53. A
                                // passive add finishes the affinity.
                                ExecutorHolder.getExecutor().execute(CCCCarKeyHelper::clearSession);
                                //关闭CRS session
                                SeJobManager.getInstance().addJob(new DkPairingCrsJob(false, null));
                                if (isOemApp()) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                } else {
                                    if (!isFromPassive()) {
                                        setResult(RESULT_CANCELED);
                                        finish();

                                        // 跳转到卡片管理页
                                        Intent intent = ManageCardsActivity.createIntent(
                                                CCCActiveAddActivity.this, 53);
                                        ActivityUtil.startActivity(CCCActiveAddActivity.this, intent);
                                    } else {
                                        setResult(RESULT_CANCELED);
                                        finishAffinity();
                                    }
                                }
                            }
                        },
                        getString(android.R.string.cancel), new DialogUtils.CancelListener() {}
                );
            }
        });
    }

    public final void showPrepare() {
        // Brand 99 skips the preparation page. It resets the counter, drops any pending timeout
        // and starts pairing, or runs a two-step mock when the debug flag is on.
        log.Logger2.info("CCCActiveAddActivity","showPrepare");

        if (isLotus()) {
            // 直接开始碰车
            resetOpType();
            removeCallbacks(timeoutRunnable);
            if (DebugFlags.DBG_CCC_MOCK_PAIRING) {
                postDelayed(this::showStatePlaced, 0L);
                postDelayed(this::showStateFiveDelayed, 2000L);
                return;
            }
            startPairing();
            return;
        }

        agreeCheckBox.setVisibility(View.VISIBLE);
        bottomButtonBar.setVisibility(View.VISIBLE);
        bottomButtonBar.setText(getString(com.meizu.mznfcpay.R.string.ccc_add_start_pairing));
        // The start button stays disabled and the checkbox unchecked until the user agrees;
        // hideAllViews re-enables the button for every other screen.
        bottomButtonBar.setEnabled(false);
        agreeCheckBox.setChecked(false);
        linkStatusView.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setGravity(Gravity.START);

        String title = getString(com.meizu.mznfcpay.R.string.ccc_add_prepare_title);
        String desc;

        // A BLE brand takes the BLE description first. Only the UWB branch also swaps in the UWB
        // title and centres the hint.
        if (CarKeyUtils.isBleBrand(pairingInfo.getBrandId())) {
            desc = getString(com.meizu.mznfcpay.R.string.ccc_add_prepare_desc_ble);
        } else if (isSupportedBrand()) {
            hintText.setGravity(Gravity.CENTER);
            title = getString(com.meizu.mznfcpay.R.string.ccc_add_prepare_title_uwb);
            desc = getString(com.meizu.mznfcpay.R.string.ccc_add_prepare_desc_uwb);
        } else {
            desc = getString(com.meizu.mznfcpay.R.string.ccc_add_prepare_desc);
        }
        if (isSupportedBrand()) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
            // A -34 dp top margin is applied for every UWB brand, even when the BLE text was
            // chosen above.
            lp.setMargins(0, DensityUtils2.dp2px(-34.0F), 0, 0);
            titleText.setLayoutParams(lp);
        }
        titleText.setText(title);
        hintText.setText(desc);
        bannerView.setVisibility(View.VISIBLE);
        removeCallbacks(timeoutRunnable);

        // Update process state
        processState = STATUS_TYPE_PREPARE;
        resetOpType();
    }

    public final void initBottomBar() {
        // The initial enabled state follows the checkbox; onAgreeChanged keeps it in sync later.
        bottomButtonBar.setEnabled(agreeCheckBox.isChecked());
        bottomButtonBar.setListener(new BottomButtonBar.BottomButtonListener() {
            @Override
            public void onButtonClick() {
                // 检查Flyme登录状态
                if (!checkFlymeLogin()) {
                    log.Logger2.debug("CCCActiveAddActivity","flyme not login");
                    return;
                }
                switch (processState) {
                    case STATUS_TYPE_PREPARE:
                        if (DebugFlags.DBG_CCC_MOCK_PAIRING) {
                            scheduleStateSequence();
                        } else {
                            startPairing();
                        }
                        break;

                    // On failure, the OEM plain-NFC case returns 100. A wrong pairing code returns
                    // 4004 with "brand_id" when not in change-type mode. Change-type and passive
                    // modes retry in place; everything else goes back to the preparation page.
                    case STATUS_TYPE_LINK_TIMEOUT:
                    case DKF_APPLET_STATUS_TYPE_FAIL:
                        if (isOemApp() && !isChangeType() && !isSupportedBrand()) {
                            setResult(100);
                            finish();
                            break;
                        }
                        if ("OWNER_PAIRING_WRONG_PASSWORD".equals(errorCode) && !isChangeType()) {
                            log.Logger2.debug("CCCActiveAddActivity","handleBottomBarClick: 配对码错误");
                            Intent resultIntent = new Intent();
                            if (pairingInfo != null) {
                                resultIntent.putExtra("brand_id", pairingInfo.getBrandId());
                            }
                            setResult(4004, resultIntent);
                            finish();
                            break;
                        }
                        // Retrying from change-type mode moves tryTimes from 2 to 3 in doPairing.
                        // hasTriedTooMany then picks session type 0 and the placed-phone screen.
                        if (isChangeType()) {
                            startPairing();
                        } else if (isFromPassive()) {
                            startPairing();
                        } else {
                            // Going back to preparation also runs resetOpType through showPrepare,
                            // so the next start is counted as a first attempt again.
                            showState(STATUS_TYPE_PREPARE);
                        }
                        break;
                    case STATUS_TYPE_COMPLETE:
                        // 完成
                        finishWhenSuccess();
                        break;
                    // Leaves the wrong-code screen as cancelled; a passive add closes the whole
                    // affinity.
                    case STATUS_TYPE_WRONG_PASSWORD:
                        setResult(RESULT_CANCELED);
                        if (isFromPassive()) {
                            finishAffinity();
                        } else {
                            finish();
                        }
                        break;
                }
            }
        });
    }

    // 处理Intent
    public final boolean handleIntent(Intent intent) {
        // 检查重复调用
        if (System.currentTimeMillis() - lastIntentTime < 200L) {
            // Two calls within 200 ms are treated as one. Returning false also stops onNewIntent
            // from restarting the flow.
            log.Logger2.debug("CCCActiveAddActivity","to fast invoke handleIntent, skip");
            return false;
        }
        lastIntentTime = System.currentTimeMillis();

        if (intent != null) {
            // 解析配对信息
            String pairingUrl = intent.getStringExtra(EXTRA_PAIRING_URL);

            // An invalid link still replaces pairingInfo and the flow continues after the toast;
            // later pairing sees its url.
            pairingInfo = new CardKeyIntentFactory(pairingUrl);

            if (!pairingInfo.isValid()) {
                ToastUtils.show(getString(com.meizu.mznfcpay.R.string.car_key_pairing_url_invalid));
            }

            // 解析来源参数
            if (TextUtils.isEmpty(sourcePage)) {
                sourcePage = intent.getStringExtra("from");
            }

            log.Logger2.debug("CCCActiveAddActivity","Start add from " + sourcePage + ", mBrandId = " + pairingInfo.brandId);

            initActionBar();
        }

        return true;
    }

    /**
     * 检查并处理会话过期错误 (-1000008)
     *
     * 会话过期时显示对话框提示用户，用户确认后以结果码 100 退出
     *
     * @param result 服务端返回的结果
     * @return true - 处理了会话过期错误，调用方需要 return；false - 不是会话过期错误，继续处理
     */
    public final boolean handleSessionExpired(SnbResultModel result) {
        if (result != null && result.getResultCode() == -1000008) {
            // Loading is hidden before the dialog. The dialog has no cancel button, so the only
            // way out is the confirm action.
            hideLoading();
            DialogUtils.showConfirmDialog(
                    this, null,
                    getString(com.meizu.mznfcpay.R.string.ccc_add_session_expired),
                    getString(android.R.string.ok),
                    new DialogUtils.ConfirmListener(true) {
                        @Override
                        public void onConfirm() {
                            setResult(100);
                            finish();
                        }
                    }, null, null
            );
            return true;
        }
        return false;
    }

    /**
     * 设置 ActionBar 图标
     */
    public void initActionBar() {
        // The up icon depends on the source and the theme. A passive add uses its own icon, an
        // immersive page uses the immersive icon, and otherwise a dark or light icon is matched to
        // the theme.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isFromPassive()) {
                actionBar.setHomeAsUpIndicator(com.meizu.mznfcpay.R.mipmap.ccc_passive_back);
            } else {
                if (!isStatusBarEnabled()) {
                    actionBar.setHomeAsUpIndicator(com.meizu.mznfcpay.R.drawable.ccc_add_back_immersive);
                } else {
                    actionBar.setHomeAsUpIndicator(isLightTheme() ?
                            R.drawable.mz_titlebar_ic_back_dark :
                            R.drawable.mz_titlebar_ic_back_light);
                }
            }
        }
    }

    /**
     * 启动流程
     */
    public final void startFlow() {
        // 重置到初始状态
        processState = STATUS_TYPE_PREPARE;
        // Run on create and again on every accepted new intent, so the state and counter always
        // start fresh.
        resetOpType();

        // Passive adds skip preparation and go straight to pairing or, in debug, the mock
        // sequence.
        if (isFromPassive()) {
            // 来自被动添加，直接开始配对
            if (DebugFlags.DBG_CCC_MOCK_PAIRING) {
                scheduleStateSequence();
            } else {
                startPairing();
            }
        } else if (isOemApp()) {
            if (DebugFlags.DBG_CCC_MOCK_PAIRING) {
                scheduleStateSequence();
                return;
            }
            // OEM callers go straight to pairing only for brands that CarKeyUtils marks for direct
            // pairing; other brands see preparation first.
            if (CarKeyUtils.needsDirectPairing(pairingInfo.getBrandId())) {
                // 碰车
                startPairing();
            } else {
                // 展示准备阶段UI
                showState(STATUS_TYPE_PREPARE);
            }
        } else {
            // 展示准备阶段UI
            showState(STATUS_TYPE_PREPARE);
        }
    }

    /**
     * 检查当前品牌是否为UWB品牌
     */
    public final boolean isSupportedBrand() {
        // False when no pairing link has been parsed, so callers fall back to the non-UWB text and
        // flow.
        return pairingInfo != null && CarKeyUtils.isUwbBrand(pairingInfo.getBrandId());
    }


    /**
     * 检查是否改变碰车类型
     */
    public final boolean isChangeType() {
        log.Logger2.debug("CCCActiveAddActivity","isChangeType try time = " + tryTimes
                + ", isFromPassive?" + isFromPassive());
        // Exact match on 2: a count of 3 or more, as after a change-type retry or a single-attempt
        // reset, is not change-type mode.
        return tryTimes == 2;
    }

    /**
     * 检查是否来自被动添加
     */
    public final boolean isFromPassive() {
        return Objects.equals(sourcePage, "CCCPassiveAddActivity");
    }

    /**
     * 检查是否来自支付流程
     */
    public final boolean isFromPayment() {
        log.Logger2.debug("CCCActiveAddActivity","isFromPayment mFromWhere = " + sourcePage);
        return "page_add_card_list".equals(sourcePage)
                || "page_home".equals(sourcePage);
    }

    /**
     * 检查是否尝试次数过多
     */
    public final boolean hasTriedTooMany() {
        log.Logger2.debug("CCCActiveAddActivity","try times = " + tryTimes
                + ", isFromPassive?" + isFromPassive());
        // True from 3 upwards. A reset to 3 makes this true before the first attempt, which
        // selects session type 0 and the wait screen on the op-started broadcast.
        return tryTimes > 2;
    }

    /**
     * 检查当前是否在碰车状态
     */
    public final boolean isInProgressState() {
        // Covers the preparation, placed-phone, link-success and completion states, not linking.
        // onStop therefore keeps the session alive while a link is running in the background.
        return processState == STATUS_TYPE_PREPARE
                || processState == STATUS_TYPE_LINK_START
                || processState == STATUS_TYPE_LINK_SUCCESS
                || processState == STATUS_TYPE_COMPLETE;
    }

    /**
     * 检查是否为凌宝
     */
    public final boolean isLotus() {
        return (pairingInfo.getBrandId() == 99);
    }

    /**
     * 检查当前是否在结束状态
     */
    public final boolean isEndState() {
        // Matches the failure states; showErrorState only ever stores the first of them.
        return processState == DKF_APPLET_STATUS_TYPE_FAIL
                || processState == STATUS_TYPE_LINK_TIMEOUT
                || processState == STATUS_TYPE_UNKNOWN;
    }

    /**
     * 创建车钥匙完成回调
     *
     * @param result 服务端返回结果
     */
    public final void onCreateCarKeyResult(SnbResultModel result) {
        log.Logger2.info("CCCActiveAddActivity","DKCreateCAJob resp: " + new Gson().toJson(result));

        // Failure or a null result goes to handleCreateFailure, which checks session expiry first.
        if (result == null || !result.isSuccess()) {
            handleCreateFailure(result);
            return;
        }

        // 创建成功
        hideLoading();

        // Calls doPairing directly, not startPairing, so the activation check is not repeated
        // after the key was just created.
        doPairing();
    }

    /**
     * 安装Applet完成回调
     *
     * @param result 服务端返回结果
     */
    public final void onInstallAppletResult(SnbResultModel result) {
        log.Logger2.info("CCCActiveAddActivity","DKAppletInstallJob resp: " + new Gson().toJson(result));

        // A failed install stops the chain before any key creation.
        if (result == null || !result.isSuccess()) {
            // Applet安装失败
            handleCreateFailure(result);
            return;
        }

        // 安装成功，创建车钥匙
        int addTypeId = pairingInfo != null ? pairingInfo.getBrandId() : -1;
        SeJobManager.getInstance().addJob(new DKCreateCAJob(
                mResult -> onCreateCarKeyResult(mResult), addTypeId)
        );
    }

    /**
     * 保持屏幕常亮
     */
    public final void keepScreenOn() {
        // Keeps the screen on for the whole pairing attempt; showFinish and onDestroy clear it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 设备不支持时的处理
     */
    public final void onRetryFailed() {
        // Takes back the attempt doPairing just counted. Example: tryTimes 2 becomes 1 and the
        // failure screen is shown. tryTimes 1 becomes 0 and only the message appears.
        DialogUtils.showMessage(this, getString(com.meizu.mznfcpay.R.string.ccc_add_device_unsupported));
        tryTimes--;
        if (!hasTriedTooMany() && tryTimes == 1) {
            showState(DKF_APPLET_STATUS_TYPE_FAIL);
        }
    }

    /**
     * 是否支持返回键
     *
     * @return true-支持返回键
     */
    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * checked改变回调
     *
     * @param checkBox 被点击的checkbox
     * @param isChecked checked状态
     */
    public final void onAgreeChanged(CompoundButton checkBox, boolean isChecked) {
        // Consent state alone enables the button; no other state is checked here.
        bottomButtonBar.setEnabled(isChecked);
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    /**
     * 显示取消配对对话框
     */
    public final void showCancelDialog() {
        // Shown after applet install or key creation fails. Retry goes back through startPairing
        // and the activation check; cancel exits with 100. The dialog cannot be cancelled, so one
        // of the two is required.
        DialogUtils.showConfirmDialog(
                CCCActiveAddActivity.this, null,
                getString(com.meizu.mznfcpay.R.string.ccc_add_failed),
                getString(com.meizu.mznfcpay.R.string.default_card_retry),
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startPairing();
                    }
                },
                getString(com.meizu.mznfcpay.R.string.car_key_dialog_cancel),
                new DialogUtils.CancelListener() {
                    @Override
                    public void onCancel() {
                        setResult(100);
                        finish();
                    }
                }
        ).setCancelable(false);
    }



    /**
     * 车辆信息更新完成回调
     *
     * @param ret 更新结果
     */
    public final void onVehicleInfoUpdated(Result ret) {
        log.Logger2.debug("CCCActiveAddActivity","onPairingSuccess: DKUpdateVehicleInfoJob: " + ret);
        // On success the key is reloaded from storage by aid and ref id, so the OEM-token flag
        // reflects the synced vehicle info. The reload may yield null, which the log allows for.
        if (ret.isSuccess()) {
            // 刷新车钥匙信息
            carKeyItem = CarKeyUtils.refreshCarKeyItem(carKeyItem.getCardAid(), carKeyItem.getVirtualCardRefId());
            log.Logger2.debug("CCCActiveAddActivity","onPairingSuccess: DKUpdateVehicleInfoJob: needAuthOemToken"
                    + (carKeyItem != null ? carKeyItem.needAuthOemToken() : "null"));
        }
    }

    /**
     * 保存车钥匙并同步
     *
     * @param store 卡片存储
     */
    public final void saveCarKeyAndSync(BaseCardItemStore store) {
        // Runs on the executor from onPairingSuccess. BLE brands update the stored record by key
        // and vehicle id through the passed store; others are saved whole.
        CCCCarKeyHelper.saveVehicleInfo(carKeyItem.getCn(), carKeyItem.getVehicleColor());
        if(CarKeyUtils.isBleBrand(carKeyItem.getBrandId())){
            CCCCarKeyHelper.updateCarKeyRecord(carKeyItem.getCarKeyId(),
                    carKeyItem.getVehicleId(),
                    carKeyItem.getBrandId(),
                    carKeyItem,
                    store);
        } else {
            CarKeyUtils.saveCarKey(carKeyItem);
        }

        // Vehicle info is synced through the job manager; its callback replaces carKeyItem on
        // success.
        JobManager.getInstance().addJob(new DKUpdateVehicleInfoJob(carKeyItem, result -> onVehicleInfoUpdated(result)));  // 同步车辆信息

        // 删除VIN相同的同品牌车钥匙
        if(carKeyItem.getBrandId() == 98){
            String knownVin = carKeyItem.getVehicleIdentifier();
            if (!TextUtils.isEmpty(knownVin)) {
                List<CarKeyItem> sameVins =
                        CarKeyUtils.getCarKeysByBrand(98, false)
                                .stream()
                                .filter(item -> isSameVehicle(knownVin, item))
                                .collect(Collectors.toList());
                for (CarKeyItem item : sameVins) {
                    log.Logger2.debug("CCCActiveAddActivity","Same vin found in Ble card, Remove!!" + item);
                    store.removeCard(item.getVirtualCardRefId());
                }
            }
        }

        // Refreshed last so key state readers see the saved and deduplicated list.
        CarKeyStateUtils.refresh();

    }

    public final void applyState(int type) {
        // Always on the UI thread via showState. Logging hashCode and lifecycle ties each request
        // to one activity instance.
        log.Logger2.info("CCCActiveAddActivity","show " + type + " , hashCode=" + hashCode() +
                ", Lifecycle=>" + getLifecycle().getCurrentState());

        switch (type) {
            case STATUS_TYPE_PREPARE:
                hideAllViews();
                showPrepare();
                break;

            case STATUS_TYPE_LINK_START:
                // A placed-phone request while linking is ignored, so a late or scheduled event
                // cannot replace the linking animation.
                if (processState == STATUS_TYPE_LINKING) {
                    log.Logger2.debug("CCCActiveAddActivity","cur status is linking，skip placed phone UI");
                    return;
                }
                hideAllViews();
                showPlacedPhone();
                break;

            case STATUS_TYPE_COMPLETE:
                hideAllViews();
                showFinish();
                break;

            case STATUS_TYPE_LINK_SUCCESS:
                hideAllViews();
                showLinkSuccess();
                break;

            default:
                // 处理其余状态
                hideAllViews();
                showErrorState(type);
                break;
        }
    }


    public boolean supportsSwipeBack() {
        return true;
    }

    // ========== 状态显示延时方法（供定时器调度） ==========

    public final void showStateLinkStart() {
        // These wrappers exist so each state can be scheduled as a method reference with
        // postDelayed.
        showState(STATUS_TYPE_LINK_START);
    }

    public final void showStatePlacedLater() {
        showState(STATUS_TYPE_LINKING);
    }

    public final void showStateWait() {
        showState(STATUS_TYPE_WAIT);
    }

    public final void showStateError() {
        showState(DKF_APPLET_STATUS_TYPE_FAIL);
    }

    public final void showStateNine() {
        showState(STATUS_TYPE_UNKNOWN);
    }

    public final void showStateFive() {
        showState(STATUS_TYPE_LINK_SUCCESS);
    }

    public final void showStateTen() {
        showState(STATUS_TYPE_COMPLETE);
    }

    // ========== 活动生命周期方法 ==========

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set first, then the intent is parsed so pairingInfo exists before
        // initViews. Receivers and the network listener are registered before startFlow, so
        // results arriving during the first attempt are not missed.
        super.onCreate(savedInstanceState);
        setContentView(com.meizu.mznfcpay.R.layout.activity_ccc_active_add);

        // 处理Intent
        handleIntent(getIntent());
        // 初始化View
        initViews();
        initBackHandler();
        registerReceivers();
        // 注册网络监听
        NetworkStatusManager.getInstance().addListener(networkListener);
        // 启动流程
        startFlow();
    }

    @Override
    public void onDestroy() {
        // Cleanup undoes what onCreate and doPairing set up. The receivers' registered flags make
        // their unregister calls harmless if registration never happened.
        super.onDestroy();

        // 停止会话
        CCCCarKeyHelper.getInstance().stopSession();
        // 注销接收者
        if (carKeyOpReceiver != null) {
            carKeyOpReceiver.unregister(this);
        }

        if (digitalKeyStatusReceiver != null) {
            digitalKeyStatusReceiver.unregister(this);
        }
        removeCallbacks(timeoutRunnable);
        // 注销网络监听
        NetworkStatusManager.getInstance().removeListener(networkListener);
        // 关闭CRS session
        SeJobManager.getInstance().addJob(new DkPairingCrsJob(false, null));
        // 注销配对回调
        CCCCarKeyHelper.unregisterCallback(pairingCallback);
        // 清除屏幕常亮设置
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.Logger2.info("CCCActiveAddActivity","onNewIntent");

        // setIntent makes getIntent return the new intent; the flow restarts only if handleIntent
        // accepted it.
        setIntent(intent);
        // 重新处理Intent
        if (handleIntent(intent)) {
            // 重新开始流程
            startFlow();
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first, pairing with the stopSession calls in onStop
        // and onDestroy.
        super.onResume();
        // 恢复会话
        CCCCarKeyHelper.getInstance().resumeSession();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 处于进行中或结束状态时停止会话
        if (isInProgressState() || isEndState()) {
            log.Logger2.info("CCCActiveAddActivity", "curProcess=" + processState);
            CCCCarKeyHelper.getInstance().stopSession();
        }
    }

    /**
     * 上传车型信息到服务端
     *
     * @param carModel 车型
     */
    public final void uploadCarModel(String carModel) {
        // Runs on the executor, and the server response is only logged; it needs a non-null
        // carKeyItem.
        log.Logger2.debug("CCCActiveAddActivity","uploadCarModelByKey: " +
                MzCarKeyServerAccess.uploadVehicleModel(
                        carKeyItem.getCn(), carModel
                ));
    }

    public final void showStatePlacedLaterDelayed() {
        // Shows the completion screen; showLinkSuccess schedules it 2000 ms after link success.
        showState(STATUS_TYPE_COMPLETE);
    }

    public final void checkLinkSuccess() {

        // Runs 3000 ms after link success, when the activity may already be going away. Any
        // exception is logged and swallowed, and the lifecycle check only logs.
        try {
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                log.Logger2.info("CCCActiveAddActivity","getCurrentState = " + getLifecycle().getCurrentState());
            }
            log.Logger2.info("CCCActiveAddActivity","showLinkSuccess check " + processState);
            if (processState == STATUS_TYPE_COMPLETE && keyDisplayView.getVisibility() != View.VISIBLE) {
                log.Logger2.info("CCCActiveAddActivity","showLinkSuccess sth error!!! reShow success");
                showLinkSuccess();
            }
        } catch (Exception e) {
            log.Logger2.info("CCCActiveAddActivity","showLinkSuccess: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public final void persistCarKey() {
        // Used only by the debug mock in showLinkSuccess, on the executor.
        CarKeyUtils.saveCarKey(carKeyItem);
    }


    /**
     * 判断当前是否是同一辆车
     *
     * @param vinInApdu 车辆的vin
     * @param comparedItem 已经存在的车钥匙
     * @return true--- 同一辆车
     */
    public static boolean isSameVehicle(String vinInApdu, CarKeyItem comparedItem) {
        // Requires a BT-type key and an exact identifier match; the caller only passes a non-empty
        // identifier.
        return CarKeyTypeUtils.isBtType(comparedItem.getCarKeyType()) &&
                vinInApdu.equals(comparedItem.getVehicleIdentifier());
    }

    public final void showStatePlaced() {
        // Used by the brand-99 debug path in showPrepare at 0 ms.
        showState(STATUS_TYPE_LINK_START);
    }

    /**
     * 碰车成功后状态
     */
    public final void showStateFiveDelayed() {
        // Scheduled 2000 ms after showStatePlaced by the brand-99 debug path.
        showState(STATUS_TYPE_LINK_SUCCESS);
    }


    /**
     * 处理创建车钥匙或安装applet失败的情况
     *
     * @param result 服务端返回结果
     */
    public final void handleCreateFailure(SnbResultModel result) {
        // 检查是否为会话过期错误，如果是则直接 return
        if (handleSessionExpired(result)) {
            return;
        }
        // Loading is hidden here because handleSessionExpired did not. The retry dialog is posted
        // to the message queue rather than shown at once.
        hideLoading();
        // 弹窗提示重试或取消
        post(this::showCancelDialog);


    }

    /**
     * 碰车失败回调 只能ui线程使用
     */
    public final void onPairingError(String errCode) {
        log.Logger2.info("CCCActiveAddActivity",
                "onPairingError: " + errCode
                        + " , hashCode=" + hashCode()
                        + ", Lifecycle=>" + getLifecycle().getCurrentState());

        // 100 is set first, so any exit from here on reports it unless the result is set again.
        setResult(100);

        removeCallbacks(timeoutRunnable);
        // Auto-retry applies to non-UWB brands below two attempts, unless the exit-from-pay code
        // arrived. Example: after the first attempt tryTimes is 1, so the failure retries. After
        // the retry it is 2, so the error is shown.
        if (!"OWNER_PAIRING_EXIT_FROM_PAY".equals(errCode) && tryTimes < 2 && !isSupportedBrand()) {
            log.Logger2.debug("CCCActiveAddActivity","Auto retry... fail = " + errCode);
            startPairing();
        } else {
            // Kept for the bottom button, which checks it for the wrong-password code.
            errorCode = errCode;
            // 关闭CRS session
            SeJobManager.getInstance().addJob(new DkPairingCrsJob(false, null));
            if ("OWNER_PAIRING_TIME_OUT".equals(errCode)) {
                showState(STATUS_TYPE_LINK_TIMEOUT);
            } else if ("OWNER_PAIRING_VEHICLE_ABORT".equals(errCode)
                    || "OWNER_PAIRING_TRANSACTION_FAIL".equals(errCode)) {
                showState(DKF_APPLET_STATUS_TYPE_FAIL);
            } else if ("OWNER_PAIRING_WRONG_PASSWORD".equals(errCode)) {
                if (isFromPassive()) {
                    showState(STATUS_TYPE_WRONG_PASSWORD);
                } else {
                    showState(DKF_APPLET_STATUS_TYPE_FAIL);
                }
            } else if ("OWNER_PAIRING_ERROR_COUNTER_EXCEEDED".equals(errCode)) {
                showState(DKF_APPLET_STATUS_TYPE_FAIL);
            } else if ("OWNER_PAIRING_CERTS_NOT_FOUND".equals(errCode)) {
                // A passive add with no certificates leaves at once with 2002; other sources get
                // the failure screen.
                if (isFromPassive()) {
                    setResult(2002);
                    finish();
                } else {
                    showState(DKF_APPLET_STATUS_TYPE_FAIL);
                }
            } else if ("OWNER_PAIRING_BLE_CONNECT_FAIL".equals(errCode)
                    || "OWNER_PAIRING_BLE_DISCONNET".equals(errCode)) {
                showState(DKF_APPLET_STATUS_TYPE_FAIL);
            } else if ("OWNER_PAIRING_EXIT_FROM_PAY".equals(errCode)
                    || "OWNER_PAIRING_SUCCESS".equals(errCode)) {
                // 不处理
            } else {
                showState(DKF_APPLET_STATUS_TYPE_FAIL);
            }
        }
    }

    /**
     * 碰车成功回调 只能ui线程使用
     */
    public final void onPairingSuccess(Object ret) {
        log.Logger2.info("CCCActiveAddActivity","onPairingSuccess: ret=null?" + (ret == null));
        // The object is cast to CarKeyItem. On the broadcast path it is the card found by id, and
        // when that is null, saving is skipped but success is still shown.
        if (ret != null) {
            BaseCardItemStore store = new BaseCardItemStore(MeizuPayApp.getInstance());
            carKeyItem = (CarKeyItem) ret;
            // 使用配对信息中的车辆颜色和车图
            if (pairingInfo != null) {
                // Colour and icon from the pairing link replace the ones the key came with, before
                // saving.
                carKeyItem.setVehicleColor(pairingInfo.getVehicleColor());
                carKeyItem.setMzCardIconUrl(pairingInfo.smallIconUrl);
            }
            // Saving and syncing run on the executor with a store created on this thread.
            ExecutorHolder.getExecutor().execute(() -> saveCarKeyAndSync(store));
        }


        // The pending timeout is cancelled before the success screen so it cannot turn success
        // into a retry.
        removeCallbacks(timeoutRunnable);
        showState(STATUS_TYPE_LINK_SUCCESS);
        CCCCarKeyHelper.setPairingDone(this, true);
        setResult(RESULT_OK);
    }

    /**
     * 注册开始碰车与碰车结果的广播接收者
     */
    public final void registerReceivers() {
        // The op-started broadcast matters only in single-attempt mode (tryTimes above 2), where
        // it moves the screen to the wait hint.
        carKeyOpReceiver = new CarKeyOpStartedReceiver();
        carKeyOpReceiver.register(this);
        carKeyOpReceiver.setCallback(new ResultCallback() {
            @Override
            public void onStarted() {
                log.Logger2.print("mDkfStartOpReceiver: onSuccess");
                if (hasTriedTooMany()) {
                    showState(STATUS_TYPE_WAIT);
                }
            }
        });
        // A status broadcast with an id syncs first and then looks the card up by that id. An
        // unsuccessful sync ends the path without any screen change. Without an id, the error
        // extra goes to onPairingError.
        digitalKeyStatusReceiver = new DigitalKeyStatusReceiver();
        digitalKeyStatusReceiver.register(this);
        digitalKeyStatusReceiver.setCallback(new ResultCallback() {
            @Override
            public void onError(String errMsg) {
                log.Logger2.print("mDkfOpResultReceiver: onError " + errMsg);
                onPairingError(errMsg);
            }

            @Override
            public void onSuccess(Object response) {
                log.Logger2.print("mDkfOpResultReceiver: onResult" + response);
                String dkId = (String) response;
                // 同步成功后按车钥匙id取出卡片
                SeJobManager.getInstance().addJob(new DKSyncJob(synced -> {
                    if (synced) {
                        BaseCardItem item = new BaseCardItemStore(MeizuPayApp.getInstance()).findCard(dkId);
                        onPairingSuccess(item);
                        CarKeyStateUtils.refresh();
                    }
                }));
            }
        });
    }


    //DigitalKey广播的接收类，用于接收碰车结果
    public static class DigitalKeyStatusReceiver extends BroadcastReceiver {
        /**
         * The registered flag lets unregister run once only; register and unregister are
         * synchronized on the receiver.
         */
        public boolean registered = false;
        public ResultCallback callback;

        public synchronized void register(final Context context) {
            // Exported so the status broadcast can come from outside this app.
            context.registerReceiver(this,
                    new IntentFilter("org.carconnectivity.android.digitalkey.action.DIGITAL_KEY_STATUS_CHANGED"),
                    Context.RECEIVER_EXPORTED);
            registered = true;
        }

        public void setCallback(final ResultCallback callback) {
            this.callback = callback;
        }

        public synchronized void unregister(final Context context) {
            if (registered) {
                context.unregisterReceiver(this);
                registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The log prints whether the intent is null.
            log.Logger2.debug("CCCActiveAddActivity","DkfOpResultReceiver: " + (intent == null));
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if ("org.carconnectivity.android.digitalkey.action.DIGITAL_KEY_STATUS_CHANGED".equals(action)) {
                String dkId = intent.getStringExtra("org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_ID");
                String error = intent.getStringExtra("com.meizu.intent.extra.EXTRA_CCC_CREATE_DIGITAL_KEY_RESULT");

                // A non-empty key id means success. Otherwise the result extra, possibly null, is
                // passed as the error code.
                if (callback != null) {
                    if (!TextUtils.isEmpty(dkId)) {
                        callback.onSuccess(dkId);
                    } else {
                        callback.onError(error);
                    }
                }
            }
        }
    }

    //开始碰车广播的接收类
    public static class CarKeyOpStartedReceiver extends BroadcastReceiver {
        /**
         * Same register and unregister pattern as the status receiver, listening for the
         * operation-started action.
         */
        public boolean registered = false;
        public ResultCallback callback;

        public synchronized void register(final Context context) {
            // Exported so the started broadcast can come from outside this app.
            context.registerReceiver(this,
                    new IntentFilter("com.meizu.intent.action.CCC_OP_STARTED"),
                    Context.RECEIVER_EXPORTED);
            registered = true;
        }

        public void setCallback(final ResultCallback callback) {
            this.callback = callback;
        }

        public synchronized void unregister(final Context context) {
            if (registered) {
                context.unregisterReceiver(this);
                registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only the matching action reaches the callback, which is set right after registration
            // in registerReceivers.
            if ("com.meizu.intent.action.CCC_OP_STARTED".equals(action)) {
                if (callback != null) {
                    callback.onStarted();
                }
            }
        }
    }
}
