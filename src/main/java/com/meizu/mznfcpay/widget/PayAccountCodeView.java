/*
 * Shows a payment code as a QR image, a bar code and a caption with its first four characters,
 * plus an optional row for switching the pay channel, and reports taps to one EventListener. After
 * inflation, onFinishInflate binds the children and sends their clicks to onClick, which turns
 * them into listener calls. showCode makes the view visible, slides it in only when it was not
 * already visible, and stores the bound channel name and logo URL so repeated calls skip
 * rebinding. hide and resetState clear the show time that isScanning reads. The channel-switch and
 * loading flags can be set at any time; they take effect on the next show or loading call.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.MarginUtils;
import com.meizu.mznfcpay.util.BitmapUtils;
import com.meizu.mznfcpay.util.DimenUtils;
import com.meizu.mznfcpay.zxinglib.view.BarCodePresentView;
import com.meizu.mznfcpay.zxinglib.view.QRCodePresentView;

/**
 * <pre>
 *     desc   : 支付码View
 * </pre>
 */
public class PayAccountCodeView extends LinearLayout implements View.OnClickListener {

    private QRCodePresentView qrCodeView;
    private BarCodePresentView barCodeView;
    private View switchChannelLayout;
    private ImageView logoView;
    private TextView channelNameView;
    private TextView codeText;
    private TextView switchChannelTips;
    private String channelName, logoUrl;
    private RequestManager glideRequestManager;
    private Animation slideAnimation;
    private EventListener eventListener;
    private boolean dirty = true;
    /**
     * -1 means no code has been shown since the last reset; showCode stores the elapsed-realtime
     * clock here and isScanning compares against -1.
     */
    private long lastShowTime = -1L;
    /**
     * Checked on each showCode; while false the switch row stays invisible and no channel is
     * bound.
     */
    private boolean switchChannelEnabled = true;
    private boolean loadingEnabled = true;

    /**
     * Only this constructor inflates the layout into this view, so the shorter constructors chain
     * here to get the children; onFinishInflate then looks them up by id.
     */
    public PayAccountCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.pay_account_code_view, this);
        setOrientation(VERTICAL);
    }

    public PayAccountCodeView(Context context) {
        this(context, null);
    }

    public PayAccountCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayAccountCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Optional; showCode creates one from the view's context on the first logo load when none was
     * given.
     */
    public void setGlideRequestManager(RequestManager glideRequestManager) {
        this.glideRequestManager = glideRequestManager;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All four tappable children use this view as their click listener, and onClick tells them
        // apart by id.
        qrCodeView = (QRCodePresentView) findViewById(R.id.qr_view);
        final Resources res = getResources();
        qrCodeView.setMaxSize(res.getDimensionPixelSize(R.dimen.pay_account_code_view_qr_max_size));
        qrCodeView.setOnClickListener(this);

        barCodeView = (BarCodePresentView) findViewById(R.id.bar_code_view);
        barCodeView.setOnClickListener(this);
        switchChannelLayout = findViewById(R.id.layout_switch_channel);
        switchChannelLayout.setOnClickListener(this);
        channelNameView = (TextView) findViewById(R.id.tv_channel_name);
        logoView = (ImageView) findViewById(R.id.img_logo);
        codeText = (TextView) findViewById(R.id.tv_code);
        codeText.setOnClickListener(this);
        switchChannelTips = (TextView) findViewById(R.id.switch_channel_tips);
    }

    /**
     * Runs on every showCode, reapplying the bar code size and the top margins from dimension
     * resources each time the code is shown.
     */
    private void applyLayoutSizes() {
        MarginUtils.setLayoutSize(barCodeView,
                DimenUtils.getDimenPixelSize(R.dimen.pay_account_code_view_bar_width),
                DimenUtils.getDimenPixelSize(R.dimen.pay_account_code_view_bar_height));
        MarginUtils.setTopMargin(barCodeView,
                DimenUtils.getDimenPixelSize(R.dimen.pay_account_code_view_bar_margin_top));
        MarginUtils.setTopMargin(codeText,
                DimenUtils.getDimenPixelSize(R.dimen.pay_account_code_view_bar_desc_margin_top));

        MarginUtils.setTopMargin(qrCodeView,
                DimenUtils.getDimenPixelSize(R.dimen.pay_account_code_view_qr_margin_top));
        MarginUtils.setTopMargin(switchChannelLayout,
                DimenUtils.getDimenPixelSize(R.dimen.switch_channel_margin_top));
        MarginUtils.setTopAndBottomMargin(switchChannelTips,
                DimenUtils.getDimenPixelSize(R.dimen.switch_channel_tips_margin_top),
                DimenUtils.getDimenPixelSize(R.dimen.switch_channel_tips_margin_bottom)
        );
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public QRCodePresentView getQrCodeView() {
        return qrCodeView;
    }

    public BarCodePresentView getBarCodeView() {
        return barCodeView;
    }

    public void showCode(String code, String channelName, String logoUrl) {
        // Read before setVisibility so the slide-in plays only on a change from hidden to visible,
        // not when a code already on screen is refreshed.
        final boolean oldVisible = getVisibility() == VISIBLE;
        setVisibility(VISIBLE);

        applyLayoutSizes();
        if (!oldVisible) {
            startSlideAnimation();
        }

        // The logo is loaded once, from ic_qr_logo scaled by 0.57, and stays on the QR view for
        // later codes.
        if (!qrCodeView.hasLogo()) {
            qrCodeView.setLogo(BitmapUtils.loadScaledBitmap(getContext(), R.drawable.ic_qr_logo, 0.57f));
        }
        qrCodeView.setContent(code);
        barCodeView.setContent(code);

        // Builds the caption from at most the first four characters: "1234567890" gives "1234" and
        // "12" stays "12", and both go through pay_code_format; a null or empty code leaves the
        // caption empty and unformatted.
        String shortCode = "";
        if (!TextUtils.isEmpty(code)) {
            if (code.length() > 4) {
                shortCode = code.substring(0, 4);
            } else {
                shortCode = code;
            }
            shortCode = getResources().getString(R.string.pay_code_format, shortCode);
        }
        codeText.setText(shortCode);

        // A disabled switch or an empty channel name hides the row; otherwise the name is bound
        // only when it differs from the stored one, and the logo reloads only when its URL is
        // non-empty and also differs.
        if (!switchChannelEnabled || TextUtils.isEmpty(channelName)) {
            switchChannelLayout.setVisibility(INVISIBLE);
            // Nothing is bound while hidden, so the next visible show binds the name and logo.
            channelName = null;
            logoUrl = null;
        } else if (!TextUtils.equals(this.channelName, channelName)) {
            switchChannelLayout.setVisibility(VISIBLE);
            channelNameView.setText(channelName);
            if (!TextUtils.isEmpty(logoUrl) && !TextUtils.equals(this.logoUrl, logoUrl)) {
                // Falls back to a manager tied to this view's context when setGlideRequestManager
                // was never called.
                if (glideRequestManager == null) {
                    glideRequestManager = Glide.with(getContext());
                }
                glideRequestManager.load(logoUrl).into(logoView);
            }
        }

        // These are stored after the comparisons above, so the next call compares against what
        // this call bound.
        this.channelName = channelName;
        this.logoUrl = logoUrl;
        // Marks the code as shown, so isScanning returns true until hide or resetState.
        lastShowTime = SystemClock.elapsedRealtime();
    }

    /**
     * INVISIBLE keeps the layout space; the slide-in is cancelled if it is still running, and
     * resetState makes isScanning false.
     */
    public void hide() {
        setVisibility(INVISIBLE);
        cancelSlideAnimation();
        resetState();
    }

    public void resetState() {
        lastShowTime = -1L;
        dirty = true;
    }

    public void refreshBarCode() {
        if (barCodeView != null) {
            barCodeView.refresh();
        }
    }

    /**
     * The QR view asks for the QR form with onCodeClick(true), the caption and bar code share
     * onCodeClick(false), and the switch row calls onSwitchChannel; taps are dropped while no
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        EventListener listener;
        switch (v.getId()) {
            case R.id.qr_view:
                listener = eventListener;
                if (listener != null) {
                    listener.onCodeClick(true);
                }
                break;
            case R.id.tv_code:
            case R.id.bar_code_view:
                listener = eventListener;
                if (listener != null) {
                    listener.onCodeClick(false);
                }
                break;
            case R.id.layout_switch_channel:
                if (eventListener != null) {
                    eventListener.onSwitchChannel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A fresh animation is loaded on each call and kept in slideAnimation so hide can cancel it.
     */
    private void startSlideAnimation() {
        slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top2bottom);
        startAnimation(slideAnimation);
    }

    private void cancelSlideAnimation() {
        if (slideAnimation != null) {
            slideAnimation.cancel();
            slideAnimation = null;
        }
    }


    /**
     * Implemented by the owner to react to taps; onCodeClick's flag is true for the QR image and
     * false for the bar code or its caption.
     */
    public interface EventListener {
        void onSwitchChannel();

        void onCodeClick(boolean requesQRCode);
    }

    public void setSwitchChannelEnabled(boolean enabled) {
        // Visibility changes only when the flag flips and the row exists; before inflation only
        // the flag is stored, and showCode applies it later.
        if (switchChannelEnabled != enabled) {
            if (switchChannelLayout != null) {
                switchChannelLayout.setVisibility(enabled ? VISIBLE : INVISIBLE);
            }
        }
        switchChannelEnabled = enabled;
    }

    /**
     * Compact form (a small panel such as the eID one): the QR code only, without the bar code and
     * its digits.
     */
    public void setCompact(boolean compact) {
        barCodeView.setVisibility(compact ? GONE : VISIBLE);
        codeText.setVisibility(compact ? GONE : VISIBLE);
    }

    /** While disabled, setLoadingState(true) leaves the QR code as it is. */
    public void setLoadingEnabled(boolean enabled) {
        // Changing the flag does not undim a QR view that is already dimmed; that takes another
        // setLoadingState call.
        loadingEnabled = enabled;
    }

    /** Loading dims the QR code until its code has come. */
    public void setLoadingState(boolean loading) {
        // The 0.3 alpha needs both loading and the enabled flag; any other combination restores
        // full opacity.
        qrCodeView.setAlpha(loading && loadingEnabled ? 0.3f : 1f);
    }

    /** A code has been shown since the last reset, so it can be scanned. */
    public boolean isScanning() {
        return lastShowTime != -1L;
    }
}
