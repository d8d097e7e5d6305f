/*
 * Lists the car-key brands this device can add and drives adding one. The steps run from a tapped
 * row through model choice, an optional secure-element applet install and CA creation, and
 * companion-app checks, to an add-card preparation flow, and end at the add-key page or
 * CarKeyModelUpdater. onCreate and onNewIntent both go through handleIntent, which defers work
 * until card data has synced; the SyncEvent subscriber rebuilds the list and replays the stored
 * intent. Results return through onActivityResult and the CardOpenEvent subscriber. Mutable fields
 * such as pairingKey, selectedModel, carType and the AtomicBoolean flags carry state between these
 * asynchronous steps, so the order of calls matters.
 */
package com.meizu.mznfcpay.carkey.ui;

import account.FlymeAccountUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.carkey.model.CarKeyItem;

import cartype.CarKeyTypeUtils;
import pairing.CardKeyIntentFactory;

import com.google.gson.Gson;
import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.carkey.ui.nfcCarKey.NfcCarKeyOpenActivity;
import com.meizu.mznfcpay.carkey.ui.nfcCarKey.NfcCarKeyUtils;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyModelUpdater;
import com.meizu.mznfcpay.carkey.utils.CarKeyPageContract;
import com.meizu.mznfcpay.carkey.utils.CarKeyServiceProxy;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.dk.DKAppletInstallJob;
import com.meizu.mznfcpay.dk.DKCreateCAJob;
import com.meizu.mznfcpay.dk.DigitalKeyManager;
import com.meizu.mznfcpay.event.CardOpenEvent;
import com.meizu.mznfcpay.event.SyncEvent;
import com.meizu.mznfcpay.homepage.HomeActivity;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.cloud.base.utils.RootUtils;
import com.meizu.mznfcpay.util.ActivityUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.util.AddCardFlow;
import com.meizu.mznfcpay.util.AppInstaller;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.util.AuthManager;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.ExecutorHolder;
import com.meizu.common.widget.LoadingDialog;
import com.meizu.mznfcpay.widget.AddCardListItemView;
import com.meizu.mznfcpay.widget.reddot.RedDotManager;
import com.elterix.net.R;


import cardlist.DialogManager;

import flyme.support.v7.app.AlertDialog;


import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import log.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each row's add button reports to onClick here. The activity is also passed to
 * CarKeyServiceProxy.addListener/removeListener, and onPairingUrlResponse plus the loading methods
 * are its callbacks.
 */
public class CarKeyRootActivity extends AbsMeizuPayActivity implements View.OnClickListener, CarKeyPageContract {

    /**
     * In OEM-app mode showLoading writes its message here instead of opening a dialog.
     */
    public TextView statusText;

    private static final String TAG = "CarKeyRootActivity";

    private static final String EXTRA_FROM = "from";

    private static final String EXTRA_PAIRING_URL = "pairingUrl";

    public LinearLayout cardContainer;

    /**
     * Pixel value of 30dp, computed in initViews and applied to every row.
     */
    public int itemPadding;

    /**
     * Visible only when the page was opened with from = "OemApp".
     */
    public View bottomBar;

    /**
     * Holds the login or network prompt from handleIntent. onResume retries the stored intent once
     * it is closed, and onDestroy dismisses it.
     */
    public AlertDialog alertDialog;

    /**
     * Created lazily once in startCarKeyFlow and then reused; onActivityResult forwards request
     * codes it does not handle itself to this flow.
     */
    public AddCardFlow addCardFlow;

    private int flowFamily;

    /**
     * Only one installer is kept: showInstaller cancels the previous one and onDestroy cancels the
     * last.
     */
    public AppInstaller appInstaller;

    /**
     * Value of the "from" extra; "car_widget" and "OemApp" change the behaviour of handleIntent,
     * onClick and the result handling.
     */
    public String fromSource;

    /**
     * True while handleIntent is waiting for sync, login or network; cleared when the intent is
     * finally processed.
     */
    public boolean pendingRestart;

    /**
     * Error dialog from showErrorAndExit or showErrorWithSettings; the showing one is dismissed
     * before a new one replaces it.
     */
    public AlertDialog pendingDialog;

    /**
     * Parsed pairing link. When it is set, checkAndOpen skips the companion-app checks,
     * startOpenCarKey goes straight to the add-key page, and in OEM mode results are reported back
     * to that brand's service proxy.
     */
    public CardKeyIntentFactory pairingKey;

    /**
     * Number of rows initViews added; zero after a sync means there is nothing to offer.
     */
    public int pendingCount;

    /**
     * Brand passed to the latest checkAndOpen; the addCardFlow callbacks read it when they fire.
     */
    public int carType;

    /**
     * Model picked in the onClick picker, or built in checkAndOpen for brands that require
     * authorization; handed to CarKeyModelUpdater.openCarKey and cleared on each click.
     */
    public DKVehicleOem.Brand.Model selectedModel;

    /**
     * True while the applet install job runs, so onPause leaves the loading dialog up.
     */
    public boolean installing = false;

    public LoadingDialog loadingDialog;

    /**
     * Null until the first install job reports; PrepareCompleteTask returns early while it is
     * null.
     */
    public AtomicBoolean appletInstalled;

    /**
     * Replaced with a new object by every CA job result rather than updated in place.
     */
    public AtomicBoolean instanceCreated = new AtomicBoolean(false);

    public static Intent buildIntent(Context context, String from) {
        return new Intent(context, CarKeyRootActivity.class).putExtra(EXTRA_FROM, from);
    }

    /**
     * The action makes handleIntent call handlePairingIntent once card data is synced.
     */
    public static Intent buildPairingIntent(Context context, String pairingUrl, String from) {
        return new Intent(context, CarKeyRootActivity.class)
                .setAction("com.meizu.mznfcpay.ACTION_START_DK_PAIRING")
                .putExtra(EXTRA_PAIRING_URL, pairingUrl)
                .putExtra(EXTRA_FROM, from);
    }

    /**
     * The intent is acted on only when data is synced, no sync is running and the launch is not
     * from the widget. In every other case it is stored with setIntent and pendingRestart, so
     * onCardSyncComplete or onResume can replay it. Widget launches before the wallet is
     * initialized are redirected to the home page instead.
     */
    private void handleIntent(Intent intent){
        fromSource = intent.getStringExtra(EXTRA_FROM);
        if (TextUtils.equals("car_widget", fromSource) && !MeizuPayApp.getInstance().isWalletInitialized()) {
            startActivity(HomeActivity.createIntent(this));
            finish();
            return;
        }
        boolean syncing = SyncStateStore.isCardSyncing(this);
        if (!syncing && !SyncStateStore.isCardSynced(this)) {
            // no card data yet, sync first and wait for it
            CardSyncService.start(this);
            syncing = true;
        }
        // Widget launches never take this branch, so they always end in the deferred path below.
        // With synced data, a login and a network, that path shows nothing and only sets
        // pendingRestart.
        if (!syncing && (pendingCount != 0 || SyncStateStore.isCardSynced(this))
                && !TextUtils.equals("car_widget", fromSource)) {
            pendingRestart = false;
            RedDotManager.setVisible(3, false);

            if (TextUtils.equals("com.meizu.mznfcpay.ACTION_START_DK_PAIRING", intent.getAction())) {
                handlePairingIntent(intent);
            }
            // ck_type 2 with a positive brand goes directly to the NFC key page; a missing model
            // name becomes "EX11".
            final int carKey = intent.getIntExtra("ck_type", -1);
            int brand_id = intent.getIntExtra("brand", -1);
            String model = intent.getStringExtra("model");
            if (TextUtils.isEmpty(model)) {
                model = "EX11";
            }
            // Example: ck_type=2, brand=5. An unsupported brand shows a toast and returns. If a
            // prompt is required, the NFC entry is hidden and the prompt's confirm closes the
            // whole task through finishAffinity. Otherwise NfcCarKeyOpenActivity starts with
            // source "OemApp".
            if (carKey == 2 && brand_id > 0) {
                if(!NfcCarKeyUtils.isBrandSupported(brand_id)){
                    ToastUtils.show("当前手机不支持创建NFC卡片");
                    return;
                }
                if(NfcCarKeyUtils.shouldShowPrompt()){
                    findViewById(R.id.create_nfc_car_key_entry).setVisibility(View.GONE);
                    showPromptDialog(new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finishAffinity();
                        }
                    });

                }else{
                    startActivity(NfcCarKeyOpenActivity.createIntent(this, brand_id, model, "OemApp"));
                }
            }
            // Returns whether or not an extra matched; the list built in initViews stays on
            // screen.
            return;
        }
        Logger2.info(TAG, "handleNewIntent() waiting card sync complete");
        pendingRestart = true;
        // Replays read getIntent(), so the deferred intent must replace the current one.
        setIntent(intent);
        // The prompts are checked in order: no login gives a non-cancelable login dialog whose
        // cancel finishes the page, no network gives a settings dialog, and a running sync gives a
        // loading dialog. Coming back from login or settings triggers onResume, which replays this
        // method.
        if (!FlymeAccountUtils.isLoggedIn(this)) {
            alertDialog = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert)
                    .setMessage(getString(com.meizu.mznfcpay.R.string.car_key_login_required))
                    .setCancelable(false)
                    .setPositiveButton(com.meizu.mznfcpay.R.string.car_key_login,
                                    (dialog, id) -> onLoginPromptConfirm(dialog, id))
                    .setNegativeButton(android.R.string.cancel,
                                    (dialog, id) -> onPromptCancel(dialog, id))
                    .show();
            DialogManager.getInstance().track(this, alertDialog);
        } else if (!NetworkUtils.isConnected(this)) {
            alertDialog = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert)
                    .setMessage(R.string.mz_wif_setting_dialog_message)
                    .setPositiveButton(R.string.mz_wif_setting_dialog_set,
                                    (dialog, id) -> onWifiSettingsConfirm(dialog, id))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            DialogManager.getInstance().track(this, alertDialog);
        } else if (SyncStateStore.isCardSyncing(this)) {
            showLoading("数据同步中，请稍候");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a rooted device setup stops after super.onCreate: no layout, no event subscription
        // and no intent handling.
        if (RootUtils.isRooted(this)) {
            Logger2.error(TAG, "ROOT Device is disallowed!!!");
            return;
        }
        setContentView(com.meizu.mznfcpay.R.layout.activity_car_key_root);

        // Registration comes before handleIntent, so the SyncEvent from a sync that handleIntent
        // starts cannot be missed.
        EventBus.getDefault().register(this);

        // Must precede handleIntent, which reads pendingCount and finds views that initViews set
        // up.
        initViews();

        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public boolean supportsSwipeBack() {
        return true;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * An invalid link only shows a toast. A brand without digital-key support hides the NFC entry
     * and offers system settings. Otherwise the applet is installed with family 4, guarded against
     * double taps.
     */
    public final void handlePairingIntent(Intent intent) {
        String pairingUrl = intent.getStringExtra(EXTRA_PAIRING_URL);
        pairingKey = new CardKeyIntentFactory(pairingUrl);
        if(!pairingKey.isValid()){
            ToastUtils.show(getString(com.meizu.mznfcpay.R.string.car_key_pairing_url_invalid));
            return;
        }
        if(!DigitalKeyManager.isSupported(pairingKey.getBrandId())){
            findViewById(R.id.create_nfc_car_key_entry).setVisibility(View.GONE);
            showErrorWithSettings(getString(com.meizu.mznfcpay.R.string.car_key_dk_unsupported));
            return;
        }
        if (!ActivityUtils.isFastDoubleClick(this)) {
            // The install, CA creation and PrepareCompleteTask chain ends in checkAndOpen, which,
            // since pairingKey is now set, goes straight to startCarKeyFlow.
            installApplet(pairingKey.getBrandId(), 4);
        }
    }

    public final void onLoginPromptConfirm(DialogInterface dialog, int which) {
        // After login, onResume replays the stored intent because alertDialog is no longer
        // showing.
        MapEncoder.startActivitySafely(getActivity(), FlymeAccountUtils.getLoginIntent());
    }

    public final void onWifiSettingsConfirm(DialogInterface dialog, int which) {
        MapEncoder.startActivitySafely(getActivity(), new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Declining login closes the page, since the stored intent cannot proceed without it.
     */
    public final void onPromptCancel(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Builds one row per supported brand code. It runs on create and again after every sync, so it
     * first clears the container and resets pendingCount. The title bar hides in simple mode when
     * 128 is the only code.
     */
    private void initViews() {
        int[] ckArray = CarKeyUtils.getSupportedBrands();
        boolean showTitle = true;
        if (AppConfig.isSimpleMode() &&
                (ckArray != null && ckArray.length == 1 && ckArray[0] == 128)) {
            showTitle = false;
        }
        View titleBar = findViewById(R.id.title_bar);
        titleBar.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        if (showTitle) {
            TextView titleText = titleBar.findViewById(com.bun.miitmdid.R.id.text);
            titleText.setText(com.meizu.mznfcpay.R.string.car_key_root_title);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bottomBar = findViewById(R.id.bottom_bar);
        statusText = findViewById(R.id.status);
        if (isOemApp()) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        // The reset keeps the count from adding up across reruns after each sync.
        pendingCount = 0;
        itemPadding = DensityUtils2.dp2px(30.0F);

        cardContainer = findViewById(R.id.card_container);
        // Clearing first prevents duplicate rows when a sync rebuilds the list.
        cardContainer.removeAllViews();

        // With a null array no row is added and pendingCount stays 0, so onCardSyncComplete shows
        // its failure dialog.
        if (ckArray == null) {
            // no data
            return;
        }

        // Most codes add a row only if the brand supports one fixed family. 129 and 134 always add
        // a row, dropping to family 2 when family 4 is unsupported. 36865 to 36867 switch to brand
        // 73 or 258 when that brand supports family 4. Codes not listed are skipped.
        for (int carKey : ckArray) {
            // The default of 4 matters only for 128, 129, 134 and the 3686x codes; the other cases
            // pass their own family.
            int family = 4;
            switch (carKey) {
                case 97:
                    if (CarKeyUtils.isFamilySupported(97, 1)) {
                        pendingCount++;
                        CarKeyItem item = CarKeyItem.forBrand(97, 1);
                        item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                        addCardItem(item);
                    }
                    break;
                case 98:
                    if (CarKeyUtils.isFamilySupported(98, 5)) {
                        pendingCount++;
                        CarKeyItem item = CarKeyItem.forBrand(98, 5);
                        item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                        addCardItem(item);
                    }
                    break;
                case 99:
                    if (CarKeyUtils.isFamilySupported(99, 4)) {
                        pendingCount++;
                        CarKeyItem item = CarKeyItem.forBrand(99, 4);
                        item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                        addCardItem(item);
                    }
                    break;
                case 103:
                    if (CarKeyUtils.isFamilySupported(103, 1)) {
                        pendingCount++;
                        CarKeyItem item = CarKeyItem.forBrand(103, 1);
                        item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                        addCardItem(item);
                    }
                    break;
                case 118:
                    if (CarKeyUtils.isFamilySupported(118, 4)) {
                        pendingCount++;
                        CarKeyItem item = CarKeyItem.forBrand(118, 4);
                        item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                        addCardItem(item);
                    }
                    break;
                case 128:
                    // Example: with a hardware keystore, 128 is checked and added as family 68;
                    // without one, as family 4.
                    if (isTeeAvailable()) {
                        family = 68;
                    }
                    if (CarKeyUtils.isFamilySupported(128, family)) {
                        pendingCount++;
                        CarKeyItem item = CarKeyItem.forBrand(128, family);
                        item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                        addCardItem(item);
                    }
                    break;
                case 129: {
                    // Family 2 is used without checking that the brand supports it.
                    if (!CarKeyUtils.isFamilySupported(carKey, 4)) {
                        family = 2;
                    }
                    pendingCount++;
                    CarKeyItem item = CarKeyItem.forBrand(carKey, family);
                    item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                    addCardItem(item);
                    break;
                }
                case 134: {
                    if (!CarKeyUtils.isFamilySupported(carKey, 4)) {
                        family = 2;
                    }
                    pendingCount++;
                    CarKeyItem item = CarKeyItem.forBrand(carKey, family);
                    item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                    addCardItem(item);
                    break;
                }
                case 153:
                    if (CarKeyUtils.isFamilySupported(153, 1)) {
                        pendingCount++;
                        CarKeyItem item = CarKeyItem.forBrand(153, 1);
                        item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                        addCardItem(item);
                    }
                    break;
                case 4097:
                    if (CarKeyUtils.isFamilySupported(4097, 1)) {
                        pendingCount++;
                        CarKeyItem item = CarKeyItem.forBrand(4097, 1);
                        item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                        addCardItem(item);
                    }
                    break;
                case 4099:
                    if (CarKeyUtils.isFamilySupported(4099, 1)) {
                        pendingCount++;
                        CarKeyItem item = CarKeyItem.forBrand(4099, 1);
                        item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                        addCardItem(item);
                    }
                    break;
                case 36865: {
                    // use brand 73 when it supports family 4, else keep this brand with family 2
                    int brand = carKey;
                    if (CarKeyUtils.isFamilySupported(73, 4)) {
                        brand = 73;
                    } else {
                        family = 2;
                    }
                    pendingCount++;
                    CarKeyItem item = CarKeyItem.forBrand(brand, family);
                    item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                    addCardItem(item);
                    break;
                }
                case 36866: {
                    int brand = carKey;
                    if (CarKeyUtils.isFamilySupported(73, 4)) {
                        brand = 73;
                    } else {
                        family = 2;
                    }
                    pendingCount++;
                    CarKeyItem item = CarKeyItem.forBrand(brand, family);
                    item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                    addCardItem(item);
                    break;
                }
                case 36867: {
                    int brand = carKey;
                    // Example: if 258 supports family 4 the row is forBrand(258, 4); otherwise it
                    // is forBrand(36867, 2).
                    if (CarKeyUtils.isFamilySupported(258, 4)) {
                        brand = 258;
                    } else {
                        family = 2;
                    }
                    pendingCount++;
                    CarKeyItem item = CarKeyItem.forBrand(brand, family);
                    item.description = CarKeyUtils.getDescription(item.getBrandId(), false);
                    addCardItem(item);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Each row's button calls this activity's onClick. onClick reads the brand and type back
     * through view.getParent(), so the button must sit directly inside the AddCardListItemView.
     */
    public final void addCardItem(CarKeyItem item) {
        final AddCardListItemView itemView = (AddCardListItemView) LayoutInflater.from(this)
                .inflate(com.meizu.mznfcpay.R.layout.list_item_add_car_key, cardContainer, false);
        itemView.setButton(true, com.meizu.mznfcpay.R.string.car_key_add_button)
                .setItemPadding(itemPadding)
                .setOnButtonClickListener(this)
                .bind(item);
        cardContainer.addView(itemView);
    }

    /**
     * Runs on the main thread for every SyncEvent. A list still empty after the rebuild gives a
     * dialog that finishes the page; otherwise loading is hidden and the stored intent is replayed
     * if it was deferred.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardSyncComplete(SyncEvent event) {

        initViews();
        if (pendingCount == 0) {
            DialogUtils.showDialog(this, null, "数据同步失败，请稍后重试", false, null, getString(android.R.string.ok), new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            }, null, null, null, null);
        }
        else {
            hideLoading();
            if(pendingRestart){
                handleIntent(getIntent());
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        if (ActivityUtils.isFastDoubleClick(this)) {
            return;
        }

        final int brandId = ((AddCardListItemView) view.getParent()).getSubType();
        final int carKeyType = ((AddCardListItemView) view.getParent()).getData().getCarKeyType();
        Logger2.info(TAG, "onClick brandId: " + Integer.toHexString(brandId) + ", carKeyType: " + carKeyType);

        // The reset keeps a model picked on an earlier tap from reaching this open.
        selectedModel = null;
        if (CarKeyUtils.hasModels(brandId)) {
            // 存在多个Model
            final DKVehicleOem.Brand.Model[] models = CarKeyUtils.getModels(brandId);
            String[] items = null;
            // The picker appears only for more than one model; a single model falls through to the
            // plain path with the row's carKeyType.
            if (models != null && models.length > 1) {
                items = new String[models.length];
                for (int i = 0; i < models.length; i++) {
                    DKVehicleOem.Brand.Model model = models[i];
                    final int protocol = NumberUtils.toInt(model.protocolType, 0);
                    items[i] = CarKeyUtils.getModelLabel(brandId, model.modelName, protocol);
                }
            }
            if (items != null && items.length > 1) {
                final CarKeyRootActivity activity = this;
                new AlertDialog.Builder(this)
                        .setTitle(getString(com.meizu.mznfcpay.R.string.car_key_select_model))
                        .setSingleChoiceItems(items,
                                0,
                                (dialog, which) -> {
                                    DKVehicleOem.Brand.Model model = models[which];
                                    final int protocol = NumberUtils.toInt(model.protocolType, 0);
                                    Logger2.info(TAG, "handle click " + model.modelName + " cktype#" + protocol);
                                    // Example: protocolType "6" has bit 2 set, so the NFC key page
                                    // opens. "4" calls startOpen(brand, 4). A value that converts
                                    // to 0 shows a configuration toast.
                                    if ((protocol & 2) == 2) {
                                        if(NfcCarKeyUtils.shouldShowPrompt()){
                                            activity.showPromptDialog(null);
                                        }else{
                                            activity.startActivity(NfcCarKeyOpenActivity.createIntent(activity, brandId, model.modelName, ""));
                                        }
                                    } else if (protocol > 0) {
                                        activity.selectedModel = model;
                                        activity.startOpen(brandId, protocol);
                                    } else {
                                        ToastUtils.show("车钥匙配置不正确");
                                    }

                                    dialog.dismiss();
                                }
                        ).show();
                return;
            }
        }

        // From the widget, a key not yet opened for this brand and type needs confirmation before
        // startOpen.
        if(!CarKeyUtils.hasOpenedKey(brandId, carKeyType) && TextUtils.equals(fromSource, "car_widget")){
            DialogUtils.showDialog(this, "", getString(com.meizu.mznfcpay.R.string.car_key_open_confirm_message), true, null,
                    getString(com.meizu.mznfcpay.R.string.car_key_open_confirm),  new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    startOpen(brandId, carKeyType);
                }
            }, null, null, getString(com.meizu.mznfcpay.R.string.car_key_dialog_cancel), null);
            return;
        }
        startOpen(brandId, carKeyType);
    }

    /**
     * startOpenCarKey and onActivityResult may have registered this activity with any brand's
     * proxy, so it is removed from every instance before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (appInstaller != null) {
            appInstaller.cancel();
            appInstaller = null;
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);

        SparseArray<CarKeyServiceProxy> services = CarKeyServiceProxy.getInstances();
        for (int i = 0; i < services.size(); i++) {
            CarKeyServiceProxy service = services.get(services.keyAt(i));
            if (service != null){
                service.removeListener(this);
            }
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries only when a prompt from handleIntent existed and is now closed while the page is
        // in front.
        if (alertDialog != null && !alertDialog.isShowing() && isForeground()) {
            if (pendingRestart) {
                handleIntent(getIntent());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // While the applet install runs the loading dialog stays up; PrepareCompleteTask or the
        // install failure path hides it.
        if (!installing) {
            hideLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenCarKeyResult(CardOpenEvent event) {
        Logger2.debug(TAG, "onOpenCarKeyResult " + event.card);
        if(CCCCarKeyHelper.getInstance().isPairing()){
            Logger2.warn(TAG, "onOpenCarKeyResult ,skip, CCC pairing");
            return;
        }
        if (event.card != null) {
            setResult(event.card.isAvailable() ? RESULT_OK : -2);
            ToastUtils.show(com.meizu.mznfcpay.R.string.car_key_open_success, 0);
            startActivity(BaseCardDetailActivity.newIntent(this, event.card)
                    .putExtra(EXTRA_FROM, fromSource));
            finish();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int result, Intent data) {
        Logger2.debug(getClass().getSimpleName(), "onActivityResult " + result + " req#" + reqCode);
        super.onActivityResult(reqCode, result, data);

        if (35 == reqCode) {
            // OEM pairing reports the returned dkId (empty if there is no data) and "0" for
            // RESULT_OK or "-1000" otherwise, then finishes.
            if (isOemApp() && pairingKey != null) {
                String dkId = data != null ? data.getStringExtra("dkId") : "";
                String resultCode = result == Activity.RESULT_OK ? "0" : "-1000";
                CarKeyServiceProxy.getInstance(pairingKey.getBrandId()).sendCreateDkResponse(dkId, resultCode);
                finish();
                return;
            }
            // 4004, logged as a PIN code error, shows a toast. When the returned brand supports
            // family 4 it reopens through CarKeyModelUpdater with this activity registered as
            // listener, keeping selectedModel.
            if (result == 4004) {
                Logger2.warn(TAG,"onActivityResult: RESULT_PIN_CODE_ERROR");
                ToastUtils.showText(getString(com.meizu.mznfcpay.R.string.car_key_pairing_code_error));
                if (data != null) {
                    int brandId = data.getIntExtra("brand_id", 0);
                    Logger2.warn(TAG,"onActivityResult: RESULT_PIN_CODE_ERROR > brandId=" + Integer.toHexString(brandId));
                    if (brandId > 0 && CarKeyUtils.isFamilySupported(brandId, 4)) {
                        CarKeyServiceProxy.getInstance(brandId).addListener(this);
                        CarKeyModelUpdater.openCarKey(this, brandId, selectedModel);
                    }
                }
                return;
            }
            // Other results for request 35 fall through to addCardFlow.
            if(result==Activity.RESULT_CANCELED){
                Logger2.warn(TAG,"onActivityResult: REQUEST_CODE_CAR_KEY_START_ADD CANCEL.");
                finish();
                return;
            }
        }
        // Request 36 returns here in every case and never reaches addCardFlow.
        if(36==reqCode){
            if (result == Activity.RESULT_OK) {
                if(data!=null){
                    startCccPairing(data.getStringExtra(EXTRA_PAIRING_URL));
                }else{
                    ToastUtils.show("未返回配对信息");
                }
            }
            return;
        }

        if (addCardFlow != null) {
            addCardFlow.onActivityResult(reqCode, result);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            Logger2.verbose(TAG, "hideLoading");
        }
    }

    @Override
    public void showLoading(String msg) {
        if(isOemApp()) {
            statusText.setText(msg);
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setOnDismissListener((dialog) -> {
                Logger2.info(TAG, "Loading dismiss!!!");
            });
            loadingDialog.setOnCancelListener((dialog -> {
                Logger2.info(TAG, "Loading cancel!!!");
            }));
        }
        loadingDialog.setMessage(msg); loadingDialog.setCancelable(false); loadingDialog.show();
        Logger2.verbose(TAG, "showLoading");
    }

    /**
     * Queues the applet install on SeJobManager. On success the callback chains to createCardAuth.
     * On failure, OEM mode gets an error dialog that reports and finishes; other launches get a
     * toast.
     */
    public final void installApplet(int carKeyType, int family) {
        showLoading(getString(com.meizu.mznfcpay.R.string.car_key_opening));
        installing = true;
        SeJobManager.getInstance().addJob(new DKAppletInstallJob(resp -> {
            Logger2.info(TAG, "DKAppletInstallJob resp: " + new Gson().toJson(resp));
            // A new AtomicBoolean replaces the field, so PrepareCompleteTask reads the latest
            // result object.
            appletInstalled = new AtomicBoolean(resp != null && resp.isSuccess());
            installing = false;
            if (appletInstalled.get()) {
                createCardAuth(carKeyType, family);
            } else {
                if(isOemApp()){
                    showErrorAndExit("Failed to install DK applet");
                    return;
                }
                hideLoading();
                ToastUtils.show("Failed to install DK applet");
            }
        }));
    }

    /**
     * Queues CA creation for the brand, stores its outcome, then writes brand and family into the
     * shared prepareTask and posts it to the main thread. A second call before the first task runs
     * overwrites those fields.
     */
    public final void createCardAuth(final int carKeyType, final int family) {
        SeJobManager.getInstance().addJob(new DKCreateCAJob(resp -> {
            Logger2.info(TAG, "DKCreateCAJob resp: " + new Gson().toJson(resp));
            instanceCreated = new AtomicBoolean(resp != null && resp.isSuccess());
            prepareTask.carType = carKeyType;
            prepareTask.protocolType = family;
            runOnMainThread(prepareTask);
        }, carKeyType));
    }

    /**
     * One instance, reused by every createCardAuth call.
     */
    public final PrepareCompleteTask prepareTask = new PrepareCompleteTask();

    /**
     * Both flags true leads to checkAndOpen; otherwise an error dialog names the first failed
     * step. Example: applet true and CA false gives "Instance CA not created". If either flag is
     * still null it only hides loading.
     */
    public class PrepareCompleteTask implements Runnable {

        public int carType;
        public int protocolType;

        @Override
        public void run() {
            Logger2.info(TAG, "PrepareCompleteTask mAppletInstalled: " + appletInstalled +
                    ", mInstanceCACreated: " + instanceCreated);
            hideLoading();
            if (appletInstalled == null || instanceCreated == null) {
                return;
            }
            if (appletInstalled.get() && instanceCreated.get()) {
                checkAndOpen(carType, protocolType);
            } else {
                if (!appletInstalled.get()) {
                    showErrorAndExit("Applet not installed");
                } else if (!instanceCreated.get()) {
                    showErrorAndExit("Instance CA not created");
                }
            }
        }
    }

    /**
     * Chooses among a PIN dialog, a pairing link, companion-app install or update prompts, and
     * startCarKeyFlow. Example: for a pairing family, brand 118 without an authorization
     * requirement gets the 8-character PIN dialog. A brand that requires authorization instead
     * gets a built selectedModel whose protocolType is the family, and no PIN dialog.
     */
    public final void checkAndOpen(final int carKeyType, final int family) {
        carType = carKeyType;
        int protocol = family;
        boolean input = false, required = false;

        if (CarKeyTypeUtils.supportsPairing(family)) {
            input = (carKeyType == 118);
            if (CarKeyUtils.requiresAuthorization(carKeyType)) {
                selectedModel = new DKVehicleOem.Brand.Model();
                selectedModel.protocolType = String.valueOf(family);
            } else {
                required = input;
            }
        }
        if(required){
            String title = CarKeyUtils.getBrandInfo(carKeyType).getBrand();
            final CarKeyRootActivity activity = this;

            final AlertDialog pinDialog = DialogUtils.createInputDialog(getActivity(),
                    2, "输入配对码(" + title + " test)",
                    "长度8", "pleaseletmein", 8,
                    value -> activity.onPinEntered(carKeyType, value),
                    null
            );

            pinDialog.show();

            View msg = pinDialog.findViewById(com.bun.miitmdid.R.id.message);
            if (msg != null) {
                // Tapping the dialog message calls onPinHintClick, which acts only when
                // DebugFlags.DEBUG is set.
                msg.setOnClickListener(view -> activity.onPinHintClick(carKeyType, view));
            }

            return;
        }
        // With a pairing link, its parameter is stored for the brand and the companion-app checks
        // are skipped.
        if(pairingKey!=null){
            CarKeyUtils.setPairingParam(carKeyType, pairingKey.pairingParam);
            startCarKeyFlow(carKeyType, protocol);
            return;
        }
        // Clears a parameter that an earlier pairing left for this brand.
        CarKeyUtils.setPairingParam(carKeyType, null);
        final String vehicleOemPackage = CarKeyUtils.getOemPackage(this, carKeyType);
        Logger2.info(TAG, "checkVehicleOemAppAndStartOpen "
                + Integer.toHexString(carKeyType) + " - " + vehicleOemPackage);

        String message = null;
        String action = null;
        // App missing gives an install tip, and an installed but incompatible app gives an update
        // tip; confirming either runs showInstaller. A compatible app goes straight to the flow.
        if (!AppInstalledUtils.isInstalled(this, vehicleOemPackage)) {
            String app = String.format(Locale.getDefault(),
                    getResources().getString(com.meizu.mznfcpay.R.string.car_key_oem_app_install_tip),
                    CarKeyUtils.getBrandName(this, carKeyType),
                    CarKeyUtils.getOemAppName(this, carKeyType));
            message = app;
            action = getResources().getString(com.meizu.mznfcpay.R.string.car_key_oem_app_install);
        } else {
            if (!CarKeyUtils.isOemAppCompatible(this, vehicleOemPackage, carKeyType, family)) {
                message = CarKeyUtils.getUpdateTip(this, carKeyType);
                action = getResources().getString(com.meizu.mznfcpay.R.string.car_key_oem_app_update);
            }
        }
        if (message != null) {
            final String pkg = vehicleOemPackage;
            DialogUtils.showDialog(this, "", message, true, null, action, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    showInstaller(pkg, carKeyType, family);
                }
            }, null, null, getString(com.meizu.mznfcpay.R.string.car_key_dialog_cancel), null);
            return;
        }

        startCarKeyFlow(carKeyType, protocol);
    }

    /**
     * Called after the installer reports; the success flag is not consulted, and the compatibility
     * re-check decides.
     */
    public final void checkAndStart(String vehicleOemPackage, int carKeyType, int family) {
        if (CarKeyUtils.isOemAppCompatible(this, vehicleOemPackage, carKeyType, family)) {
            startCarKeyFlow(carKeyType, family);
        } else {
            DialogUtils.showMessage(this, CarKeyUtils.getUpdateTip(this, carKeyType));
        }
    }

    public final void onPinEntered(int carKeyType, String pinCode) {
        // The PIN is trimmed and built into a pairing URL for the brand; the add-key page answers
        // on request 35.
        pinCode = pinCode.trim();
        startActivityForResult(buildAddKeyIntent(getActivity(), CardKeyIntentFactory.buildUrl(carKeyType, pinCode), fromSource), 35);

    }

    public final void onPinHintClick(int carKeyType, View view) {
        if (!DebugFlags.DEBUG) {
            return;
        }
        startActivityForResult(buildAddKeyIntent(getActivity(), CardKeyIntentFactory.buildUrl(carKeyType, "pleaseletmein"), fromSource), 35);
    }


    public final void startOpen(int brand , int carKey){
        // Bit 4 selects the digital-key path. Example: carKey 6 takes it and carKey 2 goes to
        // checkAndOpen(brand, 2). With TMS DKA enabled it goes to checkAndOpen directly, and
        // startOpenCarKey installs the applet later if DKA is missing; otherwise the applet is
        // installed first.
        if ((carKey & 4) == 4) {
            if (DebugFlags.TEST_PAIRING) {
                pairingKey = new CardKeyIntentFactory(CardKeyIntentFactory.buildUrl(brand, "pleaseletmein"));
                startActivityForResult(buildAddKeyIntent(getActivity(), pairingKey.pairingData, fromSource), 35);
                return;
            }
            if (!DigitalKeyManager.isSupported(brand)) {
                showErrorWithSettings(getString(com.meizu.mznfcpay.R.string.car_key_dk_unsupported));
                return;
            }
            if (!ActivityUtils.isFastDoubleClick(getApplicationContext())) {
                if (AppConfig.isTmsDkaEnabled("")) {
                    checkAndOpen(brand, 4);
                }
                else {
                    installApplet(brand, 4);
                }
            }
            return;
        }

        checkAndOpen(brand, carKey);
    }

    public final void startCarKeyFlow(final int carKeyType, final int family) {
        // The brand's companion service must be reachable; without it a toast names the OEM app
        // and the flow is not started.
        if (CarKeyServiceProxy.getInstance(carKeyType).getService(this) == null) {
            ToastUtils.show(String.format("%s版本不匹配，请安装最新版本",
                    CarKeyUtils.getOemAppName(this, carKeyType)));
            return;
        }
        // The flow is created once. Its callbacks read carType and the family of the latest
        // call at the moment they run.
        flowFamily = family;
        if (addCardFlow == null) {
            addCardFlow = new AddCardFlow(this) {
                @Override
                public void onPrepared() {
                    if (ActivityUtil.isActivityValid(CarKeyRootActivity.this.getActivity())) {
                        startOpenCarKey(carType, flowFamily);
                    }
                }

                @Override
                public void onFinished() {
                    // If preparation did not finish, OEM mode reports "-1000" for a pairing and
                    // closes the page.
                    if (addCardFlow.isPrepared()) {
                        // open car key
                        if (ActivityUtil.isActivityValid(CarKeyRootActivity.this.getActivity())) {
                            startOpenCarKey(carType, flowFamily);
                        }
                    } else if (isOemApp()) {
                        if(pairingKey!=null){
                            CarKeyServiceProxy.getInstance(pairingKey.getBrandId()).sendCreateDkResponse("", "-1000");
                        }
                        CarKeyRootActivity.this.finish();
                    }
                }

                @Override
                public void startForResult(Intent intent, int code) {
                    if (ActivityUtil.isActivityValid(CarKeyRootActivity.this.getActivity())) {
                        CarKeyRootActivity.this.startActivityForResult(intent, code);
                    }
                }
            };
        }
        // prepare() returning true means the flow is ready now; otherwise opening waits for
        // onPrepared or onFinished.
        if (addCardFlow.prepare()) {
            startOpenCarKey(carKeyType, family);
        }
    }

    public final void startOpenCarKey(int carKeyType, int family) {
        // A digital-key family with TMS DKA enabled but not installed loops back through
        // installApplet and PrepareCompleteTask before opening.
        if ((family & 4) == 4
                && AppConfig.isTmsDkaEnabled("")
                && !DigitalKeyManager.isDkaInstalled()) {
            Logger2.warn(TAG,"startOpenCarKey: tms dka not installed!!!");
            installApplet(carKeyType, family);
            return;
        }
        // With a pairing link the add-key page opens at once on request 35, without a transition
        // in OEM mode.
        if (pairingKey != null) {
            startActivityForResult(buildAddKeyIntent(this, pairingKey.pairingData, fromSource), 35);
            if (isOemApp()) {
                overridePendingTransition(0, 0);
            }
            return;
        }

        showLoading(getString(com.meizu.mznfcpay.R.string.car_key_opening));
        // The listener is registered so the brand's proxy can call back, for example with
        // onPairingUrlResponse.
        if(CarKeyUtils.isFamilySupported(carKeyType, 4)
                &&CarKeyTypeUtils.needsListener(family)){
            CarKeyServiceProxy.getInstance(carKeyType).addListener(this);
        }
        // Brands requiring authorization with family 2 look up authorization on the shared
        // executor; checkAuthAndOpen posts the answer back with runOnUiThread.
        if (CarKeyUtils.requiresAuthorization(carKeyType)
                && 2 == family) {
            CarKeyRootActivity activity = this;
            ExecutorHolder.getExecutor().execute(()->{
               activity.checkAuthAndOpen(carKeyType);
            });
        }
        else {
            CarKeyModelUpdater.openCarKey(this, carKeyType, selectedModel);
        }
    }

    public final void checkAuthAndOpen(final int carKeyType){
        boolean authorized = AuthManager.getInstance().hasMemoryFor(53, carKeyType);
        runOnUiThread(()->{
           openCarKeyOrPrompt(authorized, carKeyType);
        });
    }

    /**
     * Non-cancelable. Confirm finishes the page only in OEM mode, first reporting "-1000" when a
     * pairing link is set.
     */
    public final void showErrorAndExit(String text) {
        dismissPendingDialog();
        pendingDialog = DialogUtils.showDialog(getActivity(), null, text, false, null, getString(android.R.string.ok), new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (isOemApp()) {
                    if (pairingKey != null) {
                        CarKeyServiceProxy.getInstance(pairingKey.getBrandId()).sendCreateDkResponse("", "-1000");
                    }
                    finish();
                }
            }
        }, null, null, null, null);
    }

    public final void showErrorWithSettings(String text) {
        dismissPendingDialog();
        pendingDialog = DialogUtils.showDialog(
                this, null, text, true, null, getString(com.meizu.mznfcpay.R.string.car_key_go_settings),
                new DialogUtils.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        // The activity is started from the application context, so
                        // FLAG_ACTIVITY_NEW_TASK is required.
                        MapEncoder.startActivitySafely(getApplicationContext(), new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }, null, null, getString(android.R.string.cancel), null);
    }

    public final void dismissPendingDialog() {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
    }

    public final String getSelectedModelName() {
        // Gives an empty string rather than null when no model was chosen.
        return selectedModel != null ? selectedModel.modelName : "";
    }

    /**
     * An unauthorized brand hides loading and asks first; OpenCarKeyListener opens the key on
     * confirm.
     */
    public final void openCarKeyOrPrompt(boolean authorized, int carKeyType){
        if(authorized){
            CarKeyModelUpdater.openCarKey(this, carKeyType, selectedModel);
        }
        else {
            hideLoading();
            DialogUtils.showDialog(this, null,
             getString(R.string.car_key_se_room_message), true, null, getString(android.R.string.ok),
                    new OpenCarKeyListener(this,true, carKeyType),
                    null, null, getString(android.R.string.cancel), null);
        }
    }

    public final boolean isOemApp(){
        // A null source is treated as a normal launch.
        return "OemApp".equals(fromSource);
    }

    @Override
    public void onPairingUrlResponse(final int appFlag, String source, String pairingUrl) {
        // appFlag and source are not used; only the link matters.
        startCccPairing(pairingUrl);
    }

    public final void startCccPairing(String pairingUrl){
        Logger2.info(getClass().getSimpleName(), "startAddCCCDK");
        CardKeyIntentFactory pairing = new CardKeyIntentFactory(pairingUrl);
        // The selected model name is applied before the validity check; an invalid link shows a
        // toast and logs an error, a valid one opens the add-key page on request 35.
        pairing.setModelName(getSelectedModelName());
        if (!pairing.isValid()) {
            ToastUtils.show(getString(com.meizu.mznfcpay.R.string.car_key_pairing_url_invalid));
            Logger2.error(TAG, "ccc error pairing url");
        } else {
            startActivityForResult(buildAddKeyIntent(CarKeyRootActivity.this,
                    pairing.pairingData, fromSource), 35);
            if (isOemApp()) {
                overridePendingTransition(0, 0);
            }
        }
    }

    public final void showInstaller(String vehicleOemPackage, int carKeyType, int family){
        // A new request cancels the running install; the result goes to checkAndStart, which
        // decides whether to continue.
        if (appInstaller != null) {
            appInstaller.cancel();
        }
        appInstaller = new AppInstaller(this, new AppInstaller.InstallCallback() {
            @Override
            public void onInstallResult(String pkg, boolean success) {
                checkAndStart(pkg, carKeyType, family);
            }
        });
        appInstaller.install(vehicleOemPackage);
    }

    public final void showPromptDialog(final DialogUtils.ConfirmListener listener){
        // The model picker passes a null listener, so confirming then does nothing here.
        DialogUtils.showDialog(this,
                getString(com.meizu.mznfcpay.R.string.car_key_nfc_prompt_title),
                getString(com.meizu.mznfcpay.R.string.car_key_nfc_prompt_message), true, null,
                getString(com.meizu.mznfcpay.R.string.car_key_prompt_confirm), listener, null, null, null, null);
    }

    /** The add-key page (touching the car) for a pairing link, named by class: it is built apart from this page. */
    public static Intent buildAddKeyIntent(Context context, String pairingUrl, String from) {
        // The receiving page reads the link under the key "EXTRA_PAIRING_URL", not this class's
        // "pairingUrl" key.
        return new Intent().setClassName(context, "com.meizu.mznfcpay.carkey.ui.cccAddKey.CCCActiveAddActivity")
                .putExtra("EXTRA_PAIRING_URL", pairingUrl)
                .putExtra(EXTRA_FROM, from);
    }

    /** A trusted execution environment backs the key store (brand 128 then keeps its key there, family 68). */
    public final boolean isTeeAvailable() {
        return getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_HARDWARE_KEYSTORE);
    }
}
