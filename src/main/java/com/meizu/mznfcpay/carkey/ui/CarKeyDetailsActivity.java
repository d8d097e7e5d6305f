/*
 * Shows the detail page of one car key and drives the actions on it; the key is held in the
 * inherited cardItem, cast to CarKeyItem. initViews builds the title bar, the name row, an
 * optional vehicle row and the lazily inflated bottom rows (share, external auth, key info,
 * bind-BLE), and registers the page on the default EventBus. onResume posts resumeTask 300 ms
 * later to refresh those rows and ask the brand's CarKeyServiceProxy for fresh data. For keys that
 * support 3C it also arms checkOverdueTask at the key's overdue time. onDeleteCard picks one of
 * four delete paths by key kind, and the more-popup either toggles passive BLE unlock or opens the
 * delete dialog. onPause cancels both posted tasks, and onDestroy unregisters from the bus,
 * releases the session and removes the page from every proxy's listeners.
 */
package com.meizu.mznfcpay.carkey.ui;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.velnevio.digitalkey.DigitalKeyData;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.carkey.eventbus.VehicleOemAuthEvent;
import com.meizu.mznfcpay.carkey.job.BlankNfcCarKeyDeleteJob;
import com.meizu.mznfcpay.carkey.job.BydNfcCarKeyDeleteJob;
import com.meizu.mznfcpay.carkey.job.CarKeyDeleteJob;
import com.meizu.mznfcpay.carkey.job.DKUpdateFromDkfJob;
import com.meizu.mznfcpay.carkey.job.DKUpdateVehicleInfoJob;
import com.meizu.mznfcpay.carkey.job.NfcCarKeyQueryJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.ui.cccKeyCollection.CCCKeyCollectActivity;
import com.meizu.mznfcpay.carkey.ui.cccManager.CCCManagerActivity;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyActionHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyModelUpdater;
import com.meizu.mznfcpay.carkey.utils.CarKeyPageContract;
import com.meizu.mznfcpay.carkey.utils.CarKeyServiceProxy;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.DateUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.db.BaseCardItemStore;
import com.meizu.mznfcpay.entrancecard.ui.EditableCardNameContainerNew;
import com.meizu.mznfcpay.export.digitalkey.DckSdkHandler;
import com.meizu.mznfcpay.homepage.HomeActivity;
import com.meizu.mznfcpay.hybrid.WebActivity;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.util.ToastHelper;
import com.meizu.mznfcpay.widget.listener.OnSingleClickListener;
import com.meizu.mznfcpay.widget.listener.RetryClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import analytics.AnalyticsBuilder;

import applog.AppLogger;

import carkey.CarKeyPopupMenu;
import cartype.CarKeyTypeUtils;

import logging.LogUtils;

import tracker.EventTracker;

import ui.ViewUtils;

/**
 * Implements CarKeyPageContract so that inflateBindBle can add the page as a CarKeyServiceProxy
 * listener and receive onPairingUrlResponse. Every cast getter assumes the inherited cardItem is a
 * CarKeyItem and throws ClassCastException for any other item type.
 */
public class CarKeyDetailsActivity extends BaseCardDetailActivity implements CarKeyPageContract {
    private static final String LOG_TAG = "CarKeyDetailsActivity";
    public TextView titleText;
    public EditableCardNameContainerNew cardNameContainer;
    /**
     * Set only for keys where isBYDNfc holds and stays null otherwise; tintDisabledTexts checks it
     * before use.
     */
    public LinearLayout bydVehicleLayout;
    /**
     * The share, auth, info and bind-BLE rows each stay null until their inflate method finds
     * them. updateItemBackgrounds skips rows that are null or not visible.
     */
    public View shareManagerLayout;
    public View authManagerLayout;
    public View carKeyInfoLayout;
    public View bindBleLayout;
    /**
     * Created on the first showMorePopup and null until then; updateBtViewDelayed and
     * refreshBtViewState check it before use.
     */
    public CarKeyPopupMenu morePopup;
    public ImageView moreButton;

    /**
     * Posted 300 ms after each resume by scheduleResumeTask. It first refreshes the 3C rows and
     * the bind-BLE row, then asks for fresh key data for the page's key.
     */
    public Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            refreshViews();
            inflateBindBle();
            CarKeyItem cardItem = getCarKeyItem();
            if (cardItem == null) {
                return;
            }
            // BLE keys, network keys and authorized keys of the isBydBrand brand are served by the
            // brand's proxy. These always get a vehicle status request, and get a key info request
            // only while the info for this card id is not loaded yet.
            if (cardItem.isBleCarKey()
                    || cardItem.isNet()
                    || (CarKeyUtils.isBydBrand(cardItem.getBrandId()) && cardItem.hasBeenAuthorized())) {
                LogUtils.info(LOG_TAG, "mResumeTask, get vehicle status");
                CarKeyServiceProxy.getInstance(getBrandId()).requestVehicleStatus(cardItem);
                if (!CarKeyUtils.isCarKeyInfoLoaded(getCardId())) {
                    // With the tester flag on, the key info request runs only when the dialog is
                    // confirmed; the cancel listener is null, so dismissing the dialog sends
                    // nothing.
                    if (DebugFlags.TESTER_ENABLED) {
                        DialogUtils.showConfirmDialog(getActivityContext(), null, "内部测试：去Tester选择钥匙状态？", "去吧",
                                new DialogUtils.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        CarKeyServiceProxy.getInstance(getBrandId())
                                                .requestCarKeyInfoById(cardItem.getCarKeyId(),
                                                        cardItem.getUserId());
                                    }
                                }, null, null);
                    } else {
                        CarKeyServiceProxy.getInstance(getBrandId()).requestCarKeyInfoById(
                                cardItem.getCarKeyId(), cardItem.getUserId());
                    }
                }
            } else {
                // For all other keys, only a blank NFC key in card status 28 that is not a virtual
                // key type gets a query job, and that job goes on the SE job queue.
                if (!CarKeyUtils.isVirtualKeyType(cardItem.getCarKeyType())
                        && CarKeyUtils.isBlankNfcCarKey(getCurrentCarKey())
                        && 28 == getCarKeyItem().getCardStatus()) {
                    SeJobManager.getInstance().addJob(new NfcCarKeyQueryJob(getCardId(), null));
                }
            }
        }
    };
    /**
     * Time of the last remove tap seen by invokeRemoveCCCCard, used for a 1 s debounce. It starts
     * at 0, so the first tap always passes, because any current time minus 0 is far above 1000.
     */
    public final AtomicLong lastRemoveTimeMillis = new AtomicLong(0);
    /**
     * Time of the last BT checkbox update. updateBtViewDelayed uses it to schedule its deferred
     * refresh about 2 s after the previous update, and OemAuthResultCallback resets it.
     */
    public long lastBtUpdateTimeMillis = 0;

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Casts the inherited cardItem. Returns null when cardItem is null, and every call sees any
     * swap that init3C makes.
     */
    private CarKeyItem getCurrentCarKey() {
        return (CarKeyItem) cardItem;
    }

    @Override
    protected String getCardNumber() {
        return "";
    }

    /**
     * Chooses the delete path by key kind, checked in this order: blank NFC key, isBYDNfc key, 3C
     * key, then any other key through CarKeyDeleteJob. The NFC paths and the last path are queued
     * on SeJobManager behind a loading state; the 3C path goes through invokeRemoveCCCCard.
     */
    @Override
    protected void onDeleteCard() {
        // Checked first, so a blank NFC key never reaches the brand or 3C paths. Its callback,
        // onDeleteResponse, only hides the loading state.
        if (CarKeyUtils.isBlankNfcCarKey(getCurrentCarKey())) {
            BlankNfcCarKeyDeleteJob mBlankNfcCarKeyDeleteJob = new BlankNfcCarKeyDeleteJob(result -> onDeleteResponse(
                    result));
            SeJobManager.getInstance().addJob(mBlankNfcCarKeyDeleteJob);
            showLoading();
            return;
        }

        if (getCurrentCarKey().isBYDNfc()) {
            // Deletes with the OWNER role string and a null extra argument. On a null or failed
            // result, onCarKeyDeleteResult posts the retry dialog.
            BydNfcCarKeyDeleteJob job = new BydNfcCarKeyDeleteJob(
                    getCurrentCarKey().getBrandId(),
                    getCurrentCarKey().getCardAid(),
                    getCurrentCarKey().getCarKeyId(),
                    "OWNER",
                    null,
                    result -> onCarKeyDeleteResult(result)
            );
            SeJobManager.getInstance().addJob(job);
            showLoading();
            return;
        }

        // A key that is still being collected is removed at once by invokeRemoveCCCCard without
        // any network check. Any other 3C key needs the network, and when offline the user gets a
        // toast and nothing is removed.
        if (getCarKeyItem().supports3C()) {
            if (getCarKeyItem().is3cOpening()) {
                invokeRemoveCCCCard();
            } else {
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastHelper.show(getString(com.elterix.net.R.string.mz_wif_setting_dialog_message));
                    return;
                }
                invokeRemoveCCCCard();
            }
        } else {
            // On success, CarKeyStateUtils.onCarKeyDeleted handles the removal. A null or failed
            // response only shows a short failure toast, and the key stays on the page.
            showLoading(getString(R.string.card_deleting));
            final CarKeyDeleteJob deleteBlvJob = new CarKeyDeleteJob(getCurrentCarKey().getBrandId(),
                    getCurrentCarKey().getCarKeyType(),
                    getCardId(), "cardDetail", new JobCallback<SnbResultModel>() {
                @Override
                public void onResponse(SnbResultModel response) {
                    AppLogger.with(LOG_TAG).log("delete result:" + response);
                    hideLoading();
                    if (response != null && response.isSuccess()) {
                        AppLogger.with(LOG_TAG).log("delete car key success.");
                        CarKeyStateUtils.onCarKeyDeleted(getCarKeyItem());
                    } else {
                        ToastUtils.showWithDuration(getString(R.string.card_delete_failure), Toast.LENGTH_SHORT);
                    }
                }
            });
            SeJobManager.getInstance().addJob(deleteBlvJob);
        }
    }

    /**
     * Styles the visible rows as one group, in the fixed order name, share, auth, bind-BLE, info.
     * A lone row gets the alone drawable with 8 dp top and bottom padding. Otherwise the first row
     * gets head and top padding, the last gets foot and bottom padding, and the others get middle
     * with no padding. For example, with only name and info visible, name becomes head and info
     * becomes foot. Each bottom-row inflate method calls this at its end.
     */
    public final void updateItemBackgrounds() {
        boolean cardNameContainerEnable = cardNameContainer != null && cardNameContainer.getVisibility() == View.VISIBLE;
        boolean shareManagerLayoutEnable = shareManagerLayout != null && shareManagerLayout.getVisibility() == View.VISIBLE;
        boolean authManagerLayoutEnable = authManagerLayout != null && authManagerLayout.getVisibility() == View.VISIBLE;
        boolean bindBleLayoutEnable = bindBleLayout != null && bindBleLayout.getVisibility() == View.VISIBLE;
        boolean carKeyInfoLayoutEnable = carKeyInfoLayout != null && carKeyInfoLayout.getVisibility() == View.VISIBLE;
        List<View> itemViews = new ArrayList<>();
        if (cardNameContainerEnable) itemViews.add(cardNameContainer);
        if (shareManagerLayoutEnable) itemViews.add(shareManagerLayout);
        if (authManagerLayoutEnable) itemViews.add(authManagerLayout);
        if (bindBleLayoutEnable) itemViews.add(bindBleLayout);
        if (carKeyInfoLayoutEnable) itemViews.add(carKeyInfoLayout);
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            // The single-row case can only occur on the first pass; it styles that row and leaves
            // the loop.
            if (itemViews.size() == 1) {
                view.setBackground(getDrawable(com.elterix.net.R.drawable.immersive_item_bkg_alone));
                view.setPadding(0, DensityUtils2.dp2px(8), 0, DensityUtils2.dp2px(8));
                break;
            }
            if (i == 0) {
                view.setBackground(getDrawable(com.elterix.net.R.drawable.immersive_item_bkg_head));
                view.setPadding(0, DensityUtils2.dp2px(8), 0, 0);
            } else if (i == itemViews.size() - 1) {
                view.setBackground(getDrawable(com.elterix.net.R.drawable.immersive_item_bkg_foot));
                view.setPadding(0, 0, 0, DensityUtils2.dp2px(8));
            } else {
                view.setBackground(getDrawable(com.elterix.net.R.drawable.immersive_item_bkg_middle));
                view.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Confirming re-runs onDeleteCard, so the retry goes through the whole path selection again.
     * Cancelling only calls the listener's own onCancel.
     */
    public final void showUnbindFailedDialog() {
        DialogUtils.showConfirmDialog(this, null, "解绑失败，请重试", getString(R.string.mz_ok), new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm() {
                onDeleteCard();
            }
        }, getString(R.string.mz_cancel), new DialogUtils.CancelListener() {
            @Override
            public void onCancel() {
                super.onCancel();
            }
        });
    }

    public boolean isFeatureEnabled() {
        return true;
    }

    /**
     * Deletion is blocked when card status is 2 or activate status is 1 or 21. Any other
     * combination, for example card status 0 with activate status 5, can be deleted.
     */
    @Override
    public boolean isDeletable() {
        return !(cardItem.getCardStatus() == 2) &&
                !(cardItem.getActivateStatus() == 1) &&
                !(cardItem.getActivateStatus() == 21);
    }

    /**
     * True when the brand has a non-empty service URL. openCarKeyUrl opens that URL in WebActivity
     * without checking it, so callers check here first.
     */
    public boolean hasCarKeyUrl() {
        return !TextUtils.isEmpty(CarKeyUtils.getServiceUrl(getBrandId()));
    }

    public void openCarKeyUrl() {
        startActivity(WebActivity.createIntent(CarKeyUtils.getServiceUrl(getBrandId()),
                CarKeyUtils.getServiceTitle(getBrandId())));
    }

    /**
     * Adds the key's active flag to the base check; shouldShowPopup relies on this result for the
     * BLE item.
     */
    @Override
    public boolean isCardUsable() {
        return super.isCardUsable() && getCurrentCarKey().isActive();
    }

    /**
     * Removing before posting keeps at most one resumeTask pending. Quick repeated resumes
     * therefore run it once, 300 ms after the last resume.
     */
    public void scheduleResumeTask() {
        removeCallbacks(resumeTask);
        postDelayed(resumeTask, 300);
    }

    /**
     * Runs at a 3C key's overdue time. If the page is not resumed it stops. Otherwise it re-posts
     * itself for any time still left, and marks a key that has become overdue with card status 27,
     * saves it and notifies listeners.
     */
    public final Runnable checkOverdueTask = new Runnable() {
        @Override
        public void run() {
            if (!getCurrentCarKey().supports3C()) return;
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                // 不在前台，则不往后执行
                LogUtils.debug(LOG_TAG, "mCheckOverdueRun: Activity not resumed, removeCallbacks");
                removeCallbacks(this);
                return;
            }
            LogUtils.debug(LOG_TAG, "mCheckOverdueRun, run");
            removeCallbacks(this);
            // For example, with the overdue time 5000 ms ahead, the task re-posts itself for 5000
            // ms. Once that time has passed, remain is negative, nothing is re-posted, and only
            // the status check below runs.
            long remain = getCurrentCarKey().overdueMillis() - System.currentTimeMillis();
            if (remain >= 0) {
                postDelayed(this, remain);
            }
            // Skipped when the key is already at status 27, so repeated runs do not save the key
            // or notify listeners again.
            if (getCurrentCarKey().getCardStatus() != 27
                    && getCurrentCarKey().is3cCardOverdue()) {
                getCurrentCarKey().setCardStatus(27);
                CarKeyUtils.updateCarKeyItem(getCurrentCarKey());
                CarKeyStateUtils.notifyCarKeyChanged();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        scheduleResumeTask();
        // The check is armed only when remain is zero or more. A key that is already past its
        // overdue time gets no overdue task from this method.
        if (getCurrentCarKey().supports3C()) {
            long remain = getCurrentCarKey().overdueMillis() - System.currentTimeMillis();
            if (remain >= 0) {
                LogUtils.debug(LOG_TAG, "mCheckOverdueRun delay " + remain + " ms");
                postDelayed(checkOverdueTask, remain);
            }
        }
    }

    /**
     * Cancels both posted tasks so that neither runs while the page is in the background, and
     * closes the popup if one exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        removeCallbacks(resumeTask);
        removeCallbacks(checkOverdueTask);
        if (morePopup != null) {
            morePopup.dismissSafely();
        }
    }

    /**
     * Runs only for 3C keys. It refreshes the BT checkbox and the share row, whose visibility
     * depends on the owner and active flags, which may have changed since the last resume.
     */
    public final void refreshViews() {
        if (!getCurrentCarKey().supports3C()) return;
        updateBtViewDelayed();
        inflateShareManager();
    }

    public boolean hasCustomToolbar() {
        return false;
    }

    public boolean isPreloadEnabled() {
        return false;
    }

    public boolean isRefreshEnabled() {
        return false;
    }

    public int getTitleResId() {
        return R.string.carkey_details;
    }

    @Override
    public String getCardName() {
        return cardItem.getCardName();
    }

    public boolean isStatusBarTinted() {
        return true;
    }

    @Override
    protected androidx.recyclerview.widget.RecyclerView.Adapter createTradeAdapter(Cursor cursor) {
        return null;
    }

    @Override
    protected androidx.loader.content.Loader<Cursor> createLoader() {
        return null;
    }

    /** A car key has no trade records (no adapter, no loader above). */
    @Override
    protected boolean isTradeListEnabled() {
        return false;
    }

    @Override
    protected void onTradeDetailClick() {
    }

    /**
     * The keys of the digital key applet share its aid (the base looks a card up by its aid): the
     * page reloads its own key, by its virtual card ref id.
     */
    @Override
    protected void loadCardData() {
        // Skips the lookup when no key is set or the page is closing. When no record is found, the
        // page goes to onCardItemNotFound.
        if (cardItem == null || isFinishing() || isDestroyed()) {
            return;
        }
        BaseCardItem card = new BaseCardItemStore(this).findCard(cardItem.getVirtualCardRefId());
        if (card != null) {
            updateCardState(card);
        } else {
            onCardItemNotFound();
        }
    }

    /**
     * Order matters here. initTitleBar sets moreButton, which the popup code uses without null
     * checks. The name and vehicle rows read the original key. init3C may replace cardItem with
     * the binding key, so inflateBindBle and every later call read the key that init3C leaves in
     * place.
     */
    @Override
    public void initViews() {
        super.initViews();
        // the page hears the car maker's authorization (onVehicleOemAuthEvent) while it is open
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        titleText = findViewById(R.id.card_detail_page_title);
        titleText.setText(R.string.car_key_page_title);
        initTitleBar();
        inflateCardNameView();
        inflateBydLayout();
        init3C();
        inflateBindBle();

        findViewById(R.id.mz_card_detail_layout_edit).setVisibility(View.GONE);
        // Retry on the status view. A key being collected reopens the collect flow. An NFC key in
        // card status 3 reports an open-card event and stops; one in status 6 reports and retries
        // the delete. For other keys, activate status 22 or 23 first calls onDeleteCard and then
        // still continues. The flow returns if the key's app is unavailable, and otherwise goes to
        // login, car switch or app launch according to the key's state.
        cardWithStatusView.setOnRetryClickListener(new RetryClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (ActivityUtil.isActivityValid(CarKeyDetailsActivity.this)) {
                    if (getCarKeyItem().is3cOpening()) {
                        openCarKeyCollect();
                        return;
                    }
                    if (cardItem.isNfcCard()) {
                        int mapState = cardItem.getCardStatus();
                        if (mapState == 3) {
                            AnalyticsBuilder.forBrand(getBrandId()).openCard("card_detail_retry").report();
                            EventTracker.track(getBrandId(), new HashMap<>());
                            return;
                        }
                        if (mapState == 6) {
                            AnalyticsBuilder.forBrand(getBrandId()).deleteCard("card_detail_retry").report();
                            onDeleteCard();
                            return;
                        }
                    } else {
                        if (cardItem.getActivateStatus() == 22 || cardItem.getActivateStatus() == 23) {
                            onDeleteCard();
                        }
                        if (CarKeyUtils.checkAppUnavailable(getActivityContext(), cardItem.getSubType(), getCurrentCarKey().getCarKeyType())) {
                            return;
                        }
                        if (getCurrentCarKey().isUserLoginOut()) {
                            CarKeyServiceProxy.getInstance(cardItem.getSubType()).toLogin(getCurrentCarKey());
                        } else if (getCurrentCarKey().isNotCurrentCar()) {
                            CarKeyServiceProxy.getInstance(cardItem.getSubType()).switchCar(getCurrentCarKey());
                        } else if (getCurrentCarKey().isNotCurrentUser()) {
                            CarKeyServiceProxy.getInstance(cardItem.getSubType()).openApp(getCurrentCarKey());
                        }
                    }

                }
            }

            // Any status code is handled as a tap with no view.
            @Override
            public void onStatus(int code) {
                onSafeClick(null);
            }
        });
    }

    /**
     * Acts only when card status is 23. It builds the share intent from the key's cn, and an empty
     * cn shows an open-failed toast instead. Any other status does nothing.
     */
    public final void openCarKeyCollect() {
        if (getCurrentCarKey().getCardStatus() == 23) {
            CarKeyItem carKey = getCurrentCarKey();
            if (carKey != null && !TextUtils.isEmpty(carKey.getCn())) {
                startActivity(CCCKeyCollectActivity.buildShareIntentFull(carKey.getCn(), true, false));
            } else {
                ToastHelper.show(getString(R.string.cardcase_detail_open_failed_tips));
            }
        }
    }

    public void onCardDetailHidden() {
    }

    /**
     * After the base update, an active 3C key that supports remote control but has no vehicle
     * status yet gets a DKUpdateVehicleInfoJob. The job's result is only logged.
     */
    @Override
    public void updateCardState(BaseCardItem cardItem) {
        super.updateCardState(cardItem);
        cardWithStatusView.setCard(cardItem);
        CarKeyItem carKeyItem = getCarKeyItem();
        if (carKeyItem != null && carKeyItem.is3cCardActive() && carKeyItem.supportRemoteCtrl()
                && TextUtils.isEmpty(carKeyItem.getVehicleStatus())) {
            LogUtils.info(LOG_TAG, "Card active success, need update status");
            JobManager.getInstance().addJob(new DKUpdateVehicleInfoJob(getCarKeyItem(), true, result -> {
                LogUtils.info(LOG_TAG, "onCardItemChanged, Update vehicle info from Server success?" + result);
            }));
        }
    }

    /**
     * Handles a key whose record is gone, with three outcomes. A key still being collected just
     * closes the page. A page opened from CCCActiveAddActivity toasts, clears the task and reopens
     * HomeActivity. Otherwise, a 3C key that matches another stored key keeps the page open, and
     * any other key goes through the base handling and closes.
     */
    @Override
    public void onCardItemNotFound() {
        if (getCurrentCarKey().is3cOpening()) {
            finish();
        } else if ("CCCActiveAddActivity".equals(sourcePage)) {
            Lifecycle.State state = getLifecycle().getCurrentState();
            LogUtils.info(LOG_TAG, "delete after add, activity state = " + state);
            // The toast and navigation happen only once the lifecycle is at least CREATED; a
            // destroyed page skips both.
            if (state.isAtLeast(Lifecycle.State.CREATED)) {
                ToastUtils.show(R.string.car_key_delete_success);
                finishAffinity();
                Intent i = HomeActivity.createIntent(this);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MapEncoder.startActivitySafely(this, i);
            }
        } else {
            // ccc 钥匙与已有钥匙匹配时跳过
            if (CarKeyTypeUtils.is3CType(getCurrentCarKey().getCarKeyType())
                    && CarKeyUtils.getCarKeyItems().stream()
                    .peek(b -> peekCardItem(b))
                    .anyMatch(cardItem -> isSameCarKey(cardItem))) {
                LogUtils.debug(LOG_TAG, "onCardItemDeleted: match ccc vin, skip!!!");
                return;
            }
            super.onCardItemNotFound();
            // the key is gone: its page closes (as after an add flow above)
            finish();
        }
    }

    private static void peekCardItem(BaseCardItem item) {
    }

    /**
     * Matches when any one of vehicle identifier, BT key id or manufacturer data equals the
     * current key's value. Objects.equals treats two nulls as equal, so two keys that both lack a
     * field also match. The cast throws if the stored list holds an item that is not a CarKeyItem.
     */
    public final boolean isSameCarKey(BaseCardItem item) {
        CarKeyItem target = (CarKeyItem) item;
        return Objects.equals(target.getVehicleIdentifier(), getCurrentCarKey().getVehicleIdentifier())
                || Objects.equals(target.getBtKeyId(), getCurrentCarKey().getBtKeyId())
                || Objects.equals(target.getManufacturerData(), getCurrentCarKey().getManufacturerData());
    }

    /**
     * Returning false from both menu callbacks keeps the options menu hidden; the page's actions
     * are in the more-popup on the custom title bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * When the page was opened after an add flow, back starts HomeActivity with NEW_TASK and
     * CLEAR_TOP and closes this page instead of taking the default back step.
     */
    @Override
    public void onBackPressed() {
        if ("CCCActiveAddActivity".equals(sourcePage)) {
            Intent intent = HomeActivity.createIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MapEncoder.startActivitySafely(this, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the three other identity rows and inflates the car-key name stub. Once inflated, the
     * stub's id no longer resolves, so a second call returns early and leaves cardNameContainer as
     * it was.
     */
    public final void inflateCardNameView() {
        findViewById(R.id.ll_id_layout).setVisibility(View.GONE);
        findViewById(R.id.ll_cln_layout).setVisibility(View.GONE);
        findViewById(R.id.ll_api_layout).setVisibility(View.GONE);
        ViewStub cardNameView = (ViewStub) findViewById(R.id.ll_car_key_layout);
        if (cardNameView == null) {
            return;
        }
        cardNameView.inflate();
        cardNameView.setVisibility(View.VISIBLE);
        cardNameContainer = (EditableCardNameContainerNew) findViewById(R.id.ll_car_key);
        cardNameContainer.setTitle(getString(R.string.card_name));
        cardNameContainer.setName(cardItem.getCardName());
        cardNameContainer.setPadding(0, DensityUtils2.dp2px(8), 0, DensityUtils2.dp2px(8));
        findViewById(R.id.car_key_overdue_tips).setVisibility(View.GONE);
    }

    /**
     * Shows the vehicle identifier row only for isBYDNfc keys, and greys its texts when the key is
     * not available.
     */
    public final void inflateBydLayout() {
        if (getCurrentCarKey().isBYDNfc()) {
            bydVehicleLayout = findViewById(R.id.ll_byd_layout);
            if (bydVehicleLayout == null) return;
            bydVehicleLayout.setVisibility(View.VISIBLE);
            TextView content = bydVehicleLayout.findViewById(R.id.mz_select_item_button_text);
            content.setText(getCurrentCarKey().getVehicleIdentifier());
            if (!getCurrentCarKey().isAvailable()) {
                tintDisabledTexts();
            }
        }
    }

    /**
     * Greys the page's item title and name text, and also the vehicle row when that row was set
     * up; showDeleteFailed uses this as well.
     */
    public final void tintDisabledTexts() {
        int color = getColor(com.elterix.net.R.color.fd_sys_color_state_disabled_default);
        ((TextView) findViewById(R.id.mz_item_title)).setTextColor(color);
        ((TextView) findViewById(R.id.card_name_tv)).setTextColor(color);
        if (bydVehicleLayout != null) {
            ((TextView) bydVehicleLayout.findViewById(R.id.mz_item_title)).setTextColor(color);
            ((TextView) bydVehicleLayout.findViewById(R.id.mz_select_item_button_text)).setTextColor(color);
        }
    }

    public static void logVehicleInfoUpdated(Result result) {
        LogUtils.info(LOG_TAG, "DKUpdateVehicleInfoJob: " + result);
    }

    /**
     * Sets up 3C keys only. It shows the external auth row, may swap cardItem for the key bound to
     * the same vehicle, and starts a DKF refresh. It then shows the share and info rows for
     * available or activation-failed keys, and otherwise watches the activation session.
     */
    public final void init3C() {
        if (getCurrentCarKey() == null || !getCurrentCarKey().supports3C()) {
            LogUtils.debug(LOG_TAG, "init3C not ccc, skip");
            return;
        }
        inflateExternalAuthManager();
        LogUtils.debug(LOG_TAG, "init3C: sessionId = " + getCurrentCarKey().getSessionId());
        // Replacing cardItem here changes what every later getter on the page reads, including the
        // DKF job queued just below.
        if (CarKeyUtils.isBydBrand(getCurrentCarKey().getBrandId()) && getCurrentCarKey().getVehicleIdentifier() != null) {
            CarKeyItem bindingCarKey = CarKeyUtils.findBindingCarKey(getCurrentCarKey().getVehicleIdentifier());
            if (bindingCarKey != null) {
                cardItem = bindingCarKey;
            }
        }
        JobManager.getInstance().addJob(new DKUpdateFromDkfJob(getCurrentCarKey(), result -> onDkfUpdated(result)));
        if (getCurrentCarKey().is3cAvailable() || getCurrentCarKey().is3cCardActiveFailed()) {
            LogUtils.debug(LOG_TAG, "init3C is3cAvailable");
            // The key data is parsed as JSON, and a null result is not logged.
            DigitalKeyData digitalKeyData = getCurrentCarKey().getDigitalKey();
            if (digitalKeyData != null) {
                LogUtils.info(LOG_TAG, "friendVerifiedStatus = " + digitalKeyData.getFriendVerifiedStatus());
            }
            inflateShareManager();
            if (CarKeyUtils.supportsCarKeyInfo(getBrandId())) {
                inflateCarKeyInfo();
            }
        } else {
            LogUtils.debug(LOG_TAG, "init3C unActive or redeeming");
            String sessionId = getCurrentCarKey().getSessionId();
            // An empty session id and a known session both lead to watching the activation. Only a
            // set id with no matching session marks the key as failed.
            if (TextUtils.isEmpty(sessionId)) {
                LogUtils.info(LOG_TAG, "before watchUnActiveCard, SessionId null => " + getCurrentCarKey().getVirtualCardRefId());
                CCCCarKeyHelper.watchUnActiveCard(this, getCurrentCarKey());
            } else if (CCCCarKeyHelper.findSession(sessionId) != null) {
                CCCCarKeyHelper.watchUnActiveCard(this, getCurrentCarKey());
            } else {
                // Debug builds return here and leave the stored record unchanged.
                if (DebugFlags.IS_DEBUG) return;
                LogUtils.info(LOG_TAG, "Cannot find session from dkf, set friend status failed!!!");
                // 找不到会话，标记为开通失败
                BaseCardItem item = getCurrentCarKey();
                item.setActivateStatus(5);
                item.setCardStatus(22);
                new BaseCardItemStore(MeizuPayApp.getInstance()).save(item);
            }
        }
    }

    /**
     * Callback of the DKF job, and its argument is only logged. It parses the stored key JSON just
     * to log the expiry of non-owner keys, then queues a vehicle info update in every case.
     */
    public final void onDkfUpdated(Boolean toast) {
        LogUtils.debug(LOG_TAG, "Update key info from DKF success?" + toast);
        DigitalKeyData digitalKey = new Gson().fromJson(getCurrentCarKey().getDigitalKeyData(), DigitalKeyData.class);
        if (digitalKey != null) {
            String notAfterTime = digitalKey.getNotAfterTime();
            if (!getCurrentCarKey().isOwnerKey()) {
                LogUtils.debug(LOG_TAG, "notAfterTime = " + notAfterTime + " - " + DateUtils.parseToMillis(notAfterTime));
            }
        }
        JobManager.getInstance().addJob(new DKUpdateVehicleInfoJob(getCurrentCarKey(), result -> logVehicleInfoUpdated(result)));
    }

    /**
     * Waits 500 ms after the vehicle info update before showing the external auth UI, so the UI
     * appears after the update has finished.
     */
    public final void onOemInfoUpdated(Result result) {
        LogUtils.info(LOG_TAG, "onVehicleOemAuthEvent: DKUpdateVehicleInfoJob: " + result);
        postDelayed(this::showOemAuth, 500);
    }

    /**
     * Through OwnerActionCallback, the bind-BLE flow opens whether the auth UI completes, is
     * cancelled or succeeds.
     */
    public final void showOemAuth() {
        CarKeyUiManager.getInstance().showExternalAuth(this, getCurrentCarKey(), new OwnerActionCallback(this));
    }

    /**
     * The row shows only when the key has extra auth abilities and supports external auth. In
     * either failing case a row that was already found is hidden and the method returns before
     * updateItemBackgrounds.
     */
    public final void inflateExternalAuthManager() {
        if (getCurrentCarKey().getExtraAuthAbilities() == null) {
            if (authManagerLayout != null) {
                authManagerLayout.setVisibility(View.GONE);
            }
            return;
        }
        authManagerLayout = findViewById(R.id.ll_auth_manager);
        if (!getCurrentCarKey().supportsExternalAuth()) {
            if (authManagerLayout != null) {
                authManagerLayout.setVisibility(View.GONE);
            }
            return;
        }

        LogUtils.info(LOG_TAG, "inflateExternalAuthManager" + " showExAuth");

        // All four bottom rows live in one shared stub. The first inflate method to run inflates
        // it; the stub then no longer resolves, and later methods find their rows directly. The
        // inflate methods for the info, share and bind-BLE rows follow the same pattern.
        if (authManagerLayout == null) {
            ViewStub viewStub = findViewById(R.id.stub_bottom_views);
            if (viewStub != null) {
                viewStub.inflate();
                authManagerLayout = findViewById(R.id.ll_auth_manager);
            }
            if (authManagerLayout == null) {
                LogUtils.debug(LOG_TAG, "inflateExternalAuthManager: authManagerLayout==null");
                return;
            }
        }
        TextView title = authManagerLayout.findViewById(com.bun.miitmdid.R.id.title);
        if (title != null) {
            LogUtils.debug(LOG_TAG, "inflateExternalAuthManager title show");
            title.setText(R.string.car_key_external_auth_manage);
        }
        authManagerLayout.setOnClickListener(this::onExternalAuthClicked);
        authManagerLayout.setVisibility(View.VISIBLE);
        updateItemBackgrounds();
    }

    /**
     * The info row is shown only for an active key that has been authorized; a click opens
     * CarKeyInformationActivity for the current key.
     */
    public final void inflateCarKeyInfo() {
        carKeyInfoLayout = findViewById(R.id.carkey_info_layout);
        if (carKeyInfoLayout == null) {
            ViewStub viewStub = findViewById(R.id.stub_bottom_views);
            if (viewStub != null) {
                viewStub.inflate();
                carKeyInfoLayout = findViewById(R.id.carkey_info_layout);
            }
            if (carKeyInfoLayout == null) {
                LogUtils.debug(LOG_TAG, "inflateCarKeyInfo: carKeyInfoLayout==null");
                return;
            }
        }
        LogUtils.debug(LOG_TAG, "inflateCarKeyInfo item_car_key_info show");
        TextView title = carKeyInfoLayout.findViewById(com.bun.miitmdid.R.id.title);
        if (title != null) {
            LogUtils.debug(LOG_TAG, "inflateCarKeyInfo title show");
            title.setText(R.string.car_key_info);
        }
        carKeyInfoLayout.setOnClickListener(this::onCarKeyInfoClicked);
        boolean showInfo = getCurrentCarKey().isActive() && getCarKeyItem().hasBeenAuthorized();
        LogUtils.debug(LOG_TAG, "inflateCarKeyInfo" + " showInfo=" + showInfo);
        carKeyInfoLayout.setVisibility(showInfo ? View.VISIBLE : View.GONE);
        updateItemBackgrounds();
    }

    public final void onCarKeyInfoClicked(View view) {
        startActivity(CarKeyInformationActivity.createIntent(this, getCurrentCarKey()));
    }

    /**
     * Authorized keys open the management page; other keys start authorization with no callback.
     */
    public final void onExternalAuthClicked(View view) {
        if (getCurrentCarKey().hasBeenAuthorized()) {
            startActivity(CCCExternalAuthManageActivity.createIntent(CarKeyDetailsActivity.this, getCurrentCarKey()));
        } else {
            CarKeyUiManager.getInstance().startAuthorization(this, getCurrentCarKey(), null);
        }
    }

    /**
     * Visible only for an owner key that is active. refreshViews calls this again on each resume,
     * so the row follows state changes.
     */
    public final void inflateShareManager() {
        shareManagerLayout = findViewById(R.id.manager_carkey_layout);
        if (shareManagerLayout == null) {
            ViewStub viewStub = findViewById(R.id.stub_bottom_views);
            if (viewStub != null) {
                viewStub.inflate();
                shareManagerLayout = findViewById(R.id.manager_carkey_layout);
            }
            if (shareManagerLayout == null) {
                LogUtils.debug(LOG_TAG, "inflateShareManager: managerLayout==null");
                return;
            }
        }
        LogUtils.debug(LOG_TAG, "inflateShareManager item_manager_carkey show");
        TextView title = shareManagerLayout.findViewById(com.bun.miitmdid.R.id.title);
        if (title != null) {
            LogUtils.debug(LOG_TAG, "inflateShareManager title show");
            title.setText(R.string.car_key_share_manager);
        }
        shareManagerLayout.setOnClickListener(this::onShareManagerClicked);
        boolean showManager = getCurrentCarKey().isOwnerKey() && getCurrentCarKey().isActive();
        LogUtils.debug(LOG_TAG, "inflateShareManager" + " showManager=" + showManager);
        shareManagerLayout.setVisibility(showManager ? View.VISIBLE : View.GONE);
        updateItemBackgrounds();
    }

    public final void onShareManagerClicked(View view) {
        startActivity(CCCManagerActivity.createIntent(this, getCurrentCarKey()));
    }

    /**
     * Decides the bind-BLE row. For BT key types it shows for owner keys that have a vehicle
     * identifier and no BLE identifier yet, on a BLE-only model or without UWB, and not of the
     * isBydBrand brand. For other types it shows when the matched OEM model's protocol type parses
     * to a BT type, with unparsable text read as 0.
     */
    public final void inflateBindBle() {
        bindBleLayout = findViewById(R.id.bind_ble_layout);
        if (bindBleLayout == null) {
            ViewStub viewStub = findViewById(R.id.stub_bottom_views);
            if (viewStub != null) {
                viewStub.inflate();
                bindBleLayout = findViewById(R.id.bind_ble_layout);
            }
            if (bindBleLayout == null) {
                LogUtils.debug(LOG_TAG, "inflateBindBle: mBindBleLayout==null");
                return;
            }
        }
        LogUtils.debug(LOG_TAG, "inflateBindBle item_bind_ble show");
        TextView title = bindBleLayout.findViewById(com.bun.miitmdid.R.id.title);
        if (title != null) {
            LogUtils.debug(LOG_TAG, "inflateBindBle title show");
            title.setText(getCurrentCarKey().isBTCard() ? "绑定CCC钥匙" : "绑定蓝牙无感解锁");
        }
        DKVehicleOem.Brand.Model oemModel = getOemModel();
        LogUtils.info(LOG_TAG, "inflateBindBle: " + (oemModel == null ? "null" : oemModel.modelName + ", " + oemModel.protocolType));
        // The click uses the model matched when the row was inflated; the model is matched again
        // on each resume, and a null model makes taps do nothing.
        bindBleLayout.setOnClickListener(v -> onBindBleClicked(oemModel, v));
        boolean showBindBle;

        if ((CarKeyTypeUtils.isBtType(getCurrentCarKey().getCarKeyType()))) {
            showBindBle = (CarKeyUtils.isBleOnlyModel(getCurrentCarKey().getCarModel())
                    || !getCarKeyItem().supportsUwb())
                    && getCarKeyItem().isOwnerKey()
                    && !TextUtils.isEmpty(getCarKeyItem().getVehicleIdentifier())
                    && TextUtils.isEmpty(getCarKeyItem().getBleIdentifier())
                    && !CarKeyUtils.isBydBrand(getCarKeyItem().getBrandId());
        } else {
            showBindBle = oemModel != null
                    && CarKeyTypeUtils.isBtType(NumberUtils.toInt(oemModel.protocolType, 0));
        }
        // Registers the page for proxy callbacks such as onPairingUrlResponse; onDestroy removes
        // it from every proxy instance.
        if (showBindBle && getCurrentCarKey().isBTCard()) {
            CarKeyServiceProxy.getInstance(getCurrentCarKey().getBrandId()).addListener(this);
        }
        LogUtils.debug(LOG_TAG, "inflateBindBle" + " showBindBle=" + showBindBle);
        bindBleLayout.setVisibility(showBindBle ? View.VISIBLE : View.GONE);
        updateItemBackgrounds();
    }

    /**
     * Cast read of the brand id; it needs cardItem to be a non-null CarKeyItem.
     */
    public final int getBrandId() {
        return ((CarKeyItem) cardItem).getBrandId();
    }

    /**
     * For BT cards, sets the matched model's own protocol type to "4" before binding; no copy is
     * made here. Other keys start the plain bind-BLE flow.
     */
    public final void onBindBleClicked(DKVehicleOem.Brand.Model oemModel, View view) {
        if (oemModel == null) {
            return;
        }
        if (getCurrentCarKey().isBTCard()) {
            oemModel.protocolType = String.valueOf(4);
            CarKeyModelUpdater.bindModel(this, getCurrentCarKey().getBrandId(), oemModel);
        } else {
            CarKeyActionHelper.startBindBle(this, getCurrentCarKey());
        }
    }

    /**
     * Any exception during the lookup is logged and gives null. That null hides the bind row for
     * non-BT keys and makes taps do nothing.
     */
    public final DKVehicleOem.Brand.Model getOemModel() {
        DKVehicleOem.Brand.Model oemModel = null;
        try {
            DKVehicleOem.Brand.Model[] models = CarKeyUtils.getOemModels(
                    getCurrentCarKey().getBrandId());
            oemModel = CarKeyUtils.findModel(getCarKeyItem(), models);
        } catch (Exception e) {
            Log.i(LOG_TAG, "getOemModel: " + e.getMessage());
        }
        return oemModel;
    }

    /**
     * Proxy callback that opens the pairing URL through CarKeyRootActivity; the brand and vin
     * arguments are only received.
     */
    @Override
    public void onPairingUrlResponse(int brandId, String vin, String url) {
        LogUtils.info(LOG_TAG, "onPairingUrlResponse: " + url);
        MapEncoder.startActivitySafely(this, CarKeyRootActivity.buildPairingIntent(this, url, LOG_TAG));
    }

    /**
     * Tips are chosen in this order. Third-party app keys get a fixed text with this app's name.
     * Local 3C keys get a collect-cancel text while being collected, an empty tip when not the
     * owner's, and the owner unbind tip otherwise. Other local keys use the base tip, and BLE or
     * network keys get a tip naming the brand's app.
     */
    @Override
    public String getDeleteTips() {
        if (CarKeyUtils.isThirdPartyAppKey(getBrandId())) {
            return String.format("仅解绑 %s 中的车钥匙，不影响“小鹏汽车”中车钥匙的使用",
                    MeizuPayApp.getAppName());
        }
        if (!getCurrentCarKey().isBleCarKey() && !getCurrentCarKey().isNet()) {
            if (getCurrentCarKey().supports3C()) {
                if (getCurrentCarKey().is3cOpening()) {
                    return "取消领取后，该分享链接会失效，需要车主重新分享后才能重新领取。";
                }
                if (!getCurrentCarKey().isOwnerKey()) {
                    return "";
                }
                return getString(R.string.car_key_unbind_owner_tips);
            }
            return super.getDeleteTips();
        }
        return String.format(getString(R.string.unbind_third_party_tips), CarKeyUtils.getAppName(this, getBrandId()));
    }

    /**
     * While the key is being collected, the button reads cancel-collect. shouldShowDeleteEntry
     * hides the standard entry, and the popup's delete item still opens the dialog.
     */
    @Override
    public String getDeleteButtonText() {
        if (getCurrentCarKey().is3cOpening()) {
            return getString(R.string.cancel_collect);
        }
        return super.getDeleteButtonText();
    }

    @Override
    public boolean shouldShowDeleteEntry() {
        if (getCurrentCarKey().is3cOpening()) {
            return false;
        }
        return super.shouldShowDeleteEntry();
    }

    public final void showDeleteFailed() {
        tintDisabledTexts();
        showUnbindFailedDialog();
    }

    /**
     * A null or failed response posts showDeleteFailed through runOnUiThread; success only logs.
     * hideLoading runs in both cases.
     */
    public final void onCarKeyDeleteResult(SnbResultModel response) {
        LogUtils.debug(LOG_TAG, "onResponse: " + response);
        if (response != null && response.isSuccess()) {
            AppLogger.with(LOG_TAG).log("delete car key success.");
        } else {
            runOnUiThread(this::showDeleteFailed);
        }
        hideLoading();
    }

    public final void onDeleteResponse(SnbResultModel response) {
        LogUtils.debug(LOG_TAG, "onResponse: " + response);
        hideLoading();
    }

    @Override
    protected String getServiceNumber() {
        return getCarKeyItem().getServiceNumber();
    }

    public final CarKeyItem getCarKeyItem() {
        return (CarKeyItem) cardItem;
    }

    /**
     * Removes a 3C key. Taps less than 1 s apart are dropped: a tap at 10000 ms after one at 9400
     * ms gives 600 < 1000 and returns. The stored time still moves to 10000, so steady tapping
     * keeps being dropped.
     */
    public final void invokeRemoveCCCCard() {
        LogUtils.debug(LOG_TAG, "invokeRemoveCCCCard: last " + lastRemoveTimeMillis.get());
        synchronized (lastRemoveTimeMillis) {
            long current = System.currentTimeMillis();
            long old = lastRemoveTimeMillis.getAndSet(current);
            if (current - old < 1000) {
                // 两次点击间隔小于1s，拦截本次点击
                LogUtils.info(LOG_TAG, "invokeRemoveCCCCard trigger twice, skip");
                return;
            }
        }

        // Authorized isBydBrand keys are unbound through the proxy before the 3C removal starts,
        // whichever branch follows.
        if (CarKeyUtils.isBydBrand(getCurrentCarKey().getBrandId())
                && getCurrentCarKey().hasBeenAuthorized()
        ) {
            CarKeyServiceProxy.getInstance(getCurrentCarKey().getBrandId()).unbindCarKey(getCurrentCarKey());
        }

        // Captured for the timeout runnable, which checks this id against the helper's list.
        final String cardId = getCarKeyItem().getCardId();

        if (getCurrentCarKey().is3cOpening()) {
            // 未开通完成，直接删除本地记录
            new BaseCardItemStore(this).deleteByVirtualCardRefId(getCarKeyItem().getVirtualCardRefId());
            ToastHelper.show(getString(R.string.car_key_collect_cancel_tip));
        } else {
            // A 10 s timeout runs onRemoveTimeout unless either callback cancels it first; both
            // callbacks hide loading and cancel it.
            showLoading(getString(R.string.loading_wallet));
            Runnable runnable = () -> {
                onRemoveTimeout(cardId);
            };
            postDelayed(runnable, 10 * 1000);
            CCCCarKeyHelper.removeCard(cardId, new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastHelper.show(msg);
                    }
                    hideLoading();
                    removeCallbacks(runnable);
                }

                @Override
                public void onSuccess() {
                    hideLoading();
                    removeCallbacks(runnable);
                    ToastHelper.show(getString(R.string.car_key_delete_success));

                    // After a successful removal, a key that also has a BLE identifier is unbound
                    // from the proxy as well.
                    if (getCurrentCarKey() != null) {
                        if (!TextUtils.isEmpty(getCarKeyItem().getBleIdentifier())) {
                            // 同时解绑本地蓝牙钥匙
                            LogUtils.info(LOG_TAG, "invokeRemoveCCCCard: unbind ble car key!!!");
                            CarKeyServiceProxy.getInstance(getCurrentCarKey().getBrandId())
                                    .unbindCarKey(getCurrentCarKey());
                        }
                    }
                }
            });
        }
    }

    /**
     * On timeout, decides from the helper's current list of ids. A null list, or a list that still
     * holds the id, shows a timeout toast. Otherwise the removal is treated as done: the local
     * record is deleted, and so is the digital key when a vehicle identifier is set. Loading hides
     * in both cases.
     */
    public final void onRemoveTimeout(String cardId) {
        List<String> list = CCCCarKeyHelper.getCardIds();
        if (list == null || list.contains(cardId)) {
            ToastUtils.showMessage(getString(R.string.car_key_delete_timeout));
        } else {
            // 找不到现有卡，认为是删除成功的，并直接执行删除逻辑
            new BaseCardItemStore(this).deleteByVirtualCardRefId(getCarKeyItem().getVirtualCardRefId());

            if (!TextUtils.isEmpty(getCarKeyItem().getVehicleIdentifier())) {
                DckSdkHandler.removeDigitalKey(null);
            }
        }
        hideLoading();
    }

    /**
     * Decides the popup's BLE item. With no key, it depends on BT key support and card usability.
     * Brand 99 never shows it. Otherwise it needs a 3C key, BT key support and a usable card.
     */
    public boolean shouldShowPopup() {
        CarKeyItem carKeyItem = getCurrentCarKey();
        if (carKeyItem == null) {
            return AppConfig.isBluetoothKeySupported() && isCardUsable();
        }
        if (getCurrentCarKey().getBrandId() == 99) {
            return false;
        }
        return (getCurrentCarKey().supports3C() && AppConfig.isBluetoothKeySupported() && isCardUsable());
    }

    /**
     * Reuses one popup for every show. The offset puts it left of the button: a popup 300 wide
     * gives x = 90 - 300 = -210, with y = 3. The button dims to 0.2 while the popup shows.
     */
    private void showMorePopup(View v) {
        if (morePopup == null) {
            morePopup = new CarKeyPopupMenu(this);
        }
        int offsetX = -morePopup.getWidth() + 90;
        morePopup.show(v, offsetX, 3);
        if (morePopup.isShowing()) {
            moreButton.setAlpha(0.2f);
            morePopup.setBackgroundAlpha(0.96f, this);
        }
        morePopup.setBleItemVisible(shouldShowPopup());
        // For 3C keys the checkbox state comes from the 3C helper through updateBtViewDelayed; for
        // other keys it comes from the key's own flag.
        if (getCurrentCarKey().supports3C()) {
            updateBtViewDelayed();
        } else {
            morePopup.setBleChecked(getCurrentCarKey().isBlePassiveUnlockEnabled());
        }
        if (getCurrentCarKey().is3cOpening()) {
            morePopup.setDeleteText(getString(R.string.car_key_cancel_collect));
        } else {
            morePopup.setDeleteText(getString(R.string.car_key_unbind));
        }
        // The listeners are set again on every show, so they always point at the current popup and
        // page.
        morePopup.setOnItemClickListener(position -> onPopupItemSelected(position));
        morePopup.setOnDismissListener(() -> onPopupDismissed());
    }

    /**
     * Restores the button and background alpha that showMorePopup lowered.
     */
    public final void onPopupDismissed() {
        moreButton.setAlpha(1f);
        morePopup.setBackgroundAlpha(1f, this);
    }

    /**
     * Sets moreButton, which showMorePopup and onPopupDismissed use without null checks. The back
     * icon calls the base onBackPressed directly, so it skips this page's add-flow redirect to
     * HomeActivity.
     */
    private void initTitleBar() {
        View titleBar = findViewById(R.id.card_detail_title_bar);
        findViewById(R.id.action_bar_layout_card_detail).setVisibility(View.VISIBLE);
        moreButton = findViewById(R.id.card_detail_title_more);
        moreButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSafeClick(View v) {
                showMorePopup(v);
            }
        });
        if (titleBar != null) {
            ViewUtils.fitStatusBar(titleBar);
        }
        ImageView backButton = findViewById(R.id.mz_titlebar_icon_back);
        View titleBarUnderside = findViewById(R.id.view_titlebar_underside);
        if (isTransparentTitle()) {
            backButton.setImageResource(R.drawable.selector_title_bar_card_detail_back_icon);
            titleBarUnderside.setVisibility(View.VISIBLE);
        } else {
            backButton.setImageResource(com.elterix.net.R.drawable.mz_titlebar_ic_back_dark);
            titleBarUnderside.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarKeyDetailsActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Position 0 is the BLE toggle and position 1 opens the delete dialog. For 3C keys, ticking
     * asks for Bluetooth first, and OemAuthResultCallback then enables unlock or unticks the box;
     * unticking switches unlock off directly. Other keys store the flag on the key itself.
     */
    public final void onPopupItemSelected(int position) {
        LogUtils.debug(LOG_TAG, " position: " + position + " status: " + morePopup.isBleChecked());
        if (position == 0) {
            if (getCurrentCarKey().supports3C()) {
                if (morePopup.isBleChecked()) {
                    DeviceUtils.requestBluetooth(this, new OemAuthResultCallback(this));
                } else {
                    CCCCarKeyHelper.setBleUnlockEnabled(this, false);
                }
            } else {
                CarKeyUtils.setBlePassiveUnlockEnabled(getCurrentCarKey(), morePopup.isBleChecked());
            }
            morePopup.setBleChecked(morePopup.isBleChecked());
        } else if (position == 1) {
            super.showDeleteDialog();
        }
    }

    /**
     * When the popup exists and Bluetooth is on, the checkbox reads the helper's state at once.
     * Otherwise a refresh is posted to land 2 s after the previous update: a call 500 ms after the
     * last waits 1500 ms, and one 3 s after runs with no delay.
     */
    public final void updateBtViewDelayed() {
        long current = System.currentTimeMillis();
        long delta = current - lastBtUpdateTimeMillis;
        lastBtUpdateTimeMillis = current;
        if (morePopup != null && CarKeyServiceProxy.isBluetoothEnabled(this)) {
            morePopup.setBleChecked(CCCCarKeyHelper.isBleUnlockEnabled());
        } else {
            LogUtils.debug(LOG_TAG, "updateBtViewDelay: " + Math.max(0, 2000 - delta));
            postDelayed(() -> {
                refreshBtViewState();
            }, Math.max(0, 2000 - delta));
        }
    }

    /**
     * Unticks the box when Bluetooth is off, and does nothing before the popup exists.
     */
    public final void refreshBtViewState() {
        if (morePopup != null) {
            if (CarKeyServiceProxy.isBluetoothEnabled(this)) {
                morePopup.setBleChecked(CCCCarKeyHelper.isBleUnlockEnabled());
            } else {
                morePopup.setBleChecked(false);
            }
        }
    }

    /**
     * Undoes the bus registration made in initViews, walks every proxy instance to undo the
     * listener adds from inflateBindBle, and releases the session when the key has one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (getCurrentCarKey() != null && !TextUtils.isEmpty(getCurrentCarKey().getSessionId())) {
            CCCCarKeyHelper.releaseSession(getCurrentCarKey().getSessionId());
        }
        SparseArray<CarKeyServiceProxy> proxies = CarKeyServiceProxy.getInstances();
        for (int i = 0; i < proxies.size(); i++) {
            CarKeyServiceProxy proxy = proxies.get(proxies.keyAt(i));
            if (proxy != null) {
                proxy.removeListener(this);
            }
        }
    }

    /**
     * Runs on the main thread. Only an end event after a begin seen by this page counts. On
     * success it queues a vehicle info update, whose result leads to showOemAuth 500 ms later. The
     * flag clears after any end event that passes the check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVehicleOemAuthEvent(VehicleOemAuthEvent event) {
        LogUtils.debug(LOG_TAG, "onVehicleOemAuthEvent " + new Gson().toJson(event));
        if (event.isBegin()) {
            oemAuthInProgress = true;
        } else if (event.isEnd()) {
            if (!oemAuthInProgress) return;
            if (event.isSuccess()) {
                JobManager.getInstance().addJob(new DKUpdateVehicleInfoJob(getCarKeyItem(), result -> {
                    onOemInfoUpdated(result);
                }));
            }
            oemAuthInProgress = false;
        }
    }

    /**
     * Set by a begin event and cleared after the next end event; end events with no begin seen
     * here are ignored.
     */
    public boolean oemAuthInProgress;

    /**
     * Receives the Bluetooth request result, which must be a non-null Boolean. False unticks the
     * popup box and true enables BLE unlock. Both reset lastBtUpdateTimeMillis, so the next
     * updateBtViewDelayed waits close to the full 2 s.
     */
    public static class OemAuthResultCallback implements ResultCallback {
        private final CarKeyDetailsActivity activity;

        public OemAuthResultCallback(CarKeyDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(Object enable) {
            activity.lastBtUpdateTimeMillis = System.currentTimeMillis();
            if (!(Boolean) enable) {
                activity.morePopup.setBleChecked(false);
            } else {
                CCCCarKeyHelper.setBleUnlockEnabled(activity, true);
            }
        }
    }

    /**
     * All three outcomes open the bind-BLE flow for the page's current key, as read when the
     * callback fires.
     */
    public static class OwnerActionCallback implements ResultCallback {

        private final CarKeyDetailsActivity activity;

        public OwnerActionCallback(CarKeyDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete() {
            CarKeyActionHelper.startBindBle(activity, activity.getCurrentCarKey());
        }

        @Override
        public void onCancel() {
            CarKeyActionHelper.startBindBle(activity, activity.getCurrentCarKey());
        }

        @Override
        public void onSuccess() {
            CarKeyActionHelper.startBindBle(activity, activity.getCurrentCarKey());
        }
    }
}
