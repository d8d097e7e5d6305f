/*
 * Combines the card-type, trade-type and date filter views into one panel and gathers their
 * callbacks into a single FilterCondition, which the confirm button hands to the listener. Each
 * child reports changes through this view's listener methods, which create filterCondition on
 * first use and overwrite the matching field. initFilter pushes a saved condition into the
 * children in a fixed order. resetAll returns the children to their defaults; through the date
 * filter's first preset, it fills the dates that confirm later reads. Card-type changes are also
 * passed to the trade-type filter through updateCardTypes.
 */
package com.meizu.mznfcpay.personalcenter.trades;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DateUtils;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.DialogUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import filter.FilterCondition;
import log.Logger2;

public class TradesFilterView extends LinearLayout implements View.OnClickListener,
        TradesDateFilterView.OnDateChangeListener,
        TradesTypeFilterView.OnTypeChangeListener,
        TradesCardTypeFilterView.OnCardTypeChangeListener {

    public TradesCardTypeFilterView cardTypeFilter;
    public TradesTypeFilterView typeFilter;
    public TradesDateFilterView dateFilter;

    public OnFilterChangeListener listener;
    /**
     * Built up field by field by the child callbacks; the same object is handed over on each
     * confirm.
     */
    public FilterCondition filterCondition;

    public interface OnFilterChangeListener {
        void onConfirm(FilterCondition condition);
    }

    @Override
    public void onDateChange(String label, Date startDate, Date endDate) {
        Logger2.debugArray("TradesFilterView", "onDateChange: " + startDate.toLocaleString()
                + " - " + endDate.toLocaleString());
        ensureFilterCondition();
        // The label is null for a custom range.
        filterCondition.dateLabel = label;
        filterCondition.dates = new Date[]{startDate, endDate};
    }

    @Override
    public void onCardTypeChange(List<Integer> cardTypes) {
        Logger2.debugArray("TradesFilterView", "onCardTypeChange: " + cardTypes);
        ensureFilterCondition();
        // The trade-type filter is updated before the condition, so it sees every card-type
        // change, including the null sent while "all" is selected.
        typeFilter.updateCardTypes(cardTypes);
        // The card-type child passes null while "all" is selected, so cardTypes stays null here
        // and the condition carries no card types.
        if (CollectionUtils.isEmpty(cardTypes)) {
            filterCondition.cardTypes = null;
        } else {
            // Unboxes into a primitive array in the order reported, which follows the option
            // table.
            int count = cardTypes.size();
            int[] types = new int[count];
            for (int i = 0; i < count; i++) {
                types[i] = cardTypes.get(i);
            }
            filterCondition.cardTypes = types;
        }
    }

    @Override
    public void onTypeChange(String[] types) {
        Logger2.debugArray("TradesFilterView", "onTypeChange: " + Arrays.toString(types));
        ensureFilterCondition();
        filterCondition.tradeTypes = types;
    }

    public final void ensureFilterCondition() {
        if (filterCondition == null) {
            filterCondition = new FilterCondition();
        }
    }

    public TradesFilterView(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Card types go first because each toggle inside selectCardTypes calls back into
     * onCardTypeChange, which also updates the trade-type filter. selectTypes then receives the
     * same card types directly, or null when none are stored.
     */
    public void initFilter(FilterCondition condition) {
        Logger2.infoObject(this, "init: " + condition);
        cardTypeFilter.selectCardTypes(condition != null ? condition.cardTypes : null);
        List<Integer> selectedCardTypes = null;
        if (condition != null
                && condition.cardTypes != null
                && condition.cardTypes.length > 0) {
            selectedCardTypes = CollectionUtils.toList(condition.cardTypes);
        }
        typeFilter.selectTypes(condition != null
                ? condition.tradeTypes : null, selectedCardTypes);
        dateFilter.selectDates(condition != null
                ? condition.dates : null);
    }

    /**
     * Each reset reports through its child's listener, so filterCondition ends up holding the
     * default dates. The card-type reset reports only if "all" was not already selected.
     */
    public void resetAll() {
        cardTypeFilter.resetCardTypes();
        typeFilter.resetTypes();
        dateFilter.resetDates();
    }

    public void setCardTypeFilterVisible(boolean visible) {
        cardTypeFilter.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTypeFilterVisible(boolean visible) {
        // The trade-type filter can be shown only when DeviceUtils.isFullFeatured is true, the
        // same rule applied in onFinishInflate.
        typeFilter.setVisibility(visible && DeviceUtils.isFullFeatured(getContext())
                ? VISIBLE : GONE);
    }

    /**
     * Any click other than btn_action counts as confirm. Confirm expects filterCondition to hold
     * two dates. A start day after the end day shows a message instead of notifying the listener.
     * The yyyy-MM-dd strings compare correctly as text because every part is zero-padded and the
     * year comes first.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_action) {
            resetAll();
        } else {
            if (DateUtils.format(filterCondition.dates[0], "yyyy-MM-dd")
                    .compareTo(DateUtils.format(filterCondition.dates[1], "yyyy-MM-dd")) > 0) {
                DialogUtils.showMessage(getContext(), MeizuPayApp.getResString(R.string.start_lt_end_info));
            } else {
                if (listener != null) {
                    listener.onConfirm(filterCondition);
                }
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        cardTypeFilter = findViewById(R.id.card_type_filter_view);
        cardTypeFilter.setOnCardTypeChangeListener(this);
        typeFilter = findViewById(R.id.type_filter_view);
        typeFilter.setOnTypeChangeListener(this);
        typeFilter.setVisibility(DeviceUtils.isFullFeatured(getContext()) ? VISIBLE : GONE);
        dateFilter = findViewById(R.id.date_filter_view);
        dateFilter.setOnDateChangeListener(this);
        findViewById(R.id.btn_action).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }
}
