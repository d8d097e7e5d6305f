/*
 * A centered dialog that shows a scrollable list of rows, each with a name, an optional icon and
 * an optional check mark. The constructors only fill menuItems. On first show, Dialog.show() runs
 * onCreate, which inflates the layout and attaches ListAdapter, and only then does show() set the
 * content view and window size. A tap records the click time, passes the row position to the
 * listener and dismisses the dialog. updateData swaps the list only after onCreate has created the
 * adapter.
 */
package com.alipay.user.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.user.mobile.security.ui.R;

import java.util.ArrayList;

public class AUListDialog extends Dialog implements AdapterView.OnItemClickListener{
    
    /**
     * 标识已选中
     */
    public static final int TYPE_IS_SELECTED = 1001;

    private View contentView;
    /**
     * Starts empty so getCount returns 0 when a constructor gets null. The first two constructors
     * replace it with the caller's own list object, so the dialog and the caller share that list.
     */
    private ArrayList<PopMenuItem> menuItems = new ArrayList<PopMenuItem>();
    private ListAdapter adapter;
    private final LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private final Context context;
    /**
     * Pixel height read from resources that computeListHeight uses to cap the window for long
     * lists.
     */
    private final int maxHeight;
    
    /**
     * 弹出框标题
     */
    private String title = "";

    /**
     * Leaves title empty, so no title row is shown.
     */
    public AUListDialog(ArrayList<PopMenuItem> items, Context context) {
        super(context,R.style.alipay_dialog_with_no_title_style_trans_bg);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.maxHeight = context.getResources().getDimensionPixelSize(
                R.dimen.alipay_list_dialog_max_height);
        if (items == null) {
            return;
        }
        this.menuItems = items;
    }
    
    /**
     * construction method
     * @param title
     * @param items
     * @param context
     */
    public AUListDialog(String title, ArrayList<PopMenuItem> items, Context context) {
        super(context,R.style.alipay_dialog_with_no_title_style_trans_bg);
        this.title = title;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.maxHeight = context.getResources().getDimensionPixelSize(
                R.dimen.alipay_list_dialog_max_height);
        if (items == null) {
            return;
        }
        this.menuItems = items;
    }
    
    /**
     * construction method
     * @param context
     * @param items
     */
    public AUListDialog(Context context, ArrayList<String> items) {
        super(context,R.style.alipay_dialog_with_no_title_style_trans_bg);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.maxHeight = context.getResources().getDimensionPixelSize(
                R.dimen.alipay_list_dialog_max_height);
        if (items == null) {
            return;
        }
        // Each string is wrapped in a new PopMenuItem in the dialog's own list, so later changes
        // to the caller's string list do not reach the dialog.
        for (String item : items) {
            menuItems.add(new PopMenuItem(item));
        }
    }

    /**
     * A non-zero resource id wins over the drawable. With neither, the icon is set to GONE so the
     * row keeps no blank space for it.
     */
    private void bindIcon(ImageView iconView, PopMenuItem menuItem) {
        int resId = menuItem.getResId();
        if (resId != 0) {
            iconView.setImageResource(resId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            Drawable drawable = menuItem.getDrawable();
            if (drawable != null) {
                iconView.setImageDrawable(drawable);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定item状态，目前仅有选中状态
     * @param stateView
     * @param type
     */
    private void bindState(ImageView stateView, int type) {
        // Only TYPE_IS_SELECTED shows the mark. Any other type hides it, which also clears a mark
        // left on a recycled row view.
        switch (type) {
            case TYPE_IS_SELECTED:
                stateView.setImageResource(R.drawable.alipay_list_dialog_is_selected);
                stateView.setVisibility(View.VISIBLE);
                break;
            default:
                stateView.setVisibility(View.GONE);
        }
    }

    /**
     * 计算内容列表高度
     * @return
     */
    private int computeListHeight() {
        // The result becomes the window height. Without a title, 6 items give maxHeight + 5. With
        // a title, 5 items give maxHeight. With a title and 4 items it stays WRAP_CONTENT.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (menuItems != null && TextUtils.isEmpty(title) && menuItems.size() >= 6) {  //列表总数大于等于6时，内容高度固定
            height = maxHeight + 5;
        }else if (menuItems != null && !TextUtils.isEmpty(title) && menuItems.size() >= 5){  //列表总数大于等于5且包含标题时，内容高度固定
            height = maxHeight;
        }
        return height;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and kept in contentView, because show() attaches it only after
        // super.show().
        contentView = inflater.inflate(R.layout.alipay_list_dialog_pop, null);
        ListView listView = (ListView) contentView.findViewById(R.id.dialog_listView);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        //如果标题不为空，则填充标题布局
        TextView titleView = (TextView) contentView.findViewById(R.id.list_title);
        // With an empty title, the title and its divider keep whatever visibility the layout gives
        // them.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.list_title_divider).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        // Runs on every tap before the listener. dismiss comes after the listener, so the listener
        // runs while the dialog is still showing.
        APPopClickTimeRecoder.recoder();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
        dismiss();
    }
    
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void show() {
        // The first call runs onCreate inside super.show(), so contentView is already inflated
        // when setContentView uses it. The window layout is set after the content so the size is
        // applied to the shown window.
        super.show();
        setContentView(contentView);
        // Screen width minus a margin from resources. For example, a 1080 px screen with a 60 px
        // margin gives a 1020 px wide window.
        int width = getScreenWidth(context)-context.getResources().getDimensionPixelSize(
                R.dimen.alipay_notice_dialog_width_margin_window);
        int height = computeListHeight();
        getWindow().setLayout(width, height);
        getWindow().setGravity(Gravity.CENTER);
    }

    public static interface OnItemClickListener {
        void onItemClick(int position);
    }

    public final class ListAdapter extends BaseAdapter {

        private ListAdapter() {}

        @Override
        public int getCount() {
            // Reads whatever list menuItems points to now, so a swap in updateData shows up here
            // after notifyDataSetChanged.
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated and its child views cached in a ViewHolder tag. A
            // recycled view reuses the tag and skips findViewById.
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.alipay_list_item_dialog, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.item_icon);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.item_name);
                holder.stateView = (ImageView) convertView
                        .findViewById(R.id.item_state);
                holder.itemBg = (RelativeLayout) convertView.findViewById(R.id.item_bg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PopMenuItem item = menuItems.get(position);
            // A null entry returns the view unchanged, so a recycled view may still show an
            // earlier row's content.
            if (item == null) {
                return convertView;
            }
            holder.nameView.setText(item.getName());
            bindIcon(holder.iconView, item);
            bindState(holder.stateView, item.getType());
            return convertView;
        }

    }
    
    public void updateData(ArrayList<PopMenuItem> items) {
        // Before onCreate the adapter is null, so the call does nothing and the items are not
        // stored.
        if (adapter != null) {
            // Clearing before the swap empties the list object the dialog held until now, which
            // may be the caller's own list from a constructor or an earlier call, unless the same
            // list is passed in again.
            if (this.menuItems != items) {
                this.menuItems.clear();
            }
            // Items must not be null, because getCount reads its size on the next layout.
            this.menuItems = items;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds one row view's child views, kept on that view with setTag.
     */
    public static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView stateView;
        RelativeLayout itemBg;

        private ViewHolder() {}
    }
    
    private static int getScreenWidth(Context context){
       WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
       Display display = wm.getDefaultDisplay();
       
       // Width in pixels of the default display, taken from the window service.
       return display.getWidth();
    }
    
}
