/*
 * Shows a card face through a CardView and, unless the item has card status 1 with activate status
 * 2, overlays a status panel that is inflated lazily from a ViewStub. setCard and setPlaceholder
 * record what is shown so that refresh() can redraw it. bindData hands the item to the card
 * container and then to updateStatus, which picks the texts, the retry button and the loading
 * spinner from card type, card status, activate status and display mode. The panel's child views
 * are looked up once, on first inflation, and reused after that. displayMode decides whether the
 * panel uses its list or detail container and whether failures offer a retry button.
 */
package com.meizu.mznfcpay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.common.widget.LoadingView;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.cardstack.views.CardOutlineProvider;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.widget.listener.RetryClickListener;

public class CardWithStatusView extends FrameLayout {

    private CardView cardContainer;
    private ViewStub statusContainerStub;
    /**
     * Null until the first status other than the normal one inflates the stub; every status child
     * view below stays null until then as well.
     */
    private CardStatusView statusView;

    /**
     * Read only at bind time: mode 1 lets a status with failed text use the list container, and
     * mode 2 shows retry buttons and keep-network texts on failures.
     */
    private int displayMode;
    /**
     * card and placeholderRes exclude each other: setting one clears the other, and refresh()
     * redraws whichever is set.
     */
    private BaseCardItem card;
    private int placeholderRes;
    private RetryClickListener retryListener;
    private View statusDetailContainer;
    private View statusListContainer;
    private TextView retryBtn;
    private TextView statusTv;
    private TextView statusFailedTv;
    private TextView networkNotifyTv;
    private LoadingView loadingView;

    public CardWithStatusView(Context context) {
        this(context, null);
    }

    public CardWithStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardWithStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, context);
    }

    private void initView(AttributeSet attrs, Context context) {
        inflate(context, R.layout.widget_layout_card_with_status_view, this);

        if (attrs != null) {
            // Reads index 0 of the styleable, giving 1 when the attribute is absent; without attrs
            // at all the field keeps its default of 0, so the detail container is always used.
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CardWithStatusView, 0, 0);
            try {
                displayMode = ta.getInteger(0, 1);
            } finally {
                ta.recycle();
            }
        }

        // Radius handed to the outline provider; with setClipToOutline, the children, including
        // the status overlay, clip to that outline.
        int radius = 24;
        CardOutlineProvider cardOutlineProvider = new CardOutlineProvider(this, radius);
        // Outline, clipping and elevation are skipped in the layout editor preview.
        if (!isInEditMode()) {
            setOutlineProvider(cardOutlineProvider);
            setClipToOutline(true);
            setElevation(getResources().getDimensionPixelSize(R.dimen.recents_task_view_z_min));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cardContainer = findViewById(R.id.card_container);
        statusContainerStub = findViewById(R.id.vs_status_container);
    }

    /**
     * Only stores the mode; the retry buttons and containers took the old mode at the last bind,
     * so call refresh() to apply a new one.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        invalidate();
        requestLayout();
    }

    public int getDisPlayMode() {
        return this.displayMode;
    }

    /** Shows the card (its face and status) at once; {@link #refresh()} shows it again. */
    public void setCard(BaseCardItem cardItem) {
        this.card = cardItem;
        this.placeholderRes = 0;
        bindData(cardItem);
    }

    /** Shows a placeholder image instead of a card, with no status. */
    public void setPlaceholder(int resId) {
        this.card = null;
        this.placeholderRes = resId;
        showPlaceholder();
    }

    /** Shows again what was set last: the card with its current status, or the placeholder. */
    public void refresh() {
        // With neither a card nor a non-zero placeholder set, nothing is redrawn.
        if (card != null) {
            bindData(card);
        } else if (placeholderRes != 0) {
            showPlaceholder();
        }
    }

    /**
     * Also hides the status panel if one was inflated, so a placeholder never carries a card's
     * status.
     */
    private void showPlaceholder() {
        cardContainer.showPlaceholder(placeholderRes);
        if (statusView != null) {
            statusView.setVisibility(GONE);
        }
    }

    /**
     * Does not record cardItem, so a later refresh() redraws the item given to setCard, not this
     * one; a null item still goes to the card container but leaves the status panel unchanged.
     */
    public void bindData(BaseCardItem cardItem) {
        Logger.tag("CardWithStatusView").debug("bindDataToView() called with: cardItem = [" + cardItem + "]");
        cardContainer.bind(cardItem);
        updateStatus(cardItem);
    }

    public void setOnRetryClickListener(RetryClickListener onClickListener) {
        this.retryListener = onClickListener;
    }

    /**
     * No effect before the panel is first inflated, and any later bind of a failure state sets the
     * button enabled again.
     */
    public void setRetryBtnEnabled(boolean enabled){
        if (retryBtn != null) {
            retryBtn.setEnabled(enabled);
        }
    }

    /**
     * Valid only after inflateStatusView has looked up loadingView.
     */
    private void showLoading() {
        loadingView.startAnimator();
        loadingView.setVisibility(VISIBLE);
    }

    private void hideLoading() {
        loadingView.stopAnimator();
        loadingView.setVisibility(GONE);
    }

    /**
     * ViewStub.inflate can run only once because the stub replaces itself in the hierarchy; a
     * non-null statusView marks that it has run, and later calls only make the panel visible
     * again.
     */
    private void inflateStatusView() {
        if (statusView == null) {
            statusView = (CardStatusView) statusContainerStub.inflate();
            statusView.setVisibility(VISIBLE);

            statusDetailContainer = statusView.findViewById(R.id.status_detail_container);
            statusListContainer = statusView.findViewById(R.id.status_list_container);

            // Looked up from this whole view, since the inflated panel is now one of its
            // descendants.
            retryBtn = findViewById(R.id.retry_btn);
            // The listener field is read at click time, so setOnRetryClickListener works before or
            // after inflation, and a null listener means clicks are ignored.
            retryBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onClick(v);
                    }
                }
            });

            statusTv = findViewById(R.id.status_tv);
            networkNotifyTv = findViewById(R.id.network_notify_tv);
            loadingView = findViewById(R.id.loading_view);
            statusFailedTv = findViewById(R.id.tv_status_failed);
        } else {
            statusView.setVisibility(VISIBLE);
        }
    }

    /**
     * Clears statusFailedTv, whose emptiness updateStatus uses to choose a container, and stops
     * the spinner before hiding the panel.
     */
    private void hideStatusView() {
        if (statusView != null) {
            statusFailedTv.setText("");
            hideLoading();
            statusView.setVisibility(GONE);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void updateStatus(BaseCardItem cardItem) {
        // A null item returns before the panel is touched, so whatever status was shown stays.
        if (cardItem == null) {
            return;
        }
        final int cardStatus = cardItem.getCardStatus();
        final int activateStatus = cardItem.getActivateStatus();
        int cardType = cardItem.getCardType();
        //正常
        if (cardStatus == 1 && activateStatus == 2) {
            //正常流程
            hideStatusView();
        } else {
            //非正常流程，显示状态
            inflateStatusView();
            // Card types 1 and 4 share this branch.
            if (cardType == 1 || cardType == 4) {
                //公交卡状态
                if (cardStatus == 100) {
                    // Status 100 always shows an enabled retry button, whatever the display mode,
                    // unlike the later failure branches.
                    retryBtn.setVisibility(VISIBLE);
                    retryBtn.setEnabled(true);
                    statusTv.setText(R.string.card_status_activate_fail);
                    statusFailedTv.setText(R.string.card_status_activate_fail);
                    networkNotifyTv.setText(R.string.activite_retry);
                    hideLoading();
                } else if (cardStatus == 10) {
                    statusTv.setText(R.string.refund_in_progress);
                    statusFailedTv.setText(R.string.refund_in_progress);
                    retryBtn.setVisibility(GONE);
                    networkNotifyTv.setText(R.string.refund_alert);
                    hideLoading();
                } else if (cardStatus == 11 || cardStatus == 14){
                    // 14 selects the shift-in texts and 11 the shift-out ones; keep_network is
                    // formatted with the matching short action name.
                    statusTv.setText(cardStatus == 14 ? R.string.shift_in_ongoing : R.string.shift_out_ongoing);
                    statusFailedTv.setText("");
                    retryBtn.setVisibility(GONE);
                    networkNotifyTv.setText(getContext().getString(R.string.keep_network,
                            getContext().getString(cardStatus == 14 ? R.string.shift_in_action_short : R.string.shift_out_action_short)));
                    showLoading();
                } else if (cardStatus == 16 || cardStatus == 13){
                    statusTv.setText(cardStatus == 16 ? R.string.shift_in_failed : R.string.shift_out_failed);
                    statusFailedTv.setText("");
                    // Example: status 13 in mode 2 shows keep_network with the shift-out short
                    // action and a visible retry button, while in mode 1 it shows activite_retry
                    // and hides the button.
                    networkNotifyTv.setText(displayMode == 2
                            ? getContext().getString(R.string.keep_network,
                            getContext().getString(cardStatus == 16 ? R.string.shift_in_action_short : R.string.shift_out_action_short))
                            : getContext().getString(R.string.activite_retry));
                    retryBtn.setVisibility(displayMode == 2 ? VISIBLE : GONE);
                    // Re-enabled on every failure bind, which overrides an earlier
                    // setRetryBtnEnabled(false).
                    retryBtn.setEnabled(true);

                    hideLoading();
                } else if (cardStatus == 12) {
                    //迁出成功
                    statusTv.setText(R.string.shift_out_success);
                    statusFailedTv.setText("");
                    retryBtn.setVisibility(GONE);
                    networkNotifyTv.setText(R.string.shift_out_desc);
                    hideLoading();
                } else if (cardStatus == 5) {
                    statusTv.setText(R.string.deleting);
                    statusFailedTv.setText(R.string.deleting);
                    retryBtn.setVisibility(GONE);
                    networkNotifyTv.setText(getContext().getString(R.string.keep_network, getContext().getString(R.string.delete)));
                    showLoading();
                } else if (cardStatus == 6) {
                    statusTv.setText(R.string.delete_failed);
                    statusFailedTv.setText(R.string.delete_failed);
                    retryBtn.setVisibility(displayMode == 2 ? VISIBLE : GONE);
                    retryBtn.setEnabled(true);
                    networkNotifyTv.setText(getContext().getString(R.string.keep_network, getContext().getString(R.string.delete)));
                    hideLoading();
                } else if (cardStatus == 4 || cardStatus == 1) {
                    // Status 1 reaches here only with an activate status other than 2, because 1
                    // with 2 was handled at the top.
                    if (activateStatus == 1) {
                        statusTv.setText(R.string.card_status_downloading_title);
                        statusFailedTv.setText("");
                        retryBtn.setVisibility(GONE);
                        networkNotifyTv.setText(R.string.card_status_downloading_desc);
                        showLoading();
                    } else if (activateStatus == 3 ||
                            activateStatus == 11 ||
                            activateStatus == 6) {
                        // Neither showLoading nor hideLoading runs here, so the spinner keeps the
                        // state the previous bind left.
                        statusTv.setText(R.string.card_status_activating_bus_title);
                        statusFailedTv.setText("");
                        retryBtn.setVisibility(GONE);
                        networkNotifyTv.setText(getContext().getString(R.string.keep_network, getContext().getString(R.string.action_activate_card)));
                    } else if (activateStatus == 5) {
                        statusTv.setText(R.string.card_status_activate_fail);
                        statusFailedTv.setText("");
                        networkNotifyTv.setText(displayMode == 2
                                ? getContext().getString(R.string.keep_network, getContext().getString(R.string.action_activate_card))
                                : getContext().getString(R.string.activite_retry));
                        retryBtn.setVisibility(displayMode == 2 ? VISIBLE : GONE);
                        retryBtn.setEnabled(true);
                        hideLoading();
                    } else if (activateStatus == 9) {
                        statusTv.setText(R.string.refund_success);
                        statusFailedTv.setText(R.string.refund_success);
                        retryBtn.setVisibility(GONE);
                        networkNotifyTv.setText(R.string.refund_succeeded_alert);
                        hideLoading();
                    } else if (activateStatus == 10) {
                        statusTv.setText(R.string.shift_in_recharge_failed);
                        statusFailedTv.setText("");
                        networkNotifyTv.setText(displayMode == 2
                                ? getContext().getString(R.string.keep_network, getContext().getString(R.string.recharge_label))
                                : getContext().getString(R.string.activite_retry));
                        retryBtn.setVisibility(displayMode == 2 ? VISIBLE : GONE);
                        retryBtn.setEnabled(true);
                        hideLoading();
                    } else {
                        // Any other activate status hides the panel, and the return skips the
                        // container choice below because nothing is shown.
                        hideStatusView();
                        return;
                    }
                }
            } else if (cardType == 0) {
                //银行卡状态
                if (cardItem.isLock() && cardStatus != 5) {
                    statusTv.setText(R.string.card_status_locked_title);
                    statusFailedTv.setText(R.string.card_status_locked_title);
                    // INVISIBLE rather than GONE keeps the button's space in the layout.
                    retryBtn.setVisibility(View.INVISIBLE);
                    networkNotifyTv.setText(R.string.card_status_locked_desc);
                    hideLoading();
                } else if (cardStatus == 5) {
                    statusTv.setText(R.string.deleting);
                    statusFailedTv.setText(R.string.deleting);
                    retryBtn.setVisibility(GONE);
                    networkNotifyTv.setText(getContext().getString(R.string.keep_network, getContext().getString(R.string.delete)));
                    showLoading();
                } else if (cardStatus == 6) {
                    statusTv.setText(R.string.delete_failed);
                    statusFailedTv.setText(R.string.delete_failed);
                    retryBtn.setVisibility(displayMode == 2 ? VISIBLE : GONE);
                    retryBtn.setEnabled(true);
                    networkNotifyTv.setText(getContext().getString(R.string.keep_network, getContext().getString(R.string.delete)));
                    hideLoading();
                } else if (cardStatus == 2) {
                    statusTv.setText(R.string.card_status_downloading_title);
                    statusFailedTv.setText("");
                    retryBtn.setVisibility(GONE);
                    networkNotifyTv.setText(R.string.card_status_downloading_desc);
                    showLoading();
                } else if (cardStatus == 3 || activateStatus == 5 || activateStatus == 7
                        || (activateStatus == 0 && cardStatus == 1)) {
                    statusTv.setText(R.string.card_status_activate_fail);
                    statusFailedTv.setText(R.string.card_status_activate_fail);
                    retryBtn.setVisibility(displayMode == 2 ? VISIBLE : GONE);
                    retryBtn.setEnabled(true);
                    networkNotifyTv.setText(getContext().getString(R.string.keep_network, getContext().getString(R.string.activate_card)));
                    hideLoading();
                } else if (activateStatus == 1) {
                    statusTv.setText(R.string.card_status_activating_bank_title);
                    statusFailedTv.setText("");
                    retryBtn.setVisibility(GONE);
                    networkNotifyTv.setText(getContext().getString(R.string.keep_network, getContext().getString(R.string.activate_card)));
                    showLoading();
                }
            }

            // Worked cases: a locked bank card in mode 1 has non-empty failed text, so the list
            // container shows; a shift-out in progress (status 11) clears that text, so the detail
            // container shows; any mode other than 1 always uses the detail container.
            if (TextUtils.isEmpty(statusFailedTv.getText()) || displayMode != 1){
                statusListContainer.setVisibility(GONE);
                statusDetailContainer.setVisibility(VISIBLE);
            } else {
                statusListContainer.setVisibility(VISIBLE);
                statusDetailContainer.setVisibility(GONE);
            }
        }
    }
}
