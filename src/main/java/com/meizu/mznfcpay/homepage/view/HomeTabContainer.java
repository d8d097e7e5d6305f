/*
 * Lays out the home tab items in one horizontal row. Each inflated tab takes an equal share of the
 * width, with a background and icon chosen by its card class. setupTabs returns early when the
 * model or its tab section is empty; otherwise it rebuilds every tab.
 */
package com.meizu.mznfcpay.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.homepage.model.HomeDataModel;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;
import com.meizu.mznfcpay.homepage.view.item.VerticalIconTextView;
import com.elterix.net.R;

import java.util.List;

import log.Logger2;

public class HomeTabContainer extends LinearLayout {

    public HomeTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupTabs(HomeDataModel dataModel, View.OnClickListener listener) {
        if (dataModel == null || dataModel.isEmpty()) {
            Logger2.warn("HomeTabContainer", "setup() no dataModel, break!!");
            return;
        }

        final HomeTypeDataModel tabData = dataModel.getTab();
        if (tabData == null || tabData.items == null || tabData.items.isEmpty()) {
            Logger2.warn("HomeTabContainer", "setup() no tabData, break!!");
            return;
        }

        List<HomeTypeDataModel.Item> tabItems = tabData.items;
        // Children are removed only after the data checks pass, so empty data leaves the previous
        // tabs on screen.
        removeAllViews();
        for (int i = 0; i < tabItems.size(); i++) {
            HomeTypeDataModel.Item item = tabItems.get(i);

            // Zero width with weight 1 splits the row equally. Half the regular margin on each
            // side gives adjacent tabs one full margin between them.
            LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtils2.getDimenPx(R.dimen.fd_sys_margin_regular) / 2, 0, DensityUtils2.getDimenPx(R.dimen.fd_sys_margin_regular) / 2, 0);
            params.weight = 1;

            VerticalIconTextView itemView = (VerticalIconTextView) LayoutInflater.from(getContext()).inflate(com.meizu.mznfcpay.R.layout.home_tab_item, this, false);

            int bgIcon = 0 ;
            // Classes 3 and 6 share the transport background but use different icons. Any other
            // class keeps the inflated background and passes an icon of 0 to bindItem.
            switch (item.getCardClass()) {
                case 3:
                    itemView.setBackgroundResource(com.meizu.mznfcpay.R.drawable.home_tab_bg_transport);
                    bgIcon = com.meizu.mznfcpay.R.mipmap.home_tab_bg_icon_scan;
                    break;
                case 6:
                    itemView.setBackgroundResource(com.meizu.mznfcpay.R.drawable.home_tab_bg_transport);
                    bgIcon = com.meizu.mznfcpay.R.mipmap.home_tab_bg_icon_transport;
                    break;
                case 7:
                    itemView.setBackgroundResource(com.meizu.mznfcpay.R.drawable.home_tab_bg_union);
                    bgIcon = com.meizu.mznfcpay.R.mipmap.home_tab_bg_icon_union;
                    break;
                case 8:
                    itemView.setBackgroundResource(com.meizu.mznfcpay.R.drawable.home_tab_bg_car_key);
                    bgIcon = com.meizu.mznfcpay.R.mipmap.home_tab_bg_icon_car_key;
                    break;
            }

            itemView.bindItem(listener, item, bgIcon);
            addView(itemView, params);
        }
    }
}
