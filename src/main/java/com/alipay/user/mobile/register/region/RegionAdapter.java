/*
 * Turns a list of RegionInfo into list rows for a pinned-header list view. Each row shows a region
 * name and number. Rows flagged isDisplayLetter show the group letter header instead of the
 * divider. The pinned-header hooks return 0 and do nothing.
 */
package com.alipay.user.mobile.register.region;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.user.mobile.security.ui.R;
import com.alipay.user.mobile.ui.widget.APPinnedHeaderListView;

import java.util.List;

public class RegionAdapter extends BaseAdapter implements APPinnedHeaderListView.PinnedHeaderAdapter {
    /**
     * Kept by reference, not copied. Row count and items always reflect the list as it is now.
     */
    private final List<RegionInfo> regions;
    private final Context context;

    public RegionAdapter(Context context, List<RegionInfo> regions) {
        this.context = context;
        this.regions = regions;
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    @Override
    public Object getItem(int position) {
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated once and its child views are cached in a ViewHolder stored as the
        // view's tag. Recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alipay_region, null);
            holder = new ViewHolder();
            holder.mHeaderLayout = (LinearLayout) convertView.findViewById(R.id.contact_item_head);
            holder.mHeaderText = (TextView) convertView.findViewById(R.id.contact_item_header_text);
            holder.mRegionDivider = convertView.findViewById(R.id.region_divider);
            holder.mRegiontNameText = (TextView) convertView.findViewById(R.id.region_name);
            holder.mRegionNubmerText = (TextView) convertView.findViewById(R.id.region_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RegionInfo bean = regions.get(position);
        // Both branches set the header and divider visibility. A recycled row may still show the
        // previous row's header, so this is needed.
        if (bean.isDisplayLetter) {
            holder.mHeaderLayout.setVisibility(View.VISIBLE);
            holder.mRegionDivider.setVisibility(View.GONE);
            holder.mHeaderText.setText(bean.mCharacter);
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            holder.mHeaderLayout.setVisibility(View.GONE);
            holder.mRegionDivider.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.WHITE);
        }

        holder.mRegiontNameText.setText(bean.mRegionName);
        // mRegionNumber is already a string, so it is set as text rather than read as a resource
        // id.
        holder.mRegionNubmerText.setText(bean.mRegionNumber);
        return convertView;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0 for every position.
        return 0;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder {
        protected LinearLayout mHeaderLayout;
        protected TextView     mHeaderText;
        protected TextView     mRegiontNameText;
        protected TextView     mRegionNubmerText;
        protected View         mRegionDivider;
    }
}
