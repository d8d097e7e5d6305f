/*
 * Shows a car key's share management screen: the car image, or the brand logo and badge, plus a
 * list of the receivers the key was shared with, loaded through DKShareQueryJob for
 * keyItem.getCn(). The detail and share screens are pushed as fragments into the content
 * container. When the back stack empties, the title, the share button and the list are restored,
 * and the list is fetched again. Shares still pending get session listeners that report through
 * sharingListener, which checks receipt and refreshes the list; onDestroy stops those listeners.
 * EventBus events for card deletion and for refresh requests close the screen or reload the list.
 */
package com.meizu.mznfcpay.carkey.ui.cccManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velnevio.digitalkey.DigitalKeySharingSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.meizu.mznfcpay.util.MapEncoder;
import android.widget.Toast;
import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.ManageCardsActivity;
import com.meizu.mznfcpay.carkey.eventbus.DkShareFlashEvent;
import com.meizu.mznfcpay.carkey.job.DKShareQueryJob;
import com.meizu.mznfcpay.carkey.job.DKShareReceivedJob;
import com.meizu.mznfcpay.carkey.model.CCCReceiverInfo;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.SupportDevicesResult;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyBrandChecker;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.event.CardDeleteEvent;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.network.MzCarKeyServerAccess;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.ExecutorHolder;
import com.meizu.mznfcpay.util.InputMethodUtils;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.common.util.DensityUtils2;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import click.SingleClickListener;

import throttle.CarKeyConfig;
import screen.ShadowConfig;

import session.SessionCache;

import sharing.CCCShareFragment;
import sharing.ReceiverDetailFragment;

import ui.ViewUtils;

import log.Logger2;

public class CCCManagerActivity extends AbsMeizuPayActivity {

    private static final String TAG = "CCCManagerActivity";

    public BottomButtonBar bottomButtonBar;
    public ViewGroup container;
    public View contentView;
    public View listContainer;
    public ImageView carImage;
    public ImageView brandLogo;
    public ImageView brandBadge;
    public TextView emptyView;
    public MzRecyclerView recyclerView;
    /**
     * Holds the receivers shown in the list; the share-count check and findReceiverByPhone both
     * read from it.
     */
    public CCCReceiverAdapter adapter;

    public ImageView shareButton;
    public TextView titleText;

    /**
     * Resolved in onCreate from the intent. If it stays null, onCreate finishes before initViews,
     * so later methods dereference it without checks.
     */
    public CarKeyItem keyItem;
    /**
     * Filled by loadSupportDevices on a background executor and read when the share button is
     * clicked, so it stays null until that query returns a result.
     */
    public String supportDevices;
    /**
     * Session ids of the pending shares from the last non-empty load; listeners are started for
     * them at load time and stopped in onDestroy.
     */
    public List<String> sessionIds;

    /**
     * The key travels as a parcelable under CARD_ITEM, which is the first extra onCreate looks
     * for.
     */
    public static Intent createIntent(Context context, CarKeyItem keyItem) {
        Intent intent = new Intent(context, CCCManagerActivity.class);
        intent.putExtra("CARD_ITEM", keyItem);
        return intent;
    }

    private void initViews() {
        bottomButtonBar = findViewById(R.id.bottombar_ccc);
        contentView = findViewById(R.id.card_detail_fragment_container);
        container = findViewById(R.id.container);
        listContainer = container.findViewById(R.id.content);
        carImage = container.findViewById(R.id.dk_detail_car_img);
        brandLogo = container.findViewById(R.id.car_brand_logo);
        brandBadge = container.findViewById(R.id.dk_detail_car_badge);

        emptyView = container.findViewById(R.id.tv_no_data);
        recyclerView = container.findViewById(R.id.receive_list);
        View shadow = findViewById(R.id.shadow_view);
        //header
        findViewById(R.id.header_ccc).setVisibility(View.VISIBLE);
        titleText = findViewById(R.id.tx_title_header);
        findViewById(R.id.iv_share_cancel).setVisibility(View.GONE);
        shareButton = findViewById(R.id.iv_setting_share);
        shareButton.setVisibility(View.VISIBLE);

        titleText.setText(getString(R.string.title_ccc_manager));

        shareButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Passes whatever supportDevices holds at click time, which is null if the device
                // query has not finished.
                startActivity(CCCShareExplainActivity.createIntent(CCCManagerActivity.this, supportDevices));
            }
        });

        View closeBtn = findViewById(R.id.iv_setting_back);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodUtils.hideKeyboard(getCurrentFocus());
                CCCManagerActivity.super.onBackPressed();
            }
        });

        // The shadow view may be missing from the layout, so it is styled only when it is found.
        if (shadow != null) {
            ViewUtils.setShadowStyle(shadow, ShadowConfig.DEFAULT);
            ViewUtils.setShadowColor(shadow, ActivityUtil.getShadowColor(getActivityContext()));
        }

        ActivityUtil.applyBadgeStyle(brandBadge);

        // A brand with its own background image gets a URL-based image, and a brand flagged for
        // the default background gets the bundled placeholder. In both cases the large car image
        // is shown and the logo and badge are hidden; every other brand shows the logo plus the
        // badge instead.
        boolean isNotSpecial = CarKeyUtils.hasCarBackgroundImage(keyItem.getBrandId());
        if (CarKeyUtils.useDefaultCarBackground(keyItem.getBrandId()) || isNotSpecial) {
            // 大背景
            if (isNotSpecial) {
                Glide.with(this).load(CarKeyUtils.getCarBackgroundUrl(keyItem.getBrandId(), keyItem.getCarModel(), keyItem.getVehicleColor()))
                        .into(carImage);
            } else {
                // The signature keys Glide's cache on brand and model, so the same placeholder
                // resource is cached separately per pair, for example under "12-X".
                Glide.with(this).load(R.mipmap.car_key_placeholder_card)
                        .signature(new ObjectKey(keyItem.getBrandId() + "-" + keyItem.getCarModel())).into(carImage);
            }
            // 大背景
            carImage.setVisibility(View.VISIBLE);
            brandLogo.setVisibility(View.GONE);
            brandBadge.setVisibility(View.GONE);

        } else { // 其她品牌
            // 大背景
            carImage.setVisibility(View.GONE);
            brandLogo.setVisibility(View.VISIBLE);
            brandBadge.setVisibility(View.VISIBLE);
            MeizuPayApp.getInstance().getImageRequest().load(
                    CarKeyUtils.getCarImageUrl(keyItem.getBrandId(), keyItem.getCarModel(), keyItem.getVehicleColor())
                ).into(brandLogo);

            // The badge height depends on the brand: 32 dp for large badges and 18 dp otherwise,
            // converted to pixels before layout.
            ViewGroup.LayoutParams layoutParams = brandBadge.getLayoutParams();
            layoutParams.height = DensityUtils2.dp2px(
                    CarKeyBrandChecker.isLargeBadge(keyItem.getBrandId()) ? 32 : 18);
            brandBadge.setLayoutParams(layoutParams);
            MeizuPayApp.getInstance().getImageRequest().load(
                    CarKeyUtils.getBrandBadgeUrl(keyItem.getBrandId())
            ).into(brandBadge);
        }

        adapter = new CCCReceiverAdapter();
        // Nested scrolling is off and the layout manager refuses both scroll directions, so the
        // list never scrolls by itself.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });

        bottomButtonBar.setListener(new BottomButtonBar.BottomButtonListener() {
            @Override
            public void onButtonClick() {
                // Opening the share screen is refused once there are more than six receivers: with
                // 6 it still opens, and with 7 a toast is shown instead.
                if (adapter.getReceiverCount() > 6) {
                    Toast.makeText(
                            CCCManagerActivity.this, getString(R.string.carkey_title_exceed_share_count), Toast.LENGTH_SHORT
                    ).show();
                } else {
                    showShareFragment();
                }
            }
        });
        adapter.setOnReceiverClickListener(receiver -> CCCManagerActivity.this.onReceiverSelected(receiver));

        // Debug builds fill the list with mock receivers one second after setup.
        if (DebugFlags.DEBUG) {
            runDelayed(() -> CCCManagerActivity.this.loadMockData(), 1000L);
        }

        // The detail and share fragments change the header. Once the back stack is empty again,
        // the manager title and share button come back and the list is refetched.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

                if (backStackCount == 0) {
                    titleText.setText(getString(R.string.title_ccc_manager));
                    shareButton.setVisibility(View.VISIBLE);
                    loadShareInfoList();
                }
                Logger2.i(TAG, "onBackStackChanged: backStackEntryCount=" + backStackCount);

                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    Logger2.d(TAG, "onBackStackChanged: fragment = " + fragment);
                }
            }
        });

        // querySupportDevices returns its result directly, so it runs on the shared executor
        // instead of the main thread.
        ExecutorHolder.getExecutor().execute(() -> CCCManagerActivity.this.loadSupportDevices());
    }

    /**
     * phoneNo must be non-null because equals is called on it; findReceiverByPhone rejects empty
     * input before calling this.
     */
    public static boolean matchesPhone(String phoneNo, CCCReceiverInfo r) {
        return phoneNo.equals(r.getPhoneNo());
    }

    /**
     * Callback handed to startSessionListeners. onUpdate reloads the list; onResult receives a
     * sharing session and asks the server whether that share was received.
     */
    public final ResultCallback sharingListener = new ResultCallback() {
        @Override
        public void onUpdate() {
            loadShareInfoList();
        }

        @Override
        public void onResult(Object result) {
            // The result is cast without a check, so only DigitalKeySharingSession values may be
            // delivered here.
            DigitalKeySharingSession session = (DigitalKeySharingSession) result;

            // If the screen is no longer valid, only this session's listener is stopped and
            // nothing else happens.
            if (!ActivityUtil.isActivityValid(CCCManagerActivity.this)) {
                Logger2.i(TAG, "Activity not running!!");
                CCCCarKeyHelper.stopSessionListener(session.getSessionId());
                return;
            }

            if (adapter != null) {
                JobManager.getInstance().addJob(
                        new DKShareReceivedJob(session.getMailboxId(), session.getAcceptedDigitalKeyId(),
                                new JobCallback<Boolean>() {
                                    @Override
                                    public void onResponse(Boolean received) {
                                        // When CarKeyConfig reports this key was hit within the
                                        // last 1000 ms, the response is dropped, so a burst of
                                        // responses leads to fewer reloads.
                                        if (CarKeyConfig.getInstance().isCalledWithin("friendReceivedCallback", 1_000L)) {
                                            Logger2.d(TAG, "Fast invoke friendReceivedCallback, skip");
                                            return;
                                        }

                                        Logger2.d(TAG, session.getSessionId() + "-" + session.getMailboxId()
                                                + " >received " + received);
                                        // Any non-null answer, true or false, reloads the list; a
                                        // null answer changes nothing.
                                        if (received != null) {
                                            loadShareInfoList();
                                        }
                                    }
                                }
                        )
                );
            }
        }
    };

    /**
     * The empty and non-empty runnables check this flag and apply their change only when it is
     * true, rechecking every 500 ms otherwise.
     */
    public boolean animationIdle = true;
    /**
     * 空样式
     */
    public final Runnable mEmptyRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting itself keeps this retrying every 500 ms until the flag turns true.
            if (!animationIdle) {
                runDelayed(this, 500L);
                Logger2.d(TAG, "mEmptyRunnable: animing ,skip");
                return;
            }
            // The adapter is cleared as well, so stale rows do not reappear when the list is shown
            // again.
            adapter.setReceivers(new ArrayList<>());
            Logger2.d(TAG, "mEmptyRunnable");
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    };

    /**
     * 有数据样式
     */
    public final Runnable mNoEmptyRunnable = new Runnable() {
        @Override
        public void run() {
            if (!animationIdle) {
                runDelayed(this, 500L);
                Logger2.d(TAG, "mNoEmptyRunnable: animing ,skip");
                return;
            }
            Logger2.d(TAG, "mNoEmptyRunnable");
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Both pending runnables are removed first, so only the latest requested state is applied even
     * if an earlier one was still waiting.
     */
    private void showEmpty() {
        Logger2.d(TAG, "showEmpty");
        removeRunnable(mEmptyRunnable); //取消之前的必须要加这个
        removeRunnable(mNoEmptyRunnable);
        // Posts at once when idle; otherwise it waits 500 ms before the runnable does its own
        // check.
        if (animationIdle) {
            runDelayed(mEmptyRunnable, 0);
        } else {
            runDelayed(mEmptyRunnable, 500L);
        }
    }

    /**
     * Mirrors showEmpty but only switches visibility; callers set the adapter's data themselves.
     */
    public final void showReceiver() {
        Logger2.d(TAG, "showReceiver");
        removeRunnable(mNoEmptyRunnable);
        removeRunnable(mEmptyRunnable);
        if (animationIdle) {
            runDelayed(mNoEmptyRunnable, 0);
        } else {
            runDelayed(mNoEmptyRunnable, 500L);
        }
    }


    @Override
    public String getPageName() {
        return TAG;
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean isNightModeEnabled() {
        return false;
    }

    public boolean isToolbarVisible() {
        return true;
    }

    /**
     * Pops one back-stack entry for each detail or share fragment found and leaves other fragments
     * alone; the back-stack listener restores the header when the count reaches zero.
     */
    public void clearFragmentStack() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReceiverDetailFragment || fragment instanceof CCCShareFragment) {
                getSupportFragmentManager().popBackStack();
                Logger2.d(TAG, "clearFragmentStack: " + fragment);
            }
        }
    }

    public CarKeyItem getKeyItem() {
        return keyItem;
    }

    /**
     * Only scheduled in debug builds, from initViews.
     */
    public final void loadMockData() {

        showReceiver();
        adapter.setReceivers(buildMockReceivers());
    }

    /**
     * The sample entries mix expiry times 100 seconds ahead and in the past with an error status,
     * so different row states can be seen.
     */
    public final List<CCCReceiverInfo> buildMockReceivers() {
        List<CCCReceiverInfo> receivers = new ArrayList<>();
        long curMillis = System.currentTimeMillis();
        long expired = curMillis + 100_000L;
        receivers.add(new CCCReceiverInfo(1, "未领取111" + "未领取111" + "未领取111" + "未领取111" + "未领取111" + "未领取111", 1, expired, ""));
        receivers.add(new CCCReceiverInfo(2, "已领取222", 1, 100_000L, ""));
        receivers.add(new CCCReceiverInfo(1, "未领取333", 2, expired, ""));
        receivers.add(new CCCReceiverInfo(1, "未领取过期", 2, curMillis - 10_000L, "STATUS_SHARING_SESSION_ERROR"));

        receivers.add(new CCCReceiverInfo(2, "已领取err", 3, expired, "STATUS_SHARING_SESSION_ERROR"));
        receivers.add(new CCCReceiverInfo(2, "已领取过期", 3, expired, ""));
        return receivers;
    }

    /**
     * Returns the first receiver whose phone number matches, or null for empty input or no match;
     * any later duplicates are ignored.
     */
    public CCCReceiverInfo findReceiverByPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        final List<CCCReceiverInfo> collected =
                adapter.getReceivers().stream()
                        .filter(r -> matchesPhone(phone, r))
                        .collect(Collectors.toList());

        if (collected.size() > 0) {
            return collected.get(0);
        }
        return null;
    }

    /**
     * Only the first CCCShareFragment found is checked, and being added or visible counts as
     * active. An exception while scanning yields false.
     */
    public boolean isShareFragmentActive() {
        boolean active = false;
        try {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CCCShareFragment) {
                    active = fragment.isAdded() || fragment.isVisible();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return active;
    }

    /**
     * The ready state comes from the share fragment itself; with no such fragment, or on an
     * exception, the result is false.
     */
    public boolean isShareFragmentReady() {
        boolean ready = false;
        try {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CCCShareFragment) {
                    ready = ((CCCShareFragment) fragment).isReady();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ready;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Deletions of other keys are ignored. For this key, or when keyItem is null, it shows a toast
     * and closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardDeleteEvent(CardDeleteEvent event) {
        Logger2.d(TAG, "onCardDeleteEvent... " + event.aid);
        if (keyItem != null && !Objects.equals(event.aid, keyItem.getCarKeyId())) {
            return;
        }
        Logger2.d(TAG, "onCardDeleteEvent: mKeyItem = " + keyItem.getCarKeyId());

        ToastUtils.show(getString(R.string.carkey_carkey_deleted));
        finish();
    }

    /**
     * Every DkShareFlashEvent triggers a reload, whatever its event field holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshListEvent(DkShareFlashEvent event) {
        Logger2.d(TAG, "onRefreshListEvent..." + event.event);
        loadShareInfoList();
    }

    /**
     * The key is looked up first in the parcelable CARD_ITEM extra, then by matching a keyId
     * string against the stored car key cards. With no key found, the user is sent to card
     * management and the screen finishes before initViews runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccc_manager);

        Intent intent = getIntent();
        if (intent != null) {
            keyItem = intent.getParcelableExtra("CARD_ITEM");
        }
        // Registered before the key check, so even the early-finish path is matched by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        if (keyItem == null) {
            String keyId = intent.getStringExtra("keyId");
            if (!TextUtils.isEmpty(keyId)) {
                for (BaseCardItem b : CarKeyUtils.getCarKeyCards()) {
                    // Every stored card is cast to CarKeyItem, so getCarKeyCards must return only
                    // car keys.
                    CarKeyItem item = (CarKeyItem) b;
                    if (TextUtils.equals(keyId, item.getCarKeyId())) {
                        keyItem = item;
                        break;
                    }
                }
            }
        }

        if (keyItem == null) {
            Logger2.i(TAG, "No DK found");
            MapEncoder.startActivitySafely(this, ManageCardsActivity.createIntent(this, 53));
            finish();
            return;
        }

        initViews();
    }

    /**
     * Reloads every time the screen starts, unless the share fragment is active.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (keyItem != null) {
            if (!isShareFragmentActive()) {
                loadShareInfoList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Stops the listeners started for the pending sessions of the last load.
        CCCCarKeyHelper.stopSessionListeners(sessionIds);
    }

    public final void onReceiverSelected(CCCReceiverInfo receiver) {
        showReceiverDetail(receiver);
    }

    /**
     * Queries the supported devices for the key's brand and model and joins them with a full-width
     * comma, so A and B become "A，B". A null result leaves supportDevices unchanged.
     */
    public final void loadSupportDevices() {
        SupportDevicesResult devices = MzCarKeyServerAccess.querySupportDevices(keyItem.getBrandId() + "", keyItem.getCarModel(), "4");
        Logger2.i(TAG, "rtDevice" + new Gson().toJson(devices));

        if (devices != null) {
            supportDevices = String.join("，", devices.getDevices());
        }
    }

    /**
     * Non-cancelable dialog: confirming retries the load through RetryCallback, and cancelling
     * closes the screen through CancelCallback.
     */
    public final void showRetryDialog() {
        DialogUtils.showConfirmDialog(this, null,
                getString(R.string.carkey_retry_desc), "重试",
                new RetryCallback(this), getString(R.string.phone_cancel),
                new CancelCallback(this)
        ).setCancelable(false);
    }

    /**
     * Fetches the share list for this key. Without a network connection it only shows the retry
     * dialog, posted through runOnUiThread so this works from any thread.
     */
    public void loadShareInfoList() {
        if (CarKeyConfig.getInstance().isCalledWithin("loadShareInfoList", 1_000L)) {
            Logger2.d(TAG, "Fast invoke loadShareInfoList, skip");
        }

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            runOnUiThread(() -> showRetryDialog());
            return;
        }

        Logger2.w(TAG, "loadShareInfoList");
        showLoading();
        JobManager.getInstance().addJob(
                new DKShareQueryJob(keyItem.getCn(), new JobCallback<ArrayList<CCCReceiverInfo>>() {
                    @Override
                    public void onResponse(ArrayList<CCCReceiverInfo> shareList) {
                        Logger2.d(TAG, "share list = " + shareList);
                        // The loading indicator stays up only while the share fragment is both
                        // active and ready; in every other case it is hidden here.
                        if (!isShareFragmentActive() || !isShareFragmentReady()) {
                            hideLoading();
                        }

                        // A null list means the query failed, and the current rows are kept.
                        if (shareList == null) {
                            Logger2.e(TAG, "DKShareQueryJob: error null");
                            return;
                        }

                        if (!shareList.isEmpty()) {
                            Logger2.i(TAG, "shareList result: showReceiver " + shareList.size());
                            showReceiver();
                            adapter.setReceivers(shareList);

                            // Only shares that are not overdue, have no session error and are
                            // still unreceived get a listener. Their ids replace sessionIds, which
                            // onDestroy later stops.
                            sessionIds = shareList.stream().filter(new Predicate<CCCReceiverInfo>() {
                                @Override
                                public boolean test(CCCReceiverInfo r) {
                                    return !r.isOverdue() && !r.isSessionError() && r.isUnreceived();
                                }
                            }).map(CCCReceiverInfo::getSessionId)
                                    .collect(Collectors.toList());
                            CCCCarKeyHelper.startSessionListeners(CCCManagerActivity.this, sessionIds, sharingListener);
                            // The cache gets every session id in the list, pending or not, as a
                            // set. An empty list clears the cache with null.
                            SessionCache.update(
                                    shareList.stream().map(CCCReceiverInfo::getSessionId).collect(Collectors.toSet())
                            );
                        } else {
                            Logger2.i(TAG, "shareList result: showEmpty ");
                            showEmpty();
                            SessionCache.update(null);
                        }
                    }
                })
        );

    }

    /**
     * Pushes the detail fragment into the content container and switches the header; the
     * back-stack listener undoes the header change.
     */
    public void showReceiverDetail(CCCReceiverInfo receiver) {
        ReceiverDetailFragment.show(getSupportFragmentManager(),
                contentView.getId(), keyItem, receiver);
        shareButton.setVisibility(View.GONE);
        titleText.setText(R.string.title_ccc_detail);
    }

    /**
     * Pushes the share fragment into the content container; the header is restored once the back
     * stack empties.
     */
    public final void showShareFragment() {
        CCCShareFragment.show(
                getSupportFragmentManager(), contentView.getId(),
                keyItem
        );
        shareButton.setVisibility(View.GONE);
        titleText.setText(R.string.title_ccc_share);
    }

    /**
     * Cubic curve from (0,0) to (1,1) with control points (0.3, 1.15) and (0.3, 1.0). The y value
     * above 1 makes it overshoot before settling at the end.
     */
    public static final Interpolator interpolator = androidx.core.view.animation.PathInterpolatorCompat.create(0.3f, 1.15f, 0.3f, 1.0f);
}
