/*
 * Shows the signed-in user's car keys as a vehicle picker plus a detail area with card image, card
 * name, a maskable VIN, maintenance info and a row of function entries that launch other apps. On
 * resume it loads the vehicle list through the presenter, picks the remembered or first vehicle,
 * renders it, and queues a DKUpdateVehicleInfoJob. When that job succeeds, or ends with
 * ERR_OEM_OVERDUE, the stored data is reloaded and redrawn on the UI thread. The fields
 * currentVehicle, carKeyItem, vehicles and authorized are state read by every render method, so
 * they must be set before the view updates run. Owner authorization and VIN reveal are driven by
 * EventBus events, and the presenter reports back through OpaCallback.
 */
package com.meizu.mznfcpay.carkey.mzsettingsmyvehicle;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import b8.VehicleListAdapter;

import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.carkey.eventbus.VehicleOemAuthEvent;
import com.meizu.mznfcpay.carkey.job.DKUpdateVehicleInfoJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.CarVehicle;
import com.meizu.mznfcpay.carkey.mzsettingsmyvehicle.presenter.MyVehiclePresenter;
import com.meizu.mznfcpay.carkey.mzsettingsmyvehicle.presenter.VehiclePresenter;
import com.meizu.mznfcpay.carkey.mzsettingsmyvehicle.view.VehicleFunctionItemView;
import com.meizu.mznfcpay.carkey.sp.bean.MaintainStatus;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;
import com.meizu.mznfcpay.carkey.ui.CarKeyUiManager;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.event.RemoteVerifyEvent;
import com.meizu.mznfcpay.homepage.HomeActivity;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.ui.activity.RemotePayVerifyActivity;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.util.AlipayInstallHelper;
import com.meizu.cloud.base.utils.RootUtils;
import com.meizu.mznfcpay.util.ActivityUtils;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.PrivacyUtils;
import com.meizu.mznfcpay.widget.CardWithStatusView;
import com.meizu.mznfcpay.widget.PAGEmptyLayoutView;
import com.meizu.nfcpay.cardaid.CardAids;
import com.elterix.net.R;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.MzRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import myvehicle.OpaCallback;

import log.Logger2;

import eventbus.EventBusHelper;
import org.greenrobot.eventbus.Subscribe;

public class MyVehicleActivity extends AbsMeizuPayActivity implements OpaCallback, VehicleFunctionItemView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "MyVehicleActivity";

    public LinearLayout contentLayout;
    public PAGEmptyLayoutView emptyLayoutView;

    public MzRecyclerView recyclerView;
    public VehicleListAdapter adapter;
    /**
     * Replaced on every loadDbData and iterated by updateVehicleInfoView to move the selection
     * flag, so it must be assigned before any selection change.
     */
    public List<CarVehicle> vehicles;
    /**
     * Key of the selected vehicle; null makes assembleData show the empty layout and
     * updateVehicleInfo skip the job.
     */
    public CarKeyItem carKeyItem;
    public CardWithStatusView cardView;
    public TextView cardNameView, vehicleIdentifierView;
    public CheckBox pwdCheckBox;
    /**
     * authorized is recomputed in refreshCurrentVehicleInfoView before the info and maintenance
     * views read it; isPureElectric is set only by updateMaintenanceInfo and hides the maintenance
     * row.
     */
    public boolean authorized, isPureElectric;
    public LinearLayout maintenanceLayout;
    public TextView maintenanceInfoView;
    public VehicleFunctionItemView functionItemView;
    /**
     * Always changed together with carKeyItem by updateVehicleInfoView(CarVehicle).
     */
    public CarVehicle currentVehicle;
    public VehiclePresenter presenter;
    /** 当前选中的车辆下标 */
    public int selectedIndex;
    /** 是否跳转到了车辆认证页， 再返回本页面后， 不再去加载列表 */
    public boolean gotoAuth = false;
    /**
     * 车主认证是否被拉起过， 拉起过，返回认证成功后刷新界面
     */
    public boolean isOemAuth;

    @Override
    public String getPageName() {
        return "MyVehicleActivity";
    }

    public boolean isTitleBarVisible() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meizu.mznfcpay.R.layout.activity_my_vehicle);
        ActivityUtils.setWindowFlags(this, true, true, true);
        // Guarded so the same instance is not registered twice; onDestroy mirrors this with a
        // guarded unregister.
        if (!EventBusHelper.getInstance().isRegistered(this)) {
            EventBusHelper.getInstance().register(this);
        }
        initActionBar();
        presenter = new MyVehiclePresenter(this, this);
        initViews();
    }

    private void initActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(com.meizu.mznfcpay.R.string.my_vehicle_title);
        }
    }

    private void initViews() {
        contentLayout = findViewById(R.id.content_layout);
        emptyLayoutView = findViewById(R.id.empty_layout_view);

        recyclerView = findViewById(R.id.recycler_view);
        cardView = findViewById(R.id.card_view);
        cardNameView = findViewById(R.id.card_name);
        vehicleIdentifierView = findViewById(R.id.vehicle_identifier);
        pwdCheckBox = findViewById(R.id.pwd_check_box);
        pwdCheckBox.setOnClickListener(this);
        maintenanceLayout = findViewById(R.id.maintenance_layout);
        maintenanceInfoView = findViewById(R.id.maintenance_info);
        functionItemView = findViewById(R.id.function_item_view);
        functionItemView.setOnItemClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new VehicleListAdapter(this);
        recyclerView.setAdapter(adapter);

        // Tapping a vehicle in the horizontal list goes to updateVehicleInfoView(CarVehicle),
        // which moves the selection flag, persists it and redraws the detail area.
        adapter.setOnVehicleSelectedListener(vehicle -> updateVehicleInfoView(vehicle));
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug(TAG, " onResume ");
        // On a rooted device the method stops here, so no data is loaded.
        if (RootUtils.isRooted(MeizuPayApp.getInstance())) {
            Logger2.warn(TAG, "ROOT Device is disallowed!!!");
            return;
        }

        // Without a logged-in account the page is replaced by the home screen and finished;
        // nothing below runs.
        if (!AccountUtils.isLoggedIn()) {
            Intent intent = HomeActivity.createIntent(this);
            startActivity(intent);
            finish();
            return;
        }

        // gotoAuth is true after checkOemAuth successfully launched owner authorization, so coming
        // back from it does not reload the list; the end event of that flow resets the flag.
        if (!gotoAuth) {
            initDatas();
        }

        // With privacy mode off the VIN is shown in full and the toggle is hidden; with it on, the
        // current checkbox state decides whether the VIN stays masked.
        if (!PrivacyUtils.isPrivacyModeOn(this)) {
            pwdCheckBox.setVisibility(View.GONE);
            updatePwdCheckBox(true);
        } else {
            pwdCheckBox.setVisibility(View.VISIBLE);
            updatePwdCheckBox(pwdCheckBox.isChecked());
        }
    }

    // load from db, then refresh the views
    public final void reloadVehicleData() {
        // loadDbData refreshes the list and selection fields first, then assembleData switches
        // between the empty and content layouts and asks the presenter for status.
        loadDbData();
        assembleData();
    }

    public final void loadDbData() {
        Logger2.debug(TAG, "loadDbData: ");
        // The previous list is emptied before the field is pointed at the newly loaded one.
        if (!CollectionUtils.isEmpty(vehicles)) vehicles.clear();
        vehicles = presenter.loadVehicleList();
        // Must run after vehicles is assigned, because its call to updateVehicleInfoView iterates
        // that field; it also renders the info area as a side effect.
        currentVehicle = selectDefaultVehicle(vehicles);
        carKeyItem = currentVehicle != null ? currentVehicle.getCarKeyItem() : null;
    }

    public final void assembleData() {
        Logger2.debug(TAG, "assembleData: ");
        // A null key covers both an empty vehicle list and a selected vehicle without a key, and
        // both show the empty hint.
        if (carKeyItem == null) {
            contentLayout.setVisibility(View.GONE);
            emptyLayoutView.showWithHint("content_empty.pag", getString(com.meizu.mznfcpay.R.string.my_vehicle_empty_hint));
        } else {
            emptyLayoutView.hide();
            contentLayout.setVisibility(View.VISIBLE);
            bindVehicle(carKeyItem);
            refreshCurrentVehicleInfoView();
        }
    }

    public final void bindVehicle(CarKeyItem carItem) {
        presenter.loadVehicleStatus(carItem);
    }

    @Override
    public void onItemClick(int position) {
        // Positions follow the function row: 0 brand app, 1 card detail, 2 find-car app, 3 link
        // settings, 4 OPA update; any other position does nothing.
        switch (position) {
            case 0:
                gotoCarApp(carKeyItem);
                break;
            case 1:
                gotoCardDetail();
                break;
            case 2:
                gotoFindCarApp(carKeyItem);
                break;
            case 3:
                gotoLinkUnion();
                break;
            case 4:
                gotoOpaUpdate();
                break;
        }
    }

    public final void gotoOpaUpdate() {
        final String targetPkg = "com.alnovia.opaupdate";
        // Stops when the package is missing; ensureAppInstalled has then already shown a dialog
        // leading to the app store.
        boolean isInstall = ensureAppInstalled(targetPkg, getString(com.meizu.mznfcpay.R.string.my_vehicle_function_opa_update));
        if (!isInstall) return;
        Intent intent = new Intent();
        intent.setClassName(targetPkg, "com.alnovia.opaupdate.OPAUpdateMainActivity");
        // The target receives the current key's VIN under the "vin" extra.
        intent.putExtra("vin", carKeyItem.getVehicleIdentifier());
        MapEncoder.startActivitySafely(this, intent);
    }

    public final void gotoLinkUnion() {
        final String targetPkg = "com.alnovia.linkUnion";
        boolean isInstall = ensureAppInstalled(targetPkg, getString(com.meizu.mznfcpay.R.string.my_vehicle_function_link));
        if (!isInstall) return;
        // The link settings screen is reached by action plus package rather than by class name,
        // and is started in a new task.
        Intent intent = new Intent("flyme.intent.action.LINK_SETTINGS");
        intent.setPackage(targetPkg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MapEncoder.startActivitySafely(this, intent);
    }

    public final void gotoCarApp(CarKeyItem key) {
        // With no key, brand and key type stay 0 and still go through the brand lookups below.
        int brandId = 0, keyType = 0;
        if (key != null) {
            brandId = key.getBrandId();
            keyType = key.getCarKeyType();
        }

        String packageName = CarKeyUtils.getCarAppPackageName(this, brandId);
        Logger2.debug(TAG, "onGotoCarApp brandId " + brandId + " - " + packageName);

        // A true result means CarKeyUtils already handled the launch for this brand and key type,
        // so no explicit intent is built.
        if (CarKeyUtils.handleGotoCarApp(this, brandId, keyType)) {
            return;
        }

        // getCarAppActivity returns an empty class name for brands it does not match.
        String className = getCarAppActivity(brandId);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MapEncoder.startActivitySafely(this, intent);
    }

    public final void gotoCardDetail() {
        // The "from" extra tells the card detail page which screen opened it.
        MapEncoder.startActivitySafely(this,
                BaseCardDetailActivity.createIntent(this, carKeyItem)
                        .putExtra("from", "MyVehicleActivity"));
    }

    public final void gotoFindCarApp(CarKeyItem carKeyItem) {
        final String targetPkg = "com.meizu.flyme.find";
        boolean isInstall = ensureAppInstalled(targetPkg, getString(com.meizu.mznfcpay.R.string.my_vehicle_function_find_car));
        if (!isInstall) return;
        // An empty VIN is sent when there is no key, so the find-car screen still opens.
        String vin = "";
        if (carKeyItem != null) vin = carKeyItem.getVehicleIdentifier();
        Logger2.debug(TAG, " onGoToFindCarApp vin: " + vin);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(targetPkg, "com.meizu.flyme.find.ui.PhoneFinderActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "com.meizu.mznfcpay");
        intent.putExtra("vin", vin);
        MapEncoder.startActivitySafely(this, intent);
    }

    public final void refreshCurrentVehicleInfoView() {
        // Set first because updateVehicleInfoView and updateMaintenanceInfo both read it.
        authorized = carKeyItem != null && carKeyItem.hasBeenAuthorized();
        updateVehicleInfoView();
        updateMaintenanceInfo();
        // The OPA entry's visibility starts from the vehicle's stored flag; onOpaUpdateChecked can
        // later override it.
        functionItemView.setIsShowedOPAUpdateView(currentVehicle != null && currentVehicle.isOpaUpdateEnterShowed());
        presenter.bindOPAUpdateService(carKeyItem);
        Logger2.debug(TAG, "refreshCurrentVehicleInfoView, before checkOemAuthStatus: " + "mGotoAuth?" + gotoAuth);
        // Runs on every refresh, so each redraw of an unauthorized key asks CarKeyUiManager to
        // start authorization.
        checkOemAuth();
    }

    public final String getCarAppActivity(int brandId) {
        // The SDK demo app, when debug flags allow it and it is installed, overrides every brand
        // mapping.
        if (DebugFlags.SDK_DEMO_ENABLED && AppInstalledUtils.isInstalled(this, "com.meizu.mznfcpay.sdkdemo")) {
            return "com.meizu.mznfcpay.sdkdemo.MainActivity";
        }

        if (CarKeyUtils.isLynkCo(brandId)) {
            return "com.geely.lynkco.main.activity.LynkCoEntranceActivity";
        } else if (CarKeyUtils.isPolestar(brandId)) {
            return "com.polestar.home.ui.SplashActivity";
        } else if (CarKeyUtils.isLotus(brandId)) {
            return "com.lotus.android.biz.home.ui.activity.NewHomeActivity2";
        }

        return "";
    }

    /**
     * 没有车主认证就去认证， 认证拉起成功后标记已跳转认证页
     */
    public final void checkOemAuth() {
        if (carKeyItem != null) {
            if (!carKeyItem.hasBeenAuthorized()) {
                // Only a successful launch sets gotoAuth, which makes the next onResume skip
                // initDatas; a failed launch leaves reloading as normal.
                CarKeyUiManager.getInstance().startAuthorization(MyVehicleActivity.this, carKeyItem, new ResultCallback() {
                    @Override
                    public void onResult(final Result result) {
                        if (result.isSuccess()) {
                            gotoAuth = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * 显示保养信息， 纯电车辆隐藏保养栏
     */
    public final void updateMaintenanceInfo() {
        String infoText = "-";
        // 车辆状态 JSON
        String bindVehicleInfo = carKeyItem != null ? carKeyItem.getVehicleStatus() : "";
        if (!TextUtils.isEmpty(bindVehicleInfo)) {
            // A blank status string skips parsing and leaves the text at "-".
            UspVehicleStatus vehicleStatu = new Gson().fromJson(bindVehicleInfo, UspVehicleStatus.class);
            // Example: fuel "0" or "" with charge "80" makes isPureElectric true and hides the
            // maintenance row; fuel "35", or a null fuel value, keeps it false whatever the
            // charge.
            String fuelLevelPct = vehicleStatu.getFuelLevelPct();
            String chargeLevelPct = vehicleStatu.getChargeLevelPct();
            // 无燃油且有电量视为纯电车
            isPureElectric = (TextUtils.equals(fuelLevelPct, "") || TextUtils.equals(fuelLevelPct, "0"))
                    && !TextUtils.isEmpty(chargeLevelPct) && Integer.valueOf(chargeLevelPct) > 0;
            MaintainStatus maintainStatusStatus = vehicleStatu.getMaintainStatus();
            Logger2.debug(TAG, " maintenanceInfoView "
                    + " fuelLevelPct: " + fuelLevelPct
                    + " chargeLevelPct: " + chargeLevelPct
                    + " mIsPureElectric: " + isPureElectric);
            String maintenanceTime = "";
            String maintenanceMileage = "";
            if (maintainStatusStatus != null) {
                maintenanceTime = maintainStatusStatus.getDaysToService();
                maintenanceMileage = maintainStatusStatus.getDistanceToService();
            }
            // Needs an authorized key and at least one of days or distance; e.g. days "30" with
            // distance "" still fills the format, passing the empty value as is.
            if (authorized && (!TextUtils.isEmpty(maintenanceMileage) || !TextUtils.isEmpty(maintenanceTime))) {
                infoText = String.format(getResources().getString(com.meizu.mznfcpay.R.string.my_vehicle_maintenance_info), maintenanceTime, maintenanceMileage);
            }
        }
        maintenanceInfoView.setText(infoText);
        // The row's visibility depends only on isPureElectric, not on whether infoText stayed "-".
        maintenanceLayout.setVisibility(isPureElectric ? View.GONE : View.VISIBLE);
    }

    /** 更新勾选状态及vin码的显示 */
    public final void updatePwdCheckBox(boolean isChecked) {
        Logger2.debug(TAG, " handlePwdCheckBoxClick isChecked: " + isChecked);
        pwdCheckBox.setChecked(isChecked);
        // This returns early when the identifier view is empty or holds the "-" placeholder, so the
        // checkbox state only changes the displayed VIN after updateVehicleInfoView has filled it in.
        if (vehicleIdentifierView == null || TextUtils.isEmpty(vehicleIdentifierView.getText())
                || TextUtils.equals(vehicleIdentifierView.getText(), "-")) return;
        // Checked shows the raw VIN, unchecked the form produced by maskVin.
        if (carKeyItem == null) {
            vehicleIdentifierView.setText("");
        } else {
            String vin = carKeyItem.getVehicleIdentifier();
            vehicleIdentifierView.setText(isChecked ? vin : maskVin(vin));
        }
    }

    public final void updateVehicleInfoView(CarVehicle selectedVehicle) {
        // A null selection is ignored and the current vehicle is kept.
        if (selectedVehicle == null) return;
        currentVehicle = selectedVehicle;
        carKeyItem = currentVehicle.getCarKeyItem();
        // Every vehicle's flag is rewritten and persisted through the presenter, so only vehicles
        // whose VIN equals the selected one stay marked.
        for (CarVehicle vehicle : vehicles) {
            if (TextUtils.equals(vehicle.getVin(), selectedVehicle.getVin())) {
                vehicle.setSelected(true);
                presenter.setCurrentSelectedVehicle(vehicle.getVin(), true);
            } else {
                vehicle.setSelected(false);
                presenter.setCurrentSelectedVehicle(vehicle.getVin(), false);
            }
        }
        // The adapter gets the list again after the flags change so it can redraw the highlight.
        adapter.setVehicles(vehicles);
        refreshCurrentVehicleInfoView();
    }

    public final void updateVehicleInfoView() {
        // The picker is shown only with two or more vehicles.
        recyclerView.setVisibility(vehicles != null && vehicles.size() > 1 ? View.VISIBLE : View.GONE);
        if (carKeyItem != null) {
            cardView.setCard(carKeyItem);
        }
        String cardName = "-";
        String vehicleIdentifier = "-";
        if (carKeyItem != null) {
            if (!TextUtils.isEmpty(carKeyItem.getCardName())) cardName = carKeyItem.getCardName();
            // The VIN is revealed only for an authorized key; otherwise "-" stays and the toggle
            // is hidden below.
            if (authorized && !TextUtils.isEmpty(carKeyItem.getVehicleIdentifier()))
                vehicleIdentifier = carKeyItem.getVehicleIdentifier();
        }

        // Example: an authorized 17-character VIN with the box unchecked shows as its first four
        // characters, nine asterisks and its last four.
        if (!TextUtils.isEmpty(vehicleIdentifier) && !TextUtils.equals(vehicleIdentifier, "-")) {
            pwdCheckBox.setVisibility(View.VISIBLE);
            if (!pwdCheckBox.isChecked()) {
                vehicleIdentifier = maskVin(vehicleIdentifier);
            }
        } else {
            pwdCheckBox.setVisibility(View.GONE);
        }

        cardNameView.setText(cardName);
        vehicleIdentifierView.setText(vehicleIdentifier);
    }

    public final CarVehicle selectDefaultVehicle(List<CarVehicle> vehicles) {
        CarVehicle currentVehicle = null;
        if (!CollectionUtils.isEmpty(vehicles)) {
            for (int i = 0; i < vehicles.size(); i++) {
                CarVehicle vehicle = vehicles.get(i);
                String vin = vehicle.getVin();
                // The first vehicle the presenter reports as selected wins, and its position is
                // kept in selectedIndex for initDatas to scroll to.
                if (presenter.isCurrentSelectedVehicle(vin)) {
                    selectedIndex = i;
                    currentVehicle = vehicles.get(selectedIndex);
                    break;
                }
            }

            // With no remembered selection the first vehicle is used and persisted, so the next
            // load picks the same one.
            if (currentVehicle == null) {
                currentVehicle = vehicles.get(0);
                selectedIndex = 0;
                presenter.setCurrentSelectedVehicle(currentVehicle != null ? currentVehicle.getVin() : "", true);
            }

            // Renders the chosen vehicle at once and marks it selected in the list.
            updateVehicleInfoView(currentVehicle);
        }
        // Null for a null or empty list, in which case selectedIndex keeps its earlier value.
        return currentVehicle;
    }

    public final String maskVin(String vin) {
        // Empty values and values shorter than four characters are returned unmasked.
        if (TextUtils.isEmpty(vin) || vin.length() < 4) return vin;
        StringBuffer buffer = new StringBuffer();
        buffer.append(vin.substring(0, 4));
        // Keeps the first and last four characters and writes one asterisk per hidden character,
        // so a VIN of eight or more characters keeps its length.
        for (int i = 0; i < vin.length() - 8; i++) {
            buffer.append("*");
        }
        buffer.append(vin.substring(vin.length() - 4));
        return buffer.toString();
    }

    public final void initDatas() {
        Logger2.debug(TAG, "initDatas: ");
        loadDbData();
        adapter.setVehicles(vehicles);
        // Scrolls the picker so the selected vehicle is visible once the list is set.
        recyclerView.getLayoutManager().scrollToPosition(selectedIndex);
        functionItemView.setDatas(currentVehicle);
        // Starts the remote refresh whose result decides whether reloadVehicleData runs.
        updateVehicleInfo();
    }

    public final void updateVehicleInfo() {
        // Without a key no job is queued, so the loading indicator is hidden directly.
        if (carKeyItem == null) {
            hideLoading();
            return;
        }

        JobManager.getInstance().addJob(new DKUpdateVehicleInfoJob(carKeyItem,
                (result) -> onVehicleInfoUpdated(result)
        ));
    }

    public final void onVehicleInfoUpdated(Result result) {
        hideLoading();
        // ERR_OEM_OVERDUE is handled like success and reloads the stored data; any other error
        // keeps the current views. The reload is posted with runOnUiThread because it touches
        // views.
        if (result.isSuccess() || "ERR_OEM_OVERDUE".equals(result.getErrCode())) {
            runOnUiThread(() -> reloadVehicleData());
        }
        Logger2.info(TAG, " DKUpdateVehicleInfoJob: " + result.isSuccess());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pwd_check_box) {
            // Checking the box with privacy mode on undoes the check and launches payment
            // verification; the box becomes checked only through onPayVerifyResult.
            if (pwdCheckBox.isChecked() && PrivacyUtils.isPrivacyModeOn(this)) {
                pwdCheckBox.setChecked(false);
                Intent intent = RemotePayVerifyActivity.createIntent(this, CardAids.EID_AID, false);
                MapEncoder.startActivitySafely(this, intent);
            } else {
                // Unchecking, or any click with privacy mode off, applies the new state directly.
                updatePwdCheckBox(pwdCheckBox.isChecked());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusHelper.getInstance().isRegistered(this))
            EventBusHelper.getInstance().unregister(this);
        if (presenter != null) {
            // Releases the OPA update service bound in refreshCurrentVehicleInfoView.
            presenter.unbindOPAService();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayVerifyResult(RemoteVerifyEvent event) {
        // Status 0 counts as a passed verification and reveals the VIN; any other status leaves
        // the box unchecked.
        if (event.stauts == 0) {
            pwdCheckBox.setChecked(true);
            updatePwdCheckBox(pwdCheckBox.isChecked());
        } else {
            pwdCheckBox.setChecked(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVehicleOemAuthEvent(VehicleOemAuthEvent event) {
        Logger2.debug(TAG, "onVehicleOemAuthEvent " + new Gson().toJson(event));
        // A begin event records that authorization was entered; an end event always clears
        // gotoAuth but refreshes only when a begin was seen and the result is a success.
        if (event.isBegin()) {
            isOemAuth = true;
        } else if (event.isEnd()) {
            gotoAuth = false;
            if (!isOemAuth) return;
            if (event.isSuccess()) {
                // The loading indicator shown here is hidden by updateVehicleInfo or
                // onVehicleInfoUpdated.
                showLoading();
                updateVehicleInfo();
            }
            isOemAuth = false;
        }
    }

    public final boolean ensureAppInstalled(String targetPkg, String targetPkgName) {
        String title = getString(com.meizu.mznfcpay.R.string.my_vehicle_open_app_title);
        String msg = null;
        // When the package is installed no dialog is shown and true is returned.
        if (!AppInstalledUtils.isInstalled(this, targetPkg)) {
            msg = String.format(
                    getString(com.meizu.mznfcpay.R.string.app_not_installed_message),
                    targetPkgName + "App");
            title = getString(com.meizu.mznfcpay.R.string.app_not_installed_title);
        }
        if (msg != null) {
            // Confirming the dialog opens the store page for the package; the caller gets false
            // whether or not the user confirms.
            DialogUtils.showConfirmDialog(this, msg, title,
                    () -> {
                        gotoAppMarket(targetPkg);
                    });
            return false;
        }
        return true;
    }

    /** Opens the app store's page of the package (the store's own scheme first, then market://). */
    public final void gotoAppMarket(String packageName) {
        AlipayInstallHelper.openAppDetail(this, packageName, Integer.MIN_VALUE);
    }

    @Override
    public void onDataChanged() {
        // Only the maintenance area is redrawn on a data change, posted to the UI thread.
        runOnUiThread(() -> updateMaintenanceInfo());
    }

    // OPA callback
    @Override
    public void onOpaUpdateChecked(boolean isSupport, boolean isNewUpdate) {
        if (currentVehicle != null) {
            // Stores per VIN whether the OPA entry is supported, through a static presenter
            // method.
            MyVehiclePresenter.setVehicleOpaUpdateEnterShowed(currentVehicle.getVin(), isSupport);
        }
        Logger2.debug(TAG, " OPA update isSupportedOPACar: " + isSupport + " isHasUpdate: " + isNewUpdate);
        runOnUiThread(() -> updateOpaStatus(isSupport, isNewUpdate));
    }

    public final void updateOpaStatus(boolean isSupport, boolean hasUpdate) {
        // isSupport controls the entry's visibility and hasUpdate its new-message badge.
        functionItemView.setIsShowedOPAUpdateView(isSupport);
        functionItemView.setNewMsgViewStatus(hasUpdate);
    }
}
