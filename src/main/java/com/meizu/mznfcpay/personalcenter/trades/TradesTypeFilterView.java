/*
 * Shows trade type choices in a grid and reports the chosen trade_type values to a listener.
 * onFinishInflate must run first: it copies typeOptions into this view's options and builds the
 * adapter, which draws shownOptions, the subset that updateCardTypes keeps for the chosen card
 * kinds. Grid taps go through toggleType and restores through selectTypes. Every change ends in
 * notifyListener, which sends null for "all" or else the merged values of the chosen shown
 * entries.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 类型: 消费、充值、开卡等. The trade types offered depend on the chosen card kinds; like the card
 * kind filter, "all" or at least one type is always chosen.
 */
public class TradesTypeFilterView extends LinearLayout {

    /**
     * One entry of the type grid: the trade types (trade_type values) it stands for and the card
     * kinds that have such trades. Index 0, "all", has no values.
     */
    public static class TypeOption {
        public String label;
        public String[] values;
        public int[] cardTypes;
        public boolean selected;

        public TypeOption(String label, String[] values, int... cardTypes) {
            this.label = label;
            this.values = values;
            this.cardTypes = cardTypes;
        }

        /**
         * Null card kinds, or the "all" entry (values null), always apply; otherwise one shared
         * kind is enough. Example: chosen kinds [3] match only the open-card entry (0, 1, 3)
         * besides "all".
         */
        boolean appliesTo(List<Integer> chosenCardTypes) {
            if (chosenCardTypes == null || values == null) {
                return true;
            }
            for (int cardType : cardTypes) {
                if (chosenCardTypes.contains(cardType)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * These are shared templates only. The selected flags users change live on each view's copy in
     * options, so these entries stay unselected.
     */
    public static final TypeOption[] typeOptions = new TypeOption[]{
            new TypeOption(MeizuPayApp.getResString(R.string.all), null),
            new TypeOption(MeizuPayApp.getResString(R.string.trade_desc_consume_type_consume),
                    new String[]{"1000"}, 0, 1, 60),
            new TypeOption(MeizuPayApp.getResString(R.string.trade_desc_consume_type_recharge),
                    new String[]{"2", "3", "6"}, 0, 1),
            new TypeOption(MeizuPayApp.getResString(R.string.consume_type_open_card),
                    new String[]{"1", "3"}, 0, 1, 3),
            new TypeOption(MeizuPayApp.getResString(R.string.trade_desc_shift_in_short),
                    new String[]{"5", "6"}, 0, 1),
            new TypeOption(MeizuPayApp.getResString(R.string.trade_desc_shift_out_short),
                    new String[]{"4"}, 0, 1),
    };

    /**
     * Receives null when "all" is chosen, otherwise the trade types of the chosen entries.
     */
    public interface OnTypeChangeListener {
        void onTypeChange(String[] types);
    }

    public OnTypeChangeListener listener;
    public GridView gridView;
    /** This view's own copy of typeOptions, so its choice is not shared with other filter views. */
    public TypeOption[] options;
    /** The entries shown for the chosen card kinds; "all" is always first. */
    public final List<TypeOption> shownOptions = new ArrayList<>();
    public BaseAdapter adapter;

    public TradesTypeFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows only the entries the chosen card kinds have trades of (null: every entry). A chosen
     * entry that is no longer shown is dropped; if none is left, "all" is chosen.
     */
    public void updateCardTypes(List<Integer> cardTypes) {
        shownOptions.clear();
        // options[0] has no values, so it always applies and stays first in shownOptions. Grid
        // positions index shownOptions, not options.
        for (TypeOption option : options) {
            if (option.appliesTo(cardTypes)) {
                shownOptions.add(option);
            } else if (option.selected) {
                option.selected = false;
            }
        }
        boolean anySelected = false;
        for (TypeOption option : shownOptions) {
            anySelected |= option.selected;
        }
        // Keeps the rule that something is chosen. With kinds [3] and only recharge chosen,
        // recharge is hidden and unselected, nothing shown is still chosen, and so "all" turns on.
        if (!anySelected) {
            options[0].selected = true;
        }
        // Needs onFinishInflate to have run, because adapter and options are null before it.
        adapter.notifyDataSetChanged();
        notifyListener();
    }

    /**
     * Restores a saved choice for the given card kinds; unknown or no types fall back to "all".
     */
    public void selectTypes(String[] types, List<Integer> cardTypes) {
        for (TypeOption option : options) {
            option.selected = false;
        }
        if (types != null) {
            for (TypeOption option : options) {
                // Only the first value of an entry is matched against the saved types. Example:
                // saved {"2"} selects recharge, while saved {"3"} matches no entry's first value
                // and ends as "all" through updateCardTypes.
                if (option.values != null && option.appliesTo(cardTypes)
                        && java.util.Arrays.asList(types).contains(option.values[0])) {
                    option.selected = true;
                }
            }
        }
        // Filters by card kind and notifies the listener once with the restored choice.
        updateCardTypes(cardTypes);
    }

    public void resetTypes() {
        // Position 0 is always "all" in shownOptions, so this selects it and clears the rest. If
        // "all" is already chosen, nothing changes and the listener is not called.
        toggleType(0);
    }

    /**
     * A tap on a shown entry: "all" clears the others, another entry clears "all", and the last
     * chosen entry cannot be dropped.
     */
    public final void toggleType(int position) {
        TypeOption clicked = shownOptions.get(position);
        if (clicked.selected) {
            // A tap on an "all" that is already chosen is ignored, which keeps a choice in place.
            if (position == 0) {
                return;
            }
            int chosen = 0;
            for (TypeOption option : shownOptions) {
                if (option.selected) {
                    chosen++;
                }
            }
            if (chosen == 1) {
                return;
            }
            clicked.selected = false;
        } else {
            clicked.selected = true;
            for (int i = 0; i < shownOptions.size(); i++) {
                // True for every other entry when "all" was tapped, and only for "all" when
                // another entry was tapped, so the two kinds of choice never mix.
                if ((position == 0) != (i == 0)) {
                    shownOptions.get(i).selected = false;
                }
            }
        }
        adapter.notifyDataSetChanged();
        notifyListener();
    }

    private void notifyListener() {
        if (listener == null) {
            return;
        }
        // options[0] and shownOptions.get(0) are the same object, so this checks the shown "all"
        // entry.
        if (options[0].selected) {
            listener.onTypeChange(null);
            return;
        }
        List<String> types = new ArrayList<>();
        // Values are merged without duplicates, in entry order: recharge {2,3,6} plus open card
        // {1,3} gives [2,3,6,1].
        for (TypeOption option : shownOptions) {
            if (option.selected) {
                for (String value : option.values) {
                    if (!types.contains(value)) {
                        types.add(value);
                    }
                }
            }
        }
        listener.onTypeChange(types.toArray(new String[0]));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        gridView = findViewById(R.id.type_grid_view);
        gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleType(position);
            }
        });
        // Each view gets fresh objects. They share the label, values and cardTypes arrays with the
        // templates but keep their own selected flag, all start unselected, and all are shown
        // until updateCardTypes runs.
        options = new TypeOption[typeOptions.length];
        shownOptions.clear();
        for (int i = 0; i < typeOptions.length; i++) {
            options[i] = new TypeOption(typeOptions[i].label, typeOptions[i].values, typeOptions[i].cardTypes);
            shownOptions.add(options[i]);
        }
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return shownOptions.size();
            }

            @Override
            public Object getItem(int position) {
                return shownOptions.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when it is a TextView; the activated state marks the
                // chosen entries.
                TextView cell = convertView instanceof TextView ? (TextView) convertView
                        : (TextView) View.inflate(getContext(), R.layout.card_type_cell, null);
                cell.setText(shownOptions.get(position).label);
                cell.setActivated(shownOptions.get(position).selected);
                return cell;
            }
        };
        gridView.setAdapter(adapter);
    }

    public void setOnTypeChangeListener(OnTypeChangeListener listener) {
        this.listener = listener;
    }
}
