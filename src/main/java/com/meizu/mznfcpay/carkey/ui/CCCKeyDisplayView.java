/*
 * Shows a car-key card preview with a title and content text below. Normal brands get a car image
 * with a brand logo; placeholder and unavailable brands get a single placeholder image. The
 * constructor inflates the layout into this LinearLayout, so the fields are ready before any
 * setter runs. Images load through the app's shared Glide request manager.
 */
package com.meizu.mznfcpay.carkey.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyBrandChecker;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import flyme.support.v7.util.DensityUtils;

public class CCCKeyDisplayView extends LinearLayout {

    public TextView titleText;
    public TextView contentText;
    public ImageView cardImage;
    public ImageView brandIcon;
    public ImageView placeholderImage;
    public ConstraintLayout rootLayout;

    /**
     * Delegates with a defStyleAttr of 0 so that both constructors inflate the layout.
     */
    public CCCKeyDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCCKeyDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        // Inflating with this view as root attaches the layout's views directly beneath it.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_ccc_key_display, this);
        rootLayout = rootView.findViewById(R.id.root_view);
        placeholderImage = rootView.findViewById(R.id.show_image_view);
        cardImage = rootView.findViewById(R.id.car_image_view);
        brandIcon = rootView.findViewById(R.id.brand_logo);
        titleText = rootView.findViewById(R.id.title_text);
        contentText = rootView.findViewById(R.id.content_text);
        ActivityUtil.adjustForFontScale(brandIcon);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Unlike the String overload, this one leaves the visibility unchanged.
     */
    public void setContent(int resId) {
        contentText.setText(resId);
    }

    public void setContent(String content) {
        // Empty or null content hides the text view so it takes no space.
        contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        contentText.setText(content);
    }

    @Deprecated
    public void setImgCard(Bitmap imgCard) {
        cardImage.setVisibility(View.GONE);
        brandIcon.setVisibility(View.GONE);
        placeholderImage.setImageBitmap(imgCard);
    }

    /**
     * A null item falls back to fixed default brand, color and model values, so bindCard always
     * receives arguments.
     */
    public void bindCarKey(CarKeyItem item) {
        int brandId;
        String color;
        String vehicleId;
        if (item != null) {
            brandId = item.getBrandId();
            color = item.getVehicleColor();
            vehicleId = item.getCarModel();
        } else {
            brandId = 1;
            color = "";
            vehicleId = "404";
        }
        bindCard(brandId, color, vehicleId);
    }

    /**
     * Placeholder and unavailable brands clear the root background and show only placeholderImage,
     * loaded from a local mipmap or an unavailable-image URL respectively. Other brands load the
     * car image and brand icon and hide the placeholder.
     */
    public void bindCard(int brandId, String color, String vehicleId) {
        if (CarKeyUtils.isPlaceholderBrand(brandId) || CarKeyUtils.isUnavailableBrand(brandId)) {
            rootLayout.setBackground(null);
            cardImage.setVisibility(GONE);
            brandIcon.setVisibility(GONE);
            placeholderImage.setVisibility(VISIBLE);
            if (CarKeyUtils.isPlaceholderBrand(brandId)) {
                placeholderImage.setImageResource(R.mipmap.car_key_placeholder_card);
            } else {
                MeizuPayApp.getRequestManager()
                        .load(CarKeyUtils.getUnavailableImageUrl(brandId, vehicleId, color))
                        .into(placeholderImage);
            }
            return;
        }
        MeizuPayApp.getRequestManager()
                .load(CarKeyUtils.getCarImageUrl(brandId, vehicleId, color))
                .into(cardImage);
        cardImage.setVisibility(VISIBLE);
        // Large-logo brands get a 32 dp icon height and all others 18 dp, converted to pixels for
        // the current density.
        int logoHeight = CarKeyBrandChecker.isLargeLogoBrand(brandId) ? 32 : 18;
        ViewGroup.LayoutParams layoutParams = brandIcon.getLayoutParams();
        layoutParams.height = DensityUtils.dp2px(getContext(), logoHeight);
        brandIcon.setLayoutParams(layoutParams);
        MeizuPayApp.getRequestManager()
                .load(CarKeyUtils.getBrandIconUrl(brandId))
                .into(brandIcon);
        brandIcon.setVisibility(VISIBLE);
        placeholderImage.setVisibility(GONE);
    }

    public void alignContentStart() {
        contentText.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        contentText.setGravity(Gravity.START);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(VERTICAL);
        setClickable(true);
    }
}
