/*
 * Shows a grid of card-type filter cells and keeps a multi-select set in which position 0 is an
 * "all" option that excludes every other choice. onFinishInflate copies one of two static option
 * tables into the per-view cardTypes array and inflates one TextView per option. Grid clicks go to
 * toggleCardType, which updates the selected flags and cell activation and then reports to the
 * listener. selectCardTypes and resetCardTypes drive the same toggle logic from code, so
 * onFinishInflate must have run before they are called.
 */
package com.meizu.mznfcpay.personalcenter.trades;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import filter.GridMultiChoiceListener;

/**
 * 卡: 门禁卡、公交卡等
 */
public class TradesCardTypeFilterView extends LinearLayout {

    /**
     * One filter choice. value is what gets reported to the listener, and selected mirrors the
     * activated state of its cell.
     */
    public static class CardTypeOption {
        public String label;
        public int value;
        public boolean selected;

        public CardTypeOption(String label, int value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Table used when DeviceUtils.isFullFeatured is false. Entry 0, with value -1, is the "all"
     * option, which the toggle logic recognises by position rather than by value.
     */
    public static final CardTypeOption[] defaultCardTypes = new CardTypeOption[]{
            new CardTypeOption(MeizuPayApp.getResString(R.string.all), -1),
            new CardTypeOption(MeizuPayApp.getResString(R.string.card_transit), 0),
            new CardTypeOption(MeizuPayApp.getResString(R.string.card_door), 3),
    };

    // Only the first four options are offered; the last entry is cut off.
    public static CardTypeOption[] extendedCardTypes = Arrays.copyOf(new CardTypeOption[]{
            new CardTypeOption(MeizuPayApp.getResString(R.string.all), -1),
            new CardTypeOption(MeizuPayApp.getResString(R.string.card_transit), 0),
            new CardTypeOption(MeizuPayApp.getResString(R.string.card_cql_city_ring), 1),
            new CardTypeOption(MeizuPayApp.getResString(R.string.card_door), 3),
            new CardTypeOption(MeizuPayApp.getResString(R.string.card_nfc_ball), 60),
    }, 4);

    public interface OnCardTypeChangeListener {
        void onCardTypeChange(List<Integer> cardTypes);
    }

    /**
     * Receives null while "all" is selected; otherwise it receives the values of the selected
     * options in table order.
     */
    public OnCardTypeChangeListener listener;
    public GridView gridView;
    /**
     * One cell per option, indexed like cardTypes, so activation can be set directly on a cell
     * without waiting for the grid to rebind.
     */
    public TextView[] cardViews;
    /**
     * Per-view copy of the chosen table: each entry is a new CardTypeOption, so selected flags
     * here never touch the shared static options.
     */
    public CardTypeOption[] cardTypes;

    public TradesCardTypeFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears options 1 onward, then toggles on each option whose value appears in cardTypes;
     * values not in the table are ignored. When none match, or the argument is null or empty,
     * "all" is toggled instead; if "all" is already selected, that toggle returns without calling
     * the listener. A value passed twice toggles its option back off, unless it is the only one
     * selected.
     */
    public void selectCardTypes(int... cardTypes) {
        for (int i = 1; i < this.cardTypes.length; i++) {
            this.cardTypes[i].selected = false;
            setCardActivated(i, false);
        }
        boolean checkedAny = false;
        if (cardTypes != null && cardTypes.length > 0) {
            for (int selectedValue : cardTypes) {
                for (int i = 1; i < this.cardTypes.length; i++) {
                    CardTypeOption option = this.cardTypes[i];
                    if (selectedValue == option.value) {
                        toggleCardType(i);
                        checkedAny = true;
                    }
                }
            }
        }
        if (!checkedAny) {
            toggleCardType(0);
        }
    }

    /**
     * Example with the options all, transit and door. Starting from all, clicking transit selects
     * it, clears all and reports [0]. Clicking door then reports [0, 3]. Clicking transit again
     * drops it and reports [3]. Clicking door now does nothing because it is the last one.
     * Clicking all clears both and reports null.
     */
    public final void toggleCardType(int position) {
        CardTypeOption clickedItem = cardTypes[position];
        final boolean wasSelected = clickedItem.selected;
        // Clicking "all" while it is already on changes nothing and makes no listener call.
        if (wasSelected && position == 0) {
            return;
        }

        // At least one card type must stay selected
        if (position != 0 && wasSelected) {
            boolean hasOthraChecked = false;
            for (int i = 1; i < cardTypes.length; i++) {
                CardTypeOption option = cardTypes[i];
                if (i == position) {
                } else {
                    if (option.selected) {
                        hasOthraChecked = true;
                    }
                }
            }
            if (!hasOthraChecked) {
                return;
            }
        }

        clickedItem.selected = !wasSelected;
        setCardActivated(position, clickedItem.selected);
        // Turning "all" on clears every specific option, and turning a specific option on clears
        // "all". Turning a specific option off leaves "all" off, because the guard above ensured
        // another specific option is still on.
        if (position == 0) {
            for (int i = 1; i < cardTypes.length; i++) {
                cardTypes[i].selected = false;
                setCardActivated(i, false);
            }
        } else {
            if (!wasSelected) {
                cardTypes[0].selected = false;
                setCardActivated(0, false);
            }
        }
        if (listener != null) {
            // "All" is reported as null rather than as a list of every value.
            if (cardTypes[0].selected) {
                listener.onCardTypeChange(null);
            } else {
                List<Integer> selectedCardTypes = new ArrayList<>();
                for (int i = 1; i < cardTypes.length; i++) {
                    CardTypeOption option = cardTypes[i];
                    if (option.selected) {
                        selectedCardTypes.add(option.value);
                    }
                }
                listener.onCardTypeChange(selectedCardTypes);
            }
        }
    }

    public void resetCardTypes() {
        toggleCardType(0);
    }

    /**
     * Needs cardViews from onFinishInflate, and position must lie within the option table.
     */
    public final void setCardActivated(int position, boolean activated) {
        cardViews[position].setActivated(activated);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The table chosen here fixes the number of cells for the lifetime of this view.
        CardTypeOption[] sourceCardTypes = DeviceUtils.isFullFeatured(getContext()) ?
                extendedCardTypes : defaultCardTypes;
        cardTypes = new CardTypeOption[sourceCardTypes.length];
        for (int i = 0; i < sourceCardTypes.length; i++) {
            cardTypes[i] = new CardTypeOption(sourceCardTypes[i].label, sourceCardTypes[i].value);
        }

        gridView = findViewById(R.id.card_type_grid_view);
        // Selection lives in CardTypeOption.selected and in cell activation, not in the grid, so
        // the grid's own choice mode and highlight are turned off.
        gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setMultiChoiceModeListener(new GridMultiChoiceListener());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradesCardTypeFilterView.this.toggleCardType(position);
            }
        });

        cardViews = new TextView[cardTypes.length];
        for (int i = 0; i < cardTypes.length; i++) {
            cardViews[i] = (TextView) View.inflate(getContext(), R.layout.card_type_cell, null);
        }

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return cardTypes.length;
            }

            @Override
            public Object getItem(int position) {
                return cardTypes[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Always returns the pre-inflated cell for this position and ignores convertView,
                // so each cell keeps the activation set by setCardActivated.
                TextView activatedView = cardViews[position];
                activatedView.setText(cardTypes[position].label);
                activatedView.setActivated(cardTypes[position].selected);
                return activatedView;
            }
        };
        gridView.setAdapter(adapter);
    }

    public void setOnCardTypeChangeListener(OnCardTypeChangeListener listener) {
        this.listener = listener;
    }
}
