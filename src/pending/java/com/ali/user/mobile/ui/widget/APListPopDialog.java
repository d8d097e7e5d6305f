/*
 * A dialog listing PopMenuItems under an optional title, where tapping a row reports its position
 * and closes the dialog. Each constructor fills menuItems and reads the row height dimension;
 * onCreate inflates the layout, binds ListAdapter to the list and makes the dialog its own item
 * listener. show relies on the base Dialog running onCreate first, then installs the inflated view
 * and sizes the window, capping the height once the list grows long. ListAdapter reads menuItems
 * on each call, so it reflects the list's current contents.
 */
package com.ali.user.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.user.mobile.security.ui.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list Dialog that you can click on
 */
public class APListPopDialog extends Dialog implements AdapterView.OnItemClickListener{
    
    private final Context context;
    private final LayoutInflater inflater;
    private final int itemHeight;
    private OnItemClickListener itemClickListener;
    /**
     * Never null: both constructors keep this empty list when given null.
     */
    private ArrayList<PopMenuItem> menuItems = new ArrayList<PopMenuItem>();
    private ListAdapter adapter;
    /**
     * Empty means no title row; the string-list constructor always leaves it empty.
     */
    private String title = "";
    private View contentView;

    public APListPopDialog(Context context, ArrayList<String> menuItems) {
        super(context, R.style.dialogWithNoTitleStyleTransBg);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Read from listDialogMaxHeight and used in show as the capped window height.
        itemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.listDialogMaxHeight);
        if(menuItems != null) {
            Iterator<String> iterator = menuItems.iterator();
            while (iterator.hasNext()){
                // Each string becomes a PopMenuItem built from that string.
                this.menuItems.add(new PopMenuItem(iterator.next()));
            }
        }
    }

    public APListPopDialog(String title, ArrayList<PopMenuItem> menuItems, Context context) {
        super(context, R.style.dialogWithNoTitleStyleTransBg);
        this.title = title;
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.listDialogMaxHeight);
        if(menuItems != null) {
            // The caller's list is used directly, not copied, so later changes to it reach the
            // adapter.
            this.menuItems = menuItems;
        }
    }
    
    /**
     * Set item click listener.
     * @param listener
     */
    public final void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.listDialogPop, null);
        contentView = view;
        ListView listView = (ListView) view.findViewById(R.id.dialogListView);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        TextView titleView = (TextView)view.findViewById(R.id.listTitle);
        // The title row and its divider are shown only for a non-empty title; otherwise they keep
        // the layout's visibility.
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.listTitleDivider).setVisibility(View.VISIBLE);
        }

    }
    
    @Override
    public void show() {
        super.show();
        setContentView(contentView);
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wManager.getDefaultDisplay().getWidth();
        // Width is the screen width minus a fixed margin, for example 1080 pixels minus a 96-pixel
        // margin gives 984.
        int width = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.noticeDialogWidthMarginWindow);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Long lists get a fixed height instead of wrapping: without a title six or more items
        // give itemHeight plus 5, with a title five or more give itemHeight; with itemHeight 400,
        // seven untitled items yield 405 while four titled items wrap.
        if (menuItems != null && TextUtils.isEmpty(title) && menuItems.size() >= 6) {
            height = itemHeight + 5;
        } else if (menuItems != null && !TextUtils.isEmpty(title) && menuItems.size() >= 5) {
            height = itemHeight;
        }
        
        Window window = getWindow();
        window.setLayout(width, height);
    }

    private final class ListAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return menuItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The row's position doubles as its id.
            return position;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as tag, so the lookups run only when a
            // new row is inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.listItemDialog, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView)view.findViewById(R.id.itemIcon);
                holder.titleView = (TextView)view.findViewById(R.id.itemName);
                holder.arrowView = (ImageView)view.findViewById(R.id.itemState);
                holder.itemLayout = (RelativeLayout)view.findViewById(R.id.itemBg);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            PopMenuItem item = menuItems.get(position);
            if( item != null){
                holder.titleView.setText(item.getTitle());
                int icon =  item.getIconResId();
                // A non-zero icon resource wins over a drawable; with neither the icon is hidden,
                // which also clears an icon left on a recycled row.
                if (icon != 0) {
                    holder.iconView.setImageResource(icon);
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    final Drawable iconDrawable = item.getIconDrawable();
                    if (iconDrawable != null) {
                        holder.iconView.setImageDrawable(iconDrawable);
                        holder.iconView.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconView.setVisibility(View.GONE);
                    }
                }
                
                //deal with item state. 1001 shows the selected mark
                int state = item.getState();
                switch (state) {
                case 1001:
                    holder.arrowView.setImageResource(R.drawable.listDialogIsSelected);
                    holder.arrowView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Hiding the mark for every other state keeps a recycled row from showing the
                    // previous item's selection.
                    holder.arrowView.setVisibility(View.GONE);

                }

                if (position == menuItems.size()) {
                    view.setBackgroundResource(R.drawable.listDialogItemBottomBgSelector);
                }
            }

            return view;
        }

    }
    
    /**
     * Caches a row's child views so getView need not search for them again when the row is reused.
     */
    private static class ViewHolder {
        ImageView iconView;
        TextView titleView;
        ImageView arrowView;
        RelativeLayout itemLayout; //background
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the click time, passes the position to the listener when one is set, then closes
        // the dialog in either case.
        APPopClickTimeRecoder.record();
        if (itemClickListener != null) {
            itemClickListener.onItemSelected(position);
        }
        dismiss();
    }

    /**
     * Receives the zero-based position of the tapped row.
     */
    public interface OnItemClickListener {
        //called with the position of the clicked item
        public void onItemSelected(int position);
    }
}
