/*
 * Bottom bar of equal-width tabs that reports which tab the user tapped. onFinishInflate builds
 * four default items. setItems rebuilds the row only when the list size differs, then binds each
 * FootBarItem's text and icon and stores the item itself as the view tag. A click compares its tag
 * with every item's tag by itemId, activates only the match, stores its index and calls the
 * listener. selectItem changes the activated state and index without calling the listener.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡列表底部FootBar
 */
public class CardListFootBar extends LinearLayout {

    private ArrayList<CardListFootBarItemView> items = new ArrayList<CardListFootBarItemView>();
    /**
     * -1 means nothing is selected and stays so until selectItem or a click sets it.
     */
    private int selectedIndex = -1;
    private ItemSelectListener itemSelectListener;

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public CardListFootBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setup(4);
    }

    private void setup(int itemCount) {
        items.clear();
        // Existing children are removed so that a rebuild with a new count starts from an empty
        // row.
        removeAllViews();
        for (int i = 0; i < itemCount; i++) {
            final CardListFootBarItemView itemView =
                    (CardListFootBarItemView) inflate(getContext(), R.layout.widget_cardlist_footbar_item, null);
            addView(itemView, i);

            //设置子项宽度weight
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            // Width 0 with weight 1 splits the bar's width evenly; with four items each gets a
            // quarter.
            params.weight = 1.0f;
            params.width = 0;
            itemView.setLayoutParams(params);
            items.add(i,itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read at click time, so a later setItems that rebinds this view
                    // changes what the click reports.
                    notifySelected((FootBarItem)itemView.getTag());
                }
            });
        }
    }

    private void bindItem(FootBarItem footBarItem, int index) {
        // Out-of-range indices and null items are ignored, and the view keeps its old content.
        if(-1 < index && index < items.size()) {
            if(footBarItem != null) {
                items.get(index).setText(footBarItem.text);
                items.get(index).setIcon(footBarItem.icon);
                items.get(index).setTag(footBarItem);
            }
        }
    }

    void setItems(List<FootBarItem> itemList) {
        // A null or empty list leaves the current items untouched.
        if(itemList != null && !itemList.isEmpty()) {
            // Example: the bar starts with four views; a list of three rebuilds it to three views,
            // while a list of four only rebinds.
            if(itemList.size() != items.size()) {
                setup(itemList.size());
            }
            for (int i = 0; i < itemList.size(); i++) {
                bindItem(itemList.get(i), i);
            }
        }
    }

    void selectItem(int selection) {
        for (int i = 0; i < items.size(); i++) {
            // A selection outside 0 to size-1, such as -1, deactivates every item.
            if(i == selection) {
                items.get(i).setActivated(true);
            }else {
                items.get(i).setActivated(false);
            }
        }
        selectedIndex = selection;
    }

    private void notifySelected(FootBarItem footBarItem) {
        for (int i = 0; i < items.size(); i++) {
            View itemView = items.get(i);
            // Matching goes through FootBarItem.equals, so two items with the same itemId count as
            // the same tab.
            boolean hasSelected = footBarItem.equals(itemView.getTag());
            itemView.setActivated(hasSelected);
            if(hasSelected) {
                selectedIndex = i;
                if(itemSelectListener != null) {
                    itemSelectListener.onItemSelected(i, items.get(i));
                }
            }
        }
    }

    int getSelection() {
        return selectedIndex;
    }

    static class FootBarItem {
       /**
        * Integer.MIN_VALUE marks an item that was not made through create.
        */
       private int itemId = Integer.MIN_VALUE;
        private String text;//名称
        private int icon;//图标

        public static FootBarItem create(int itemId, String text, int icon) {
            FootBarItem result = new FootBarItem();
            result.itemId = itemId;
            result.text = text;
            result.icon = icon;
            return result;
        }

        @Override
        public boolean equals(Object o) {
            // Equality looks only at itemId and ignores text and icon.
            return o instanceof FootBarItem && ((FootBarItem) o).itemId == itemId;
        }
    }


    public interface ItemSelectListener {
        void onItemSelected(int position, CardListFootBarItemView itemView);
    }
}
