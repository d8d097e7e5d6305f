/*
 * Renders a car-key card on a ConstraintLayout: the car and brand images, plus one of three
 * display states chosen from the bound item. updateCCCViews is the entry point. It picks either an
 * unavailable or placeholder look or a full card, then selects the car-center, authorize or status
 * state. Each state toggles the status and auth groups and posts a layout pass that resizes
 * cardImage as a share of the view's measured size. Child views are looked up once in
 * onFinishInflate, so every other method assumes inflation has finished. Vehicle status arrives as
 * a JSON string and is parsed with Gson into readings for the progress bars and range texts.
 */
package com.meizu.mznfcpay.carkey.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.VehicleStatus;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyBrandChecker;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.ResourceUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.homepage.HomeActivity;
import com.meizu.mznfcpay.homepage.newindex.CardListState;
import com.sensetime.liveness.silent.util.DensityUtil;

import log.Logger2;
import com.bumptech.glide.request.RequestOptions;

public class CCCCardView extends ConstraintLayout {
    private static final String TAG = "CCCCardView";
    public TextView batteryRangeText;
    public View detailButton;
    public View authGroup;
    public TextView locationText;
    public ProgressBar remoteChargeProgress;
    public ProgressBar chargeProgress;
    public ProgressBar fuelProgress;
    public TextView totalRangeText;
    public TextView oilRangeText;
    public View loadingView;
    public View emptyView;
    /**
     * Set by updateCCCViews and read back through getItem when the detail button launches
     * authorization management; it is null until the first bind.
     */
    public CarKeyItem carKeyItem;
    public View statusGroup;
    public View statusView;
    public ImageView cardImage;
    public TextView tipText;
    /**
     * True while the bound brand is a placeholder or unavailable. showCardImage checks it so that
     * a later call keeps cardImage hidden behind the unavailable icon.
     */
    public boolean unavailable = false;
    public ImageView unavailableIcon;
    public ImageView brandIcon;
    /**
     * Obtained lazily in updateCCCViews; binding is skipped entirely while it cannot be obtained.
     */
    public RequestManager requestManager;

    public CCCCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static accessor the detail-button listener uses to read the currently bound item.
     */
    public static CarKeyItem getItem(CCCCardView cccCardView) {
        return cccCardView.carKeyItem;
    }

    /**
     * Hides the loading view, converts the parsed JSON through VehicleStatus, then fills
     * remoteChargeProgress, totalRangeText and locationText. The charge percentage is parsed as a
     * float and truncated, so "85.6" shows as 85. The distance is parsed as an int. Both parses
     * pass 0 as the default.
     */
    public final void updateVehicleStatus(String vehicleStatusJson) {
        loadingView.setVisibility(View.GONE);
        VehicleStatus vehicleStatus = new VehicleStatus();
        vehicleStatus.transUspToRemoteBean(new Gson().fromJson(vehicleStatusJson, UspVehicleStatus.class));
        int power = (int) NumberUtils.parseFloat(vehicleStatus.getChargeLevelPct(), 0.0f);
        int leftRange = NumberUtils.toInt(vehicleStatus.getDistanceToEmpty(), 0);
        String location = vehicleStatus.getLatestLocation();

        remoteChargeProgress.setProgress(power);
        totalRangeText.setText(String.valueOf(leftRange));
        locationText.setText(location);
        this.setVisibility(View.VISIBLE);
    }

    public final void showCardImage() {
        // Unavailable cards show only unavailableIcon, so cardImage must stay hidden.
        if (unavailable) {
            return;
        }
        cardImage.setVisibility(View.VISIBLE);
    }

    /**
     * Centers cardImage on the parent using biases and sizes it to 0.60511 of this view's width
     * and height. For example, a 1000×400 px view gives a 605×242 px image. It is reached through
     * post from showAuthorizeState, so getWidth is normally measured by then.
     */
    public final void layoutSmallCard() {
        int density = 213;
        int densityBg = 120;
        ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) cardImage.getLayoutParams();
        constraintLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.verticalBias = 0.19277f;
        constraintLayoutParams.horizontalBias = 0.4695f;
        int width = this.getWidth();
        // A width of 0 means the view has not been measured yet. The else branch then uses fixed
        // dp sizes rather than a zero-size image.
        if (width > 0) {
            constraintLayoutParams.width = (int) (width * 0.60511);
            constraintLayoutParams.height = (int) (this.getHeight() * 0.60511);
        } else {
            // 尚未测量时使用固定尺寸
            constraintLayoutParams.width = DensityUtil.dip2px(getContext(), density);
            constraintLayoutParams.height = DensityUtil.dip2px(getContext(), densityBg);
        }
        cardImage.setLayoutParams(constraintLayoutParams);
    }

    /**
     * Uses the same centering scheme as layoutSmallCard with a 0.76136 scale and a centered
     * vertical bias, so a 1000×400 px view gives a 761×304 px image. Used by the car-center state.
     */
    public final void layoutMediumCard() {
        int density = 268;
        int densityBg = 151;
        ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) cardImage.getLayoutParams();
        constraintLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.verticalBias = 0.5f;
        constraintLayoutParams.horizontalBias = 0.4695f;
        int width = this.getWidth();
        if (width > 0) {
            constraintLayoutParams.width = (int) (width * 0.76136);
            constraintLayoutParams.height = (int) (this.getHeight() * 0.76136);
        } else {
            // 尚未测量时使用固定尺寸
            constraintLayoutParams.width = DensityUtil.dip2px(getContext(), density);
            constraintLayoutParams.height = DensityUtil.dip2px(getContext(), densityBg);
        }
        cardImage.setLayoutParams(constraintLayoutParams);
    }

    /**
     * Largest variant, used by the status state. With a 0.8125 scale, a 1000×400 px view gives an
     * 812×325 px image, biased toward the upper third and slightly right.
     */
    public final void layoutLargeCard() {
        int density = 286;
        int densityBg = 161;
        ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) cardImage.getLayoutParams();
        constraintLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.verticalBias = 0.3333f;
        constraintLayoutParams.horizontalBias = 0.5303f;
        int width = this.getWidth();
        if (width > 0) {
            constraintLayoutParams.width = (int) (width * 0.8125);
            constraintLayoutParams.height = (int) (this.getHeight() * 0.8125);
        } else {
            // 尚未测量时使用固定尺寸
            constraintLayoutParams.width = DensityUtil.dip2px(getContext(), density);
            constraintLayoutParams.height = DensityUtil.dip2px(getContext(), densityBg);
        }
        cardImage.setLayoutParams(constraintLayoutParams);
    }

    /**
     * Relies on carKeyItem and requestManager being set, which updateCCCViews does before calling
     * it.
     */
    public final void loadCardImages() {
        String brandIconUrl = CarKeyUtils.getBrandIconUrl(carKeyItem.getBrandId());
        // The brand icon is fetched only when its URL differs from the default icon's resource
        // URI. The car image below is always fetched.
        if (!ResourceUtils.getResUri(R.mipmap.car_key_brand_icon_default).equals(brandIconUrl)) {
            requestManager.asBitmap().load(brandIconUrl).apply(RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888)).into(brandIcon);
        }
        requestManager.asBitmap().load(CarKeyUtils.getCarImageUrl(carKeyItem.getBrandId(), carKeyItem.getCarModel(), carKeyItem.getVehicleColor()))
                .apply(RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888)).into(cardImage);
    }

    /**
     * Each state method sets both groups' visibility and posts the matching layout, so the resize
     * runs after the current layout pass. When two are called in a row, the posted layouts run in
     * call order and the last one wins.
     */
    public void showAuthorizeState() {
        this.statusGroup.setVisibility(View.GONE);
        this.authGroup.setVisibility(View.VISIBLE);
        this.post(() -> layoutSmallCard());
    }

    public void showCarCenterState() {
        this.statusGroup.setVisibility(View.GONE);
        this.authGroup.setVisibility(View.GONE);
        this.post(() -> layoutMediumCard());
    }

    public void showStatusState() {
        this.statusGroup.setVisibility(View.VISIBLE);
        this.authGroup.setVisibility(View.GONE);
        this.post(() -> layoutLargeCard());
    }


    /**
     * Returns early if no Glide request manager is available. Otherwise it records the item and
     * resets unavailable. It then either shows the unavailable or placeholder image and returns,
     * or shows the full card and chooses a state.
     */
    public void updateCCCViews(CarKeyItem item) {
        if (requestManager == null) {
            requestManager = MeizuPayApp.requestManagerFor(getContext());
            if (requestManager == null) {
                return;
            }
        }
        Logger2.info(TAG, "updateCCCViews: " + item.getCarKeyId());
        this.setContentDescription(item.getCardDesc());
        carKeyItem = item;
        unavailable = false;
        // Placeholder and unavailable brands both hide the card content. An unavailable brand
        // loads a model-specific image URL, while a placeholder loads a local mipmap.
        if (CarKeyUtils.isPlaceholderBrand(item.getBrandId()) || CarKeyUtils.isUnavailableBrand(item.getBrandId())) {
            unavailable = true;
            this.statusGroup.setVisibility(View.GONE);
            this.authGroup.setVisibility(View.GONE);
            this.cardImage.setVisibility(View.GONE);
            brandIcon.setVisibility(View.GONE);
            unavailableIcon.setVisibility(View.VISIBLE);

            requestManager.asBitmap()
                    .load(CarKeyUtils.isUnavailableBrand(item.getBrandId()) ?
                            CarKeyUtils.getUnavailableImageUrl(carKeyItem.getBrandId(), carKeyItem.getCarModel(), carKeyItem.getVehicleColor())
                            : Integer.valueOf(R.mipmap.car_key_placeholder_card))
                    .apply(RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888))
                    .into(unavailableIcon);
            return;
        }
        unavailableIcon.setVisibility(View.GONE);
        cardImage.setVisibility(View.VISIBLE);
        brandIcon.setVisibility(View.VISIBLE);
        setBackgroundResource(R.mipmap.car_key_ccc_card_bg);
        // State selection runs only when the user is not logged out or the brand is a placeholder.
        // A logged-out user with a real brand keeps the images and background set above, with no
        // state or tip change.
        if (!item.isUserLoginOut() || CarKeyUtils.isPlaceholderBrand(carKeyItem.getBrandId())) {
            tipText.setText(MeizuPayApp.getAppContext().getString(R.string.ccc_card_auth_tip, CarKeyUtils.getBrandName(MeizuPayApp.getAppContext(), carKeyItem.getBrandId())));
            // Brands with large logos get a 32 dp tall icon; all others get 18 dp.
            int logoHeight = CarKeyBrandChecker.isLargeLogoBrand(item.getBrandId()) ? 32 : 18;
            ViewGroup.LayoutParams layoutParams = brandIcon.getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(getContext(), logoHeight);
            brandIcon.setLayoutParams(layoutParams);
            loadCardImages();

            // Decision order: an unavailable or opening item goes to car center; no remote control
            // or an inactive card also goes to car center; an unauthorized item goes to authorize;
            // anything else goes to the status state.
            if (item.isAvailable() && !item.isOpening()) {
                if (!item.supportRemoteCtrl() || !item.is3cCardActive()) {
                    showCarCenterState();
                    return;
                } else if (!item.hasBeenAuthorized()) {
                    showAuthorizeState();
                    return;
                } else {
                    String vehicleStatusJson = item.getVehicleStatus();
                    // showStatusState runs before the JSON checks. If the JSON or its vin is
                    // missing, showCarCenterState posts a second layout that runs after the large
                    // one, so the medium layout ends up in effect.
                    showStatusState();
                    // Placeholder brands show the empty view and go through updateVehicleStatus
                    // instead of the full readings.
                    if (CarKeyUtils.isPlaceholderBrand(item.getBrandId())) {
                        statusView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        updateVehicleStatus(vehicleStatusJson);
                    } else if (TextUtils.isEmpty(vehicleStatusJson)) {
                        Logger2.warn(TAG, "vehicleStatus null, showCarCenter");
                        showCarCenterState();
                    } else {
                        statusView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        UspVehicleStatus vehicleStatus = new Gson().fromJson(vehicleStatusJson, UspVehicleStatus.class);
                        // A null parse result or a blank vin falls back to the car-center state.
                        if (vehicleStatus == null || TextUtils.isEmpty(vehicleStatus.getVin())) {
                            Logger2.warn(TAG, "vin null, showCarCenter");
                            showCarCenterState();
                            return;
                        }
                        // Percentages are truncated to ints for the progress bars. The total range
                        // is the sum of battery and oil distance; for example, 120 and 380 display
                        // as 500.
                        int power = (int) NumberUtils.parseFloat(vehicleStatus.getChargeLevelPct(), 0.0f);
                        int fuel = (int) NumberUtils.parseFloat(vehicleStatus.getFuelLevelPct(), 0.0f);
                        int oilDistanceToEmpty = vehicleStatus.getOilDistanceToEmpty();
                        int leftRange = vehicleStatus.getBatteryDistanceToEmpty();
                        String location = vehicleStatus.getLatestLocation();
                        chargeProgress.setProgress(power);
                        fuelProgress.setProgress(fuel);
                        totalRangeText.setText(String.valueOf(leftRange + oilDistanceToEmpty));
                        oilRangeText.setText(String.valueOf(oilDistanceToEmpty));
                        batteryRangeText.setText(String.valueOf(leftRange));
                        locationText.setText(location);
                        this.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            } else {
                showCarCenterState();
                return;
            }
        }
    }

    /**
     * Looks up every child once after inflation. Other methods use these fields without null
     * checks, so the layout must contain all of these ids.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.loadingView = findViewById(R.id.loading_view);
        this.statusView = findViewById(R.id.status_view);
        this.emptyView = findViewById(R.id.empty_error_view);
        this.totalRangeText = (TextView) findViewById(R.id.vehicle_range);
        this.oilRangeText = (TextView) findViewById(R.id.vehicle_fuel_range);
        this.batteryRangeText = (TextView) findViewById(R.id.vehicle_battery_range);
        this.locationText = (TextView) findViewById(R.id.vehicle_location);
        this.fuelProgress = (ProgressBar) findViewById(R.id.fuel_progress);
        this.chargeProgress = (ProgressBar) findViewById(R.id.charge_progress);
        this.remoteChargeProgress = (ProgressBar) findViewById(R.id.remote_charge_progress);
        this.authGroup = findViewById(R.id.empty_auth_view);
        this.statusGroup = findViewById(R.id.status_card_view);
        this.detailButton = findViewById(R.id.detail_button);
        this.tipText = findViewById(R.id.tip_text);
        this.cardImage = (ImageView) findViewById(R.id.car_image_view);
        this.brandIcon = (ImageView) findViewById(R.id.brand_logo);
        this.unavailableIcon = (ImageView) findViewById(R.id.unavailable_view);
        ActivityUtil.adjustForFontScale(this);
        ActivityUtil.adjustForFontScale(this.locationText);
        ActivityUtil.adjustForFontScale(this.totalRangeText);
        ActivityUtil.adjustForFontScale(findViewById(R.id.vehicle_range_unit));
        ActivityUtil.adjustForFontScale(this.oilRangeText);
        ActivityUtil.adjustForFontScale(findViewById(R.id.vehicle_fuel_range_unit));
        ActivityUtil.adjustForFontScale(this.batteryRangeText);
        ActivityUtil.adjustForFontScale(findViewById(R.id.vehicle_battery_range_unit));
        // Sets an initial tip with an empty brand name until updateCCCViews fills in the real one.
        tipText.setText(MeizuPayApp.getAppContext().getString(R.string.ccc_card_auth_tip, ""));
        // Posted so it runs after the first layout; it does nothing if a bind has already marked
        // the card unavailable.
        post(() -> CCCCardView.this.showCardImage());
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CCCCarKeyHelper.getInstance().launchAuthManage(CCCCardView.this.getContext(),
                        CCCCardView.getItem(CCCCardView.this));
            }
        });
    }

    /**
     * While the home activity is on top and the all-card list is showing, every touch is
     * intercepted here, so child views such as the detail button receive no events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((MeizuPayApp.getActivityStack().getTopActivity() instanceof HomeActivity)
                && CardListState.getInstance().isAllCardListShowing()) {
            Logger2.warn(TAG, "onInterceptTouchEvent, cur in AllCardListActivity, skip");
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
