package com.meizu.mznfcpay.buscard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.ActivityUtil;

/**
 * One selectable recharge option that shows an amount, the sale or original price and an optional
 * tag.
 */
public class RechargeItemView extends RelativeLayout {
    public TextView amountText;
    public TextView originalPriceView;
    public TextView salePriceView;
    public TextView tagView;
    public int originalPrice;
    public int salePrice;
    public OnSelectListener selectListener;

    public RechargeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setOriginalPrice(int price) {
        originalPriceView.setText(getContext().getString(R.string.original_price, ActivityUtil.formatPrice(price)));
    }

    private void setSalePrice(int price) {
        salePriceView.setText(getContext().getString(R.string.sale_price, ActivityUtil.formatPrice(price)));
    }

    /**
     * Reports the prices stored by the last bindItem, or zeros if bindItem has not run.
     */
    public void notifySelected() {
        if (selectListener != null) {
            selectListener.onSelect(originalPrice, salePrice);
        }
    }

    public void bindItem(int amount, int originalPrice, int salePrice, boolean showTag, boolean showPriceDetail) {
        amountText.setText(ActivityUtil.formatAmountText(amount, amountText.getTextSize()));
        // A discounted item shows only the sale price and hides the original price, whatever
        // showPriceDetail says.
        if (originalPrice != salePrice) {
            setSalePrice(salePrice);
            originalPriceView.setVisibility(INVISIBLE);
        } else if (showPriceDetail) {
            // This inner check never matches, because the outer branch already handled unequal
            // prices, so only the else part runs.
            if (originalPrice != salePrice) {
                setSalePrice(salePrice);
                originalPriceView.setVisibility(INVISIBLE);
            } else {
                setOriginalPrice(originalPrice);
                salePriceView.setVisibility(INVISIBLE);
            }
        } else {
            // With equal prices and no detail requested, both price views are removed from layout,
            // not just hidden.
            originalPriceView.setVisibility(GONE);
            salePriceView.setVisibility(GONE);
        }
        tagView.setVisibility(showTag ? VISIBLE : INVISIBLE);

        // Prices are stored after binding so notifySelected reports the values now shown.
        this.salePrice = salePrice;
        this.originalPrice = originalPrice;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        amountText = findViewById(R.id.amount_text);
        originalPriceView = findViewById(R.id.id_original_price);
        salePriceView = findViewById(R.id.id_recharge_price);
        tagView = findViewById(R.id.tag_view);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnSelectListener {
        void onSelect(int originalPrice, int salePrice);
    }
}
