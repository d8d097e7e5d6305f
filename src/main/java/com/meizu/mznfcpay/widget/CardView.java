/*
 * Draws one payment card: a thumbnail, a default or quick-pay badge, and one of three info areas,
 * which are a masked bank card number, an Alipay account, or a card type header. bind picks the
 * thumbnail source and the info area from the item's card type and class, while showPlaceholder
 * shows a fixed image with the text areas hidden. For bank cards the thumbnail load goes through
 * imageLoadListener, which samples the image colour, caches it per icon URL in IntLruCache and
 * picks a light or dark number colour. iconUrl is shared between bind and that listener and holds
 * the URL from the latest bind.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.meizu.flyme.graphics.BitmapColorUtils;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.model.AliCardItem;
import com.meizu.mznfcpay.bankcard.util.BankCardConverter;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.IntLruCache;
import com.meizu.mznfcpay.util.FontUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.widget.transform.CircleCropTransformation;

/**
 * 卡片
 */
public class CardView extends RelativeLayout {

    private ImageView thumbnail;
    private TextView cardNumberText;
    private TriangleLabelView defaultBadge;
    private View aliAccountContainer;//支付宝账户
    private ImageView avatar;
    private TextView nickNameText;
    private TextView accountText;
    private View cardTypeContainer;//卡类型
    private ImageView cardTypeIcon;
    private TextView cardTypeName;
    private TextView cityText;
    private String iconUrl;//卡图标地址

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        thumbnail = (ImageView) findViewById(R.id.card_thumbnail_iv);
        cardNumberText = (TextView) findViewById(R.id.card_number_tv);
        defaultBadge = (TriangleLabelView) findViewById(R.id.default_card_tv);
        if (!isInEditMode()) {
            // Skipped in the layout editor preview; at runtime the number uses the typeface from
            // FontUtils.
            cardNumberText.setTypeface(FontUtils.getSfdinBoldTypeface());
        }

        aliAccountContainer = findViewById(R.id.ali_account_container);
        avatar = (ImageView) findViewById(R.id.avatar_img);
        nickNameText = (TextView) findViewById(R.id.nick_name_tv);
        accountText = (TextView) findViewById(R.id.account_tv);

        cardTypeContainer = this.findViewById(R.id.card_type_display_container);
        cardTypeIcon = (ImageView) findViewById(R.id.card_type_img);
        cardTypeName = (TextView) findViewById(R.id.card_type_display_name);
        cityText = (TextView) findViewById(R.id.tv_card_city);

    }

    private boolean isDarkColor(int color) {
        // Luminance runs from 0 to 1, and anything below 0.5 counts as dark and gets the light
        // number colour.
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    /** A placeholder image in place of a card: no number, badge or account texts. */
    public void showPlaceholder(int resId) {
        // No URL backs this image, so iconUrl is cleared.
        iconUrl = null;
        thumbnail.setImageResource(resId);
        defaultBadge.setVisibility(GONE);
        cardNumberText.setVisibility(GONE);
        aliAccountContainer.setVisibility(GONE);
        // The card type area goes INVISIBLE, not GONE, as in bind.
        setCardTypeVisible(false);
    }

    public void bind(BaseCardItem item) {

        // The chosen URL is also kept in iconUrl, where the colour listener reads it as its cache
        // key.
        String iconPath = MapEncoder.chooseIconUrl(item.getCardIconUrl(), item.getMzCardIconUrl());
        iconUrl = iconPath;

        //显示默认卡Badge
        int labelId = item.isDefaultCard() ? R.string.default_card_badge : (item.isQuickPayCard() ?
                R.string.preferredpay_cardtype_badge : 0);
        defaultBadge.setVisibility(labelId != 0 ? VISIBLE : GONE);
        if (labelId != 0) {
            defaultBadge.setPrimaryText(labelId);
        }

        //设置卡图片
        int cardType = item.getCardType();
        if (cardType == 4) {//轻松行门禁卡
            // Card type 4 is cast straight to EntranceCardItem, so any item of this type must be
            // of that class.
            EntranceCardItem entrance = (EntranceCardItem) item;
            thumbnail.setImageResource(entrance.getIconRes());
        } else {
            // With an empty URL any pending load is cleared and the default card placeholder is shown.
            if (!TextUtils.isEmpty(iconPath)) {
                RequestBuilder<Bitmap> request = Glide
                        .with(getContext())
                        .asBitmap()
                        .load(iconPath)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .signature(new ObjectKey(iconUrl))
                        .transition(BitmapTransitionOptions.withCrossFade(getResources().getInteger(android.R.integer.config_shortAnimTime)))
                        .placeholder(R.drawable.place_holder_default_card)
                        .error(R.drawable.place_holder_default_card);
                // Only bank cards, type 0, get the colour listener, because only they show a
                // number over the image.
                if (cardType == 0) {//银行卡
                    request = request.listener(imageLoadListener);
                }
                request.into(thumbnail);
            } else {
                // Clearing first cancels a load started by an earlier bind on this view, which
                // could otherwise finish later and overwrite the placeholder.
                Glide.with(getContext()).clear(thumbnail);
                thumbnail.setImageResource(R.drawable.place_holder_default_card);
            }
        }

        //设置卡号或卡类型
        String cardNumber = item.getCardNumber();
        // Example: a type 0 card whose number is empty falls through; if it is also not an
        // AliCardItem or EntranceCardItem and its type is not 31, every info area is hidden.
        if (cardType == 0 && cardNumber != null && !"".equals(cardNumber)) {//银行卡卡号
            cardNumberText.setVisibility(VISIBLE);
            aliAccountContainer.setVisibility(GONE);
            setCardTypeVisible(false);
            setCardNumber(cardNumber);
        } else if (item instanceof AliCardItem) {//支付宝卡
            cardNumberText.setVisibility(GONE);
            aliAccountContainer.setVisibility(VISIBLE);
            setCardTypeVisible(false);
            bindAliCard((AliCardItem) item);
        } else if (item instanceof EntranceCardItem) {//轻松行卡
            cardNumberText.setVisibility(GONE);
            aliAccountContainer.setVisibility(GONE);
            setCardTypeVisible(true);
            bindEntranceCard((EntranceCardItem) item);
        } else if (cardType == 31) {//卡类型
            cardNumberText.setVisibility(GONE);
            aliAccountContainer.setVisibility(GONE);
            setCardTypeVisible(true);
            bindCardType(item);
        }else {
            cardNumberText.setVisibility(GONE);
            aliAccountContainer.setVisibility(GONE);
            setCardTypeVisible(false);
        }
    }

    private void setCardTypeVisible(boolean visible) {
        // INVISIBLE keeps the card type area's space reserved in the layout, unlike GONE.
        cardTypeContainer.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * 设置轻松行门禁卡
     */
    private void bindEntranceCard(EntranceCardItem item) {
        // An empty name leaves the previous name and icon in place.
        if (!TextUtils.isEmpty(item.getCardName())) {//卡标题
            cardTypeName.setText(item.getCardName());
            cardTypeIcon.setImageResource(R.mipmap.entrance_card_header_label_icon);
        }
    }

    private void setCardNumber(String cardNumber) {
        // Masking of the number is left to BankCardConverter.
        cardNumberText.setText(BankCardConverter.maskCardNumber(getContext(), cardNumber));
    }

    /**
     * 设置支付宝相关
     */
    private void bindAliCard(AliCardItem item) {
        String nickName = item.getNickName();
        // An empty or null nickname is replaced by the no-nickname string.
        nickName = TextUtils.isEmpty(nickName) ? getContext().getString(R.string.no_nickname) : nickName;
        nickNameText.setText(nickName);
        accountText.setText(item.getAccount());
        String avatarPath = item.getAvatar();
        (!TextUtils.isEmpty(avatarPath) ? Glide.with(getContext()).asBitmap().load(avatarPath)
                : Glide.with(getContext()).asBitmap().load(Integer.valueOf(R.drawable.mz_sidebar_pic_user)))
                .centerCrop()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transform(
                        new CircleCropTransformation(getContext(), getResources().getDimension(R.dimen.alipay_account_avatar_stroke))
                )
                .into(avatar);
    }


    /**
     * 设置卡类型相关
     */
    private void bindCardType(BaseCardItem item) {
        // An empty display name leaves the previous text, while an empty image URL falls back to a
        // bundled logo.
        if (!TextUtils.isEmpty(item.getDisplayName())) {
            cardTypeName.setText(item.getDisplayName());
        }
        if (!TextUtils.isEmpty(item.getDisplayImg())) {
            Glide.with(getContext())
                    .load(item.getDisplayImg())
                    .into(cardTypeIcon);
        } else {
            Glide.with(getContext())
                    .load(Integer.valueOf(R.drawable.ic_card_type_logo))
                    .into(cardTypeIcon);
        }
    }

    //卡图片加载监听
    private RequestListener<Bitmap> imageLoadListener = new RequestListener<Bitmap>() {
        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            // The colour is cached per icon URL, so each bank card image is sampled only while its
            // URL has no cache entry.
            Integer color = IntLruCache.getInstance().get(iconUrl);
            if (color == null) {//根据背景色判断文字颜色
                color = BitmapColorUtils.getColor(resource);
                IntLruCache.getInstance().put(iconUrl, color);
            }
            cardNumberText.setTextColor(ContextCompat.getColor(getContext(), isDarkColor(color) ?
                    R.color.bank_card_number_light : R.color.bank_card_number_dark));
            // Returning false lets Glide go on and put the bitmap into the thumbnail itself.
            return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false lets Glide show the error drawable set on the request.
            return false;
        }
    };

    private void setImage(Bitmap bitmap) {
        // A null bitmap leaves the current thumbnail unchanged.
        if (bitmap != null) {
            thumbnail.setImageBitmap(bitmap);
        }
    }
}
