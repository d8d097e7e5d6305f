/*
 * A dialog listing PopMenuItem rows, optionally under a title, that reports the tapped position
 * and closes itself. The constructors fill the item list, onCreate inflates the content view and
 * binds ListAdapter, and show sets that view and sizes the window. Its width is the screen width
 * minus a margin, and its height is capped by computeHeight once the list gets long. Each row
 * shows the item name, an icon taken from a resource id or a drawable, and a check mark for items
 * of type TYPE_IS_SELECTED.
 */
package com.alipay.user.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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

public class APListPopDialog extends Dialog implements AdapterView.OnItemClickListener {

    private final int maxHeight;
    private final Context context;
    private final LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private View contentView;
    private APListPopDialog.ListAdapter adapter;
    private ArrayList<PopMenuItem> items;
    private String title = "";

    /**
     * 所有可选中的选项都需要设置它
     */
    public static final int TYPE_IS_SELECTED = 1001;

    public APListPopDialog(Context context, ArrayList<String> items) {
        super(context, R.style.alipay_dialog_with_no_title_style_trans_bg);
        this.items = new ArrayList<PopMenuItem>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Pixel height used to cap the window once the list is long enough to scroll.
        this.maxHeight = context.getResources().getDimensionPixelSize(
                R.dimen.alipay_list_dialog_max_height);
        // A null list leaves the dialog with an empty item list instead of failing.
        if (items == null) {
            return;
        }
        for (String text : items) {
            this.items.add(new PopMenuItem(text));
        }
    }


    public APListPopDialog(String title, ArrayList<PopMenuItem> items, Context context) {
        super(context, R.style.alipay_dialog_with_no_title_style_trans_bg);
        this.items = new ArrayList<PopMenuItem>();
        this.title = title;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.maxHeight = context.getResources().getDimensionPixelSize(
                R.dimen.alipay_list_dialog_max_height);
        if (items == null) {
            return;
        }
        // The caller's list object is kept rather than copied, so later changes to it show in the
        // dialog.
        this.items = items;
    }

    public APListPopDialog(ArrayList<PopMenuItem> items, Context context) {
        super(context, R.style.alipay_dialog_with_no_title_style_trans_bg);
        this.items = new ArrayList<PopMenuItem>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.maxHeight = context.getResources().getDimensionPixelSize(
                R.dimen.alipay_list_dialog_max_height);
        if (items == null) {
            return;
        }
        this.items = items;
    }

    /**
     * Caps the height at five or more rows with a title, or six or more without one; otherwise the
     * window wraps its content. Example: no title with 6 items gives maxHeight + 5. A title with 5
     * items gives maxHeight. No title with 5 items gives WRAP_CONTENT.
     */
    private int computeHeight() {
        if (items != null && TextUtils.isEmpty(title) && items.size() >= 6) {
            return maxHeight + 5;
        }
        if (items != null && !TextUtils.isEmpty(title) && items.size() >= 5) {
            return maxHeight;
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 菜单项列表的适配器
     */
    public final class ListAdapter extends BaseAdapter {

        private ListAdapter() {
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row when there is one, and the ViewHolder in its tag spares
            // repeated findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.alipay_list_item_dialog, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                holder.stateView = (ImageView) convertView.findViewById(R.id.item_state);
                holder.itemBg = (RelativeLayout) convertView.findViewById(R.id.item_bg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PopMenuItem item = items.get(position);
            // A null entry returns the row without binding it, so a recycled row keeps its earlier
            // content.
            if (item == null) {
                return convertView;
            }
            holder.nameView.setText(item.getName());
            bindItemIcon(holder.iconView, item);
            bindItemState(holder.stateView, item.getType());

            if (position == items.size()) {
                convertView.setBackgroundResource(R.drawable.alipay_list_dialog_item_bottom_bg_selector);
            }
            return convertView;
        }
    }

    /**
     * A non-zero resource id wins over a drawable. The icon is hidden only when neither is
     * present.
     */
    private void bindItemIcon(ImageView imageView, PopMenuItem item) {
        int resId = item.getResId();
        if (resId != 0) {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
            return;
        }
        Drawable drawable = item.getDrawable();
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Only TYPE_IS_SELECTED shows the check mark. Any other type hides it, which also clears a
     * mark left on a recycled row.
     */
    private void bindItemState(ImageView stateView, int type) {
        switch (type) {
            case TYPE_IS_SELECTED:
                stateView.setImageResource(R.drawable.alipay_list_dialog_is_selected);
                stateView.setVisibility(View.VISIBLE);
                break;
            default:
                stateView.setVisibility(View.GONE);
                break;
        }
    }

    public interface OnItemClickListener {
        public abstract void onItemClick(int id);
    }

    public static class ViewHolder {

        ImageView iconView;
        RelativeLayout itemBg;
        TextView nameView;
        ImageView stateView;

        private ViewHolder() {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated view is only stored here; show() installs it as the content view.
        View view = this.inflater.inflate(R.layout.alipay_list_dialog_pop, null);
        this.contentView = view;
        ListView listView = (ListView) view.findViewById(R.id.dialog_listView);
        this.adapter = new ListAdapter();
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);

        TextView textView = (TextView) view.findViewById(R.id.list_title);
        // Title and divider stay hidden unless a non-empty title was given.
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
            View dividerView = view.findViewById(R.id.list_title_divider);
            dividerView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        APPopClickTimeRecoder.recoder();
        if (this.itemClickListener != null) {
            // The listener receives the list position, not a row id, and the dialog is dismissed
            // even if no listener is set.
            this.itemClickListener.onItemClick(position);
        }
        dismiss();
    }

    public void setOnItemClickListener(APListPopDialog.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so contentView exists before it is set and
        // the window is resized.
        super.show();
        setContentView(contentView);
        int dialogWidth = getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.alipay_notice_dialog_width_margin_window);
        int dialogHeight = computeHeight();
        getWindow().setLayout(dialogWidth, dialogHeight);
    }

    public void updateData(ArrayList<PopMenuItem> items) {
        // Before the first show the adapter is null, so calls made then are ignored.
        if (adapter != null) {
            // Clears the current list first unless the same list is passed in; when the
            // constructor kept the caller's list, that caller's list is emptied too.
            if (this.items != items) {
                this.items.clear();
            }
            this.items = items;
            this.adapter.notifyDataSetChanged();
        }
    }
}
