/*
 * Draws the eID card face in one of three modes held in the type field: setType sets up the intro
 * and my-card faces, while updateCardInfo acts only in card-area mode. onFinishInflate inflates
 * eid_card_view and binds every child view, so setType and updateCardInfo must not be called
 * before inflation finishes. In card-area mode, holder data from EIDManager.EIDCardHolder fills
 * the name, number and photo once the holder is loaded and the card is not empty; otherwise a
 * placeholder with the card's validity period is shown.
 */
package com.meizu.mznfcpay.eid.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.mznfcpay.eid.utils.EIDManager;
import com.elterix.net.R;

import com.ixlelor.tools.ContextUtils;

import com.meizu.mznfcpay.eid.utils.EIDHelper;

import log.Logger2;

import com.meizu.mznfcpay.common.util.LocaleUtils;

public class EIDCardView extends FrameLayout {

    /**
     * The default is only a stored value; the intro date text is not filled until setType is
     * called.
     */
    public int type = TYPE_INTRO;

        public static final int TYPE_INTRO = 1;
        public static final int TYPE_MY_EID_CARD = 2;
        public static final int TYPE_CARD_AREA = 3;

    public View placeholderView;
    public View verifiedView;
    public TextView nameView;
    public TextView idNumberView;
    public View typeTwoView;
    public TextView dateView;
    public ImageView photoView;


    public EIDCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both timestamps go through EIDHelper.formatDate and are inserted into the
     * eid_validity_period string resource.
     */
    public final String formatValidPeriod(long from, long to) {
        return getContext().getString(R.string.eid_validity_period, EIDHelper.formatDate(from), EIDHelper.formatDate(to));
    }

    public void updateCardInfo(EIDCardItem card) {
        // Only card-area views react to card data; intro and my-card views keep what setType set
        // up.
        if (type != TYPE_CARD_AREA) {
            return;
        }
        setContentDescription(card.getCardDesc());

        boolean isVerified = EIDManager.EIDCardHolder.getInstance().isLoaded();
        Logger2.info("EIDCardView@" + hashCode(), "updateEIDUserInfo() isVerified: " + isVerified);

        // The verified face needs both a non-empty card and a loaded holder; either one missing
        // falls back to the placeholder.
        if (!card.isEmpty() && isVerified) {
            verifiedView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.INVISIBLE);
            dateView.setVisibility(View.INVISIBLE);

            String name;
            String idNumber;
            Bitmap bitmap = null;
            // With holder data, the real name, number and photo are used; without it, debug mock
            // values or masked asterisks are shown and no photo is set.
            if (EIDManager.EIDCardHolder.getInstance().hasCardNo()) {
                name = EIDManager.EIDCardHolder.getInstance().getName();
                idNumber = EIDManager.EIDCardHolder.getInstance().getCardNo();
                bitmap = EIDManager.EIDCardHolder.getInstance().getPicture();
            } else {
                if (DebugFlags.useMockData) {
                    name = "Jack";
                    idNumber = "8888888888";
                } else {
                    Logger2.debug("EIDCardView@" + hashCode(), "updateEIDUserInfo() no info");
                    name = "***";
                    idNumber = "******************";
                }
            }

            nameView.setText(name);
            idNumberView.setText(idNumber);
            // With no bitmap the photo view keeps whatever image it already had.
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            }
        } else {
            placeholderView.setVisibility(View.VISIBLE);
            verifiedView.setVisibility(View.INVISIBLE);
            // The placeholder shows the card's own validity range, unlike the intro face, which
            // starts at the current time.
            dateView.setText(formatValidPeriod(card.getValidFrom(), card.getValidTo()));
            dateView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        Context context = ContextUtils.wrapContext(getContext(), true, true);
        // In debug or test builds the plain context is inflated; only in other builds is the
        // wrapped context used, and either one is localized first.
        inflate(LocaleUtils.localize(AppConfig.isDebug() || AppConfig.isTestEnv() ? getContext() : context), R.layout.eid_card_view, this);
        // The cast requires the parent to supply MarginLayoutParams; the view is then stretched to
        // fill its parent in both directions.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);

        placeholderView = findViewById(R.id.eid_card_placeholder);
        typeTwoView = findViewById(R.id.eid_card_drawable_type_2);
        verifiedView = findViewById(R.id.eid_card_verified);
        nameView = findViewById(R.id.eid_card_name);
        idNumberView = findViewById(R.id.eid_card_id_number);
        dateView = findViewById(R.id.eid_card_date);
        photoView = findViewById(R.id.eid_card_photo);
    }

    public void setType(int type) {
        Logger2.info("EIDCardView@" + hashCode(), "setType() " + type);
        this.type = type;
        if (type == TYPE_INTRO) {
            placeholderView.setVisibility(View.VISIBLE);
            // The intro face shows a period from now to EIDHelper.getValidEnd(now); the date
            // view's visibility is not changed here.
            long current = System.currentTimeMillis();
            dateView.setText(formatValidPeriod(current, EIDHelper.getValidEnd(current)));
        } else if (type == TYPE_MY_EID_CARD) {
            typeTwoView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.INVISIBLE);
            verifiedView.setVisibility(View.INVISIBLE);
            dateView.setVisibility(View.INVISIBLE);
        }
    }
}
