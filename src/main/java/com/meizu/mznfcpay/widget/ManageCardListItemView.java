/*
 * A list-row view that shows one payment card's icon, name, number and status. onFinishInflate
 * looks up the child views, caches the default text colours and takes a Glide RequestManager, so
 * it must run before any bind. bindCardItem chooses the icon layout by card type and class, fills
 * the name and number lines, then calls updateStatusView and builds the status accessibility text
 * from the status it set. onAttachedToWindow may load a small icon into cardIcon for the last
 * bound item, and onDetachedFromWindow clears that request. The views are public fields that stay
 * null until inflation finishes.
 */
package com.meizu.mznfcpay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.alipaycode.model.AlibusCardItem;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyBrandChecker;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.ResourceUtils;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.sensetime.liveness.silent.util.DensityUtil;
import com.elterix.net.R;

import com.meizu.mznfcpay.bankcard.util.BankCardConverter;

import com.meizu.mznfcpay.alipaycode.model.AliCardItem;

import cardtype.CardTypeChecker;

import log.Logger2;

public class ManageCardListItemView extends LinearLayout {
    public TextView statusText;
    public TextView cardNameText;
    public TextView cardNumberText;
    public View statusContainer;
    public ImageView arrowIcon;
    public ImageView cardIcon;
    public ImageView carKeyIcon;
    public ImageView brandIcon;
    /**
     * Set in onFinishInflate; used by the AlibusCardItem icon branch and by the attach and detach
     * icon handling.
     */
    public RequestManager requestManager;
    /**
     * The last item passed to bindCardItem, read again in onAttachedToWindow to choose and load
     * the small icon.
     */
    public BaseCardItem cardItem;
    public View cardContainer;
    public View iconContainer;
    /**
     * Captured in onFinishInflate and restored on every bind, so the disabled colour set for an
     * unavailable BYD NFC key does not carry over when the row is bound to another item.
     */
    private ColorStateList defaultNameTextColors;
    private ColorStateList defaultNumberTextColors;

    public ManageCardListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The Alipay account string goes into the number line in place of a card number.
     */
    public final void showAccount(AliCardItem item) {
        cardNumberText.setText(item.getAccount());
    }

    /**
     * Type 0 items are cast to BankCardItem, so any type 0 item must be one or the cast throws.
     * Both branches set a literal Chinese accessibility description that contains the full number,
     * or a fixed "no number" text when it is empty. Bank cards that support the cashier return
     * early through showMaskedNumber, which swaps the icon and shows the number unchanged. Other
     * bank cards show BankCardConverter's masked form, and all other types show the raw number.
     */
    public final void showCardNumber(String cardNumber, BaseCardItem item) {
        String tailNumber = cardNumber;
        if (item.getCardType() == 0) {
            if (!TextUtils.isEmpty(cardNumber)) {
                cardNumberText.setContentDescription("卡号尾号" + cardNumber);
            } else {
                cardNumberText.setContentDescription("无卡号");
            }
            if (((BankCardItem) item).isSupportCashier()) {
                showMaskedNumber(tailNumber);
                return;
            } else {
                tailNumber = BankCardConverter.maskCardNumber(getContext(), cardNumber);
            }
        } else {
            if (!TextUtils.isEmpty(cardNumber)) {
                cardNumberText.setContentDescription("卡号" + cardNumber);
            } else {
                cardNumberText.setContentDescription("无卡号");
            }
        }
        cardNumberText.setText(tailNumber);
    }

    /**
     * A null item returns at once and leaves the row showing whatever it was last bound to.
     */
    public void bindCardItem(BaseCardItem info) {
        if (info == null) {
            return;
        }
        cardItem = info;

        final int cardType = info.getCardType();
        // Type 4 items are entrance cards with a local icon resource, shown alone in cardIcon with
        // the car-key container and brand logo hidden.
        if (cardType == 4) {
            EntranceCardItem card = (EntranceCardItem) info;
            cardIcon.setImageResource(card.getIconRes());
            iconContainer.setVisibility(GONE);
            brandIcon.setVisibility(GONE);
            cardIcon.setVisibility(VISIBLE);
        } else if (cardType == 53 && info instanceof CarKeyItem && (CarKeyUtils.isBuiltinCardBrand(((CarKeyItem) info).getBrandId()) || CarKeyUtils.hasRemoteCardImage(((CarKeyItem) info).getBrandId()))){
            CarKeyItem carKeyItem = (CarKeyItem) info;
            if (CarKeyUtils.hasRemoteCardImage(carKeyItem.getBrandId())) {
                MeizuPayApp.getInstance().getImageRequest().load(CarKeyUtils.getCardImageUrl(carKeyItem.getBrandId(), carKeyItem.getCarModel(), carKeyItem.getVehicleColor())).into(cardIcon);
            } else {
                cardIcon.setImageResource(com.meizu.mznfcpay.R.mipmap.car_key_placeholder_card);
            }
            ActivityUtil.applyBadgeStyle(cardIcon);
            iconContainer.setVisibility(GONE);
            brandIcon.setVisibility(GONE);
            cardIcon.setVisibility(VISIBLE);
        } else if (cardType == 53 && info instanceof CarKeyItem && (((CarKeyItem) info).supports3C() || ((CarKeyItem) info).isNet())) {
            CarKeyItem carKeyItem = (CarKeyItem) info;
            MeizuPayApp.getInstance().getImageRequest().load(CarKeyUtils.getCarImageUrl(carKeyItem.getBrandId(), carKeyItem.getCarModel(), carKeyItem.getVehicleColor())).into(carKeyIcon);
            String url = CarKeyUtils.getBrandLogoUrl(carKeyItem.getBrandId());
            // The logo is loaded only when its URL differs from the default brand icon's resource
            // URI; otherwise brandIcon keeps its current drawable.
            if (!ResourceUtils.getResourceUri(com.meizu.mznfcpay.R.mipmap.car_key_brand_icon_default).equals(url)) {
                MeizuPayApp.getInstance().getImageRequest().load(url).into(brandIcon);
            }
            ViewGroup.LayoutParams layoutParams = brandIcon.getLayoutParams();
            // Only the height changes: 16dp for brands that CarKeyBrandChecker marks as tall and
            // 8dp for the rest. The width stays as laid out.
            layoutParams.height = DensityUtil.dip2px(getContext(),CarKeyBrandChecker.usesTallBrandIcon(carKeyItem.getBrandId()) ? 16 : 8);
            brandIcon.setLayoutParams(layoutParams);
            iconContainer.setVisibility(VISIBLE);
            brandIcon.setVisibility(VISIBLE);
            cardIcon.setVisibility(GONE);
        } else if (info instanceof AlibusCardItem) {
            requestManager.load(info.getDisplayImg()).into(brandIcon);
            ViewGroup.LayoutParams layoutParams = brandIcon.getLayoutParams();
            int sizePx = DensityUtil.dip2px(getContext(), 14f);
            layoutParams.width = layoutParams.height = sizePx;
            brandIcon.setLayoutParams(layoutParams);
            iconContainer.setVisibility(VISIBLE);
            iconContainer.setBackground(null);
            carKeyIcon.setVisibility(GONE);
            brandIcon.setVisibility(VISIBLE);
        }

        String cardNumber = info.getCardNumber();
        // A real number is shown only for types 0 and 1 and car-key types, and only when it is
        // non-empty. Everything else falls through to the class-based fallbacks below.
        boolean showCardNumber = cardType == 0
                || cardType == 1
                || CardTypeChecker.isCarKeyCard(cardType);

        cardNameText.setTextColor(defaultNameTextColors);
        cardNumberText.setTextColor(defaultNumberTextColors);
        cardNameText.setText(info.getCardName());
        cardNameText.setContentDescription(info.getCardName());
        if (showCardNumber && !TextUtils.isEmpty(cardNumber)) {
            showCardNumber(cardNumber, info);
        } else if (info instanceof AliCardItem) {
            showAccount((AliCardItem) info);
        } else if (info instanceof EntranceCardItem) {
            cardNumberText.setText(com.meizu.mznfcpay.R.string.manage_card_entrance_number);
        } else if (info instanceof DcepCardItem) {
            cardNumberText.setText(((DcepCardItem) info).getIssuer());
        } else if (info instanceof CarKeyItem) {
            // BYD NFC keys show their vehicle identifier, and when the item is unavailable both
            // text lines turn grey. Other car keys get an empty number line.
            if (((CarKeyItem)info).isBYDNfc()) {
                cardNumberText.setText(((CarKeyItem)info).getVehicleIdentifier());
                if (!info.isAvailable()) {
                    cardNameText.setTextColor(getContext().getColor(R.color.fd_sys_color_state_disabled_default));
                    cardNumberText.setTextColor(getContext().getColor(R.color.fd_sys_color_state_disabled_default));
                }
            } else {
                cardNumberText.setText("");
            }
        }
        else {
            cardNumberText.setText("");
        }
        // Any fallback that produced empty text, such as the car-key or default branches, hides
        // the number line completely.
        cardNumberText.setVisibility(TextUtils.isEmpty(cardNumberText.getText()) ? GONE : VISIBLE);

        updateStatusView(info);
        // The status text is read after updateStatusView has set it, so the accessibility
        // description matches what is shown.
        String lvDesc = info.getCardDesc();
        // For an unavailable item the status text is appended, for example a description of "Card"
        // and a status of "Locked" give "Card Locked".
        if (!info.isAvailable()) {
            lvDesc = lvDesc + " " + statusText.getText();
        }
        statusText.setContentDescription(lvDesc);
    }

    /**
     * Returns true for a null item without hiding anything. A status is hidden only for a type 0
     * bank card that reports shouldHideStatus and has card status 1, 2 or 3. Every other item
     * returns false. updateStatusView calls it for types 0 and 51 and stops when it returns true.
     */
    public final boolean hideStatusForBankCard(BaseCardItem item) {
        if (item == null) {
            return true;
        }
        if (item.getCardType() == 0) {
            final BankCardItem bankCardItem = (BankCardItem) item;
            if (bankCardItem.shouldHideStatus()) {
                if (item.getCardStatus() == 2
                        || item.getCardStatus() == 1
                        || item.getCardStatus() == 3) {
                    hideStatusView();
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public final void hideStatusView() {
        statusContainer.setVisibility(GONE);
    }

    /**
     * Switches cardIcon to the cashier bank card drawable and shows the given number exactly as
     * passed, with no masking done here.
     */
    public final void showMaskedNumber(String cardNumber) {
        cardIcon.setImageResource(com.meizu.mznfcpay.R.drawable.ic_bank_card_cashier);
        cardNumberText.setText(cardNumber);
    }

    /**
     * Arrow mode: the container is shown with only the arrow, and the status text is hidden.
     */
    public final void showArrowMode() {
        statusContainer.setVisibility(VISIBLE);
        arrowIcon.setVisibility(VISIBLE);
        statusText.setVisibility(GONE);
    }

    /**
     * Status mode: the container is shown with only the text, and the arrow is hidden.
     */
    public final void showStatusMode() {
        statusContainer.setVisibility(VISIBLE);
        statusText.setVisibility(VISIBLE);
        arrowIcon.setVisibility(GONE);
    }

    @SuppressLint("StringFormatInvalid")
    public final void updateStatusView(BaseCardItem info) {
        if (info == null) {
            return;
        }
        final int cardStatus = info.getCardStatus();
        final int activateStatus = info.getActivateStatus();
        final int cardType = info.getCardType();
        if (cardStatus == 1
                && activateStatus == 2
                && !info.isSecurityLock()) {
            Logger2.log("ManageCardListItemView", "updateStatusView() hide");
            hideStatusView();
        } else {
            //支持安全锁卡片显示为状态+箭头模式
            if (info.isSecurityLock()) {
                showArrowMode();
                return;
            }
            showStatusMode();
            switch (cardType) {
                case 1:
                case 4:
                case 60:
                    // This chain is shared by types 1, 4 and 60 and is checked in order, so the
                    // earlier card-status tests take precedence over the activation-status tests
                    // further down.
                    if (cardStatus == 100) {
                        statusText.setText(com.meizu.mznfcpay.R.string.card_status_activate_fail);
                    } else if (cardStatus == 10) {
                        statusText.setText(com.meizu.mznfcpay.R.string.refund_in_progress);
                    } else if (cardStatus == 14 || cardStatus == 11) {
                        statusText.setText(cardStatus == 14 ? com.meizu.mznfcpay.R.string.shift_in_ongoing : com.meizu.mznfcpay.R.string.shift_out_ongoing);
                    } else if (cardStatus == 12) {
                        statusText.setText(com.meizu.mznfcpay.R.string.shift_out_success);
                    } else if (cardStatus == 16 || cardStatus == 13) {
                        statusText.setText(cardStatus == 16 ? com.meizu.mznfcpay.R.string.shift_in_failed : com.meizu.mznfcpay.R.string.shift_out_failed);
                    } else if (cardStatus == 4 || cardStatus == 1) {
                        if (activateStatus == 1) {
                            statusText.setText(com.meizu.mznfcpay.R.string.card_status_downloading_title);
                        } else if (activateStatus == 3 || activateStatus == 11 || activateStatus == 6) {
                            statusText.setText(com.meizu.mznfcpay.R.string.card_status_activating_bus_title);
                        } else if (activateStatus == 5) {
                            if (CardTypeChecker.isCarKeyCard(cardType)) {
                                statusText.setText("未激活");
                            } else {
                                statusText.setText(com.meizu.mznfcpay.R.string.card_status_activate_fail);
                            }
                        } else if (activateStatus == 9) {
                            statusText.setText(com.meizu.mznfcpay.R.string.refund_success);
                        } else if (activateStatus == 8) {
                            statusText.setText(com.meizu.mznfcpay.R.string.refund_in_progress);
                        } else if (activateStatus == 10) {
                            statusText.setText(com.meizu.mznfcpay.R.string.shift_in_recharge_failed);
                        } else if (activateStatus == 21) {
                            statusText.setText(com.meizu.mznfcpay.R.string.deleting);
                        } else if (activateStatus == 24) {
                            statusText.setText(com.meizu.mznfcpay.R.string.delete_pending);
                        } else if (activateStatus == 22 || activateStatus == 23) {
                            statusText.setText(com.meizu.mznfcpay.R.string.delete_failed);
                        } else if (!info.isSecurityLock()) {
                            hideStatusView();
                            return;
                        }
                    } else if (cardStatus == 5 || activateStatus == 21) {
                        statusText.setText(com.meizu.mznfcpay.R.string.deleting);
                    } else if (activateStatus == 24) {
                        statusText.setText(com.meizu.mznfcpay.R.string.delete_pending);
                    } else if (cardStatus == 6 || activateStatus == 22 || activateStatus == 23) {
                        statusText.setText(com.meizu.mznfcpay.R.string.delete_failed);
                    } else if (cardStatus == 3 || activateStatus == 5) {
                        statusText.setText(com.meizu.mznfcpay.R.string.card_status_activate_fail);
                    }
                    break;
                case 0:
                case 51: {
                    if (hideStatusForBankCard(info)) {
                        return;
                    }
                    // A lock label wins over every other status except deleting (card status 5).
                    if (info.isLock() && cardStatus != 5) {
                        statusText.setText(com.meizu.mznfcpay.R.string.card_status_locked_title);
                    } else if (cardStatus == 5) {
                        statusText.setText(com.meizu.mznfcpay.R.string.deleting);
                    } else if (cardStatus == 6) {
                        statusText.setText(com.meizu.mznfcpay.R.string.delete_failed);
                    } else if (cardStatus == 2) {
                        statusText.setText(com.meizu.mznfcpay.R.string.card_status_downloading_title);
                    } else if (cardStatus == 3
                            || activateStatus == 5
                            || activateStatus == 7
                            || (activateStatus == 0 && cardStatus == 1)) {
                        statusText.setText(com.meizu.mznfcpay.R.string.card_status_activate_fail);
                    } else if (activateStatus == 1) {
                        statusText.setText(com.meizu.mznfcpay.R.string.card_status_activating_bank_title);
                    } else if (cardStatus == 18) {
                        statusText.setText(com.meizu.mznfcpay.R.string.manage_card_bank_status_18);
                    } else if (cardStatus == 19) {
                        statusText.setText(com.meizu.mznfcpay.R.string.manage_card_bank_status_19);
                    }

                    break;
                }
                default:
                    // Default types get text only when CardTypeChecker marks them as car keys, and
                    // then only for the listed card statuses.
                    if (CardTypeChecker.isCarKeyCard(cardType)) {
                        if (cardStatus == 26) {
                            statusText.setText(com.meizu.mznfcpay.R.string.card_status_activate_fail);
                        } else if (cardStatus == 27) {
                            statusText.setText("钥匙已过期");
                        } else if (cardStatus == 21) {
                            statusText.setText("钥匙领取中");
                        } else if (cardStatus == 22) {
                            statusText.setText("领取失败");
                        } else if (cardStatus == 23) {
                            statusText.setText("分享码错误");
                        } else if (cardStatus == 25) {
                            statusText.setText("等待激活");
                        } else if (cardStatus == 24) {
                            statusText.setText("等待创建");
                        } else if (cardStatus == 28) {
                            statusText.setText(com.meizu.mznfcpay.R.string.car_key_status_blank);
                            // Status 28 also paints the container background; no other path in
                            // this class resets that background.
                            statusContainer.setBackground(new ColorDrawable(getContext().getColor(com.meizu.mznfcpay.R.color.car_key_status_blank_bg)));
                        } else if (cardStatus == 6) {
                            statusText.setText(com.meizu.mznfcpay.R.string.delete_failed);
                        }
                    }
                    break;

            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cardItem != null) {
            String url = cardItem.smallIconUrl();
            final int cardType = cardItem.getCardType();
            boolean is3cCarKey = false;
            if(cardType == 53 && cardItem instanceof CarKeyItem && ((CarKeyItem) cardItem).supports3C()) {
                is3cCarKey = true;
            }
            boolean isNetKey = false;
            if(cardType == 53 && cardItem instanceof CarKeyItem && ((CarKeyItem) cardItem).isNet()) {
                isNetKey = true;
            }
            if (cardItem.getCardType() != 4 && !is3cCarKey && !isNetKey && !TextUtils.isEmpty(url)) {
                cardIcon.setVisibility(VISIBLE);
                iconContainer.setVisibility(GONE);
                BaseCardItem.loadIcon(requestManager, url).into(cardIcon);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (requestManager != null) {
            requestManager.clear(cardIcon);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        requestManager = MeizuPayApp.getRequestManager(getContext());
        cardContainer = findViewById(R.id.mz_list_card_card);
        ActivityUtil.applyViewStyle(cardContainer);
        cardIcon = findViewById(R.id.mz_list_card_icon);
        arrowIcon = findViewById(R.id.mz_list_card_status_arrow);
        statusText = findViewById(R.id.mz_list_card_status_text);
        statusContainer = findViewById(R.id.mz_list_card_status_container);
        cardNameText = findViewById(R.id.mz_list_card_name_text);
        cardNumberText = findViewById(R.id.mz_list_card_number_text);
        defaultNameTextColors = cardNameText.getTextColors();
        defaultNumberTextColors = cardNumberText.getTextColors();
        this.iconContainer = findViewById(R.id.mz_list_card_icon_container);
        carKeyIcon = findViewById(R.id.mz_list_card_carkey_icon);
        brandIcon = findViewById(R.id.mz_list_card_carkey_icon_brand);
        ActivityUtil.applyBadgeStyle(brandIcon);
    }
}
