/*
 * Displays one home-page item as a full-bleed image loaded by Glide from the item's icon URL, and
 * turns taps into listener calls that carry the item. bindItem hides the view for a null item.
 * Otherwise it makes the view visible, wires the click handler, starts the image load through
 * loadIcon and adds the pressed foreground. onDetachedFromWindow drops the listener and item and
 * cancels the pending load. setARGB8888 must be called before loadIcon for the bitmap format
 * choice to take effect.
 */
package com.meizu.mznfcpay.homepage.view.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.homepage.model.IItem;
import com.meizu.mznfcpay.util.ViewEffects;

import kb.IItemView;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * 瓦片图片，点击图片后回调点击监听
 */
public class CellImageView extends AppCompatImageView implements IItemView {

    public RequestManager requestManager;
    public OnClickListener clickListener;
    public IItem item;
    /**
     * 为true时以ARGB_8888格式加载图片
     */
    public boolean argb8888;

    public CellImageView(Context context) {
        this(context, null);
    }

    public CellImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(OnClickListener listener, IItem item) {
        // Passes true so that items with an action become clickable; CompoItemView calls bindItem
        // with false for its inline icons.
        bindItem(listener, item, true);
    }

    public void loadIcon(String url) {
        // The request manager is fetched lazily and cached; if the app cannot supply one, nothing
        // is loaded.
        if (requestManager == null) {
            requestManager = MeizuPayApp.getRequestManager(getContext());
            if (requestManager == null) {
                return;
            }
        }
        // An empty or null URL leaves the current image untouched.
        if (!TextUtils.isEmpty(url)) {
            RequestBuilder<?> builder;
            if (argb8888) {
                builder = requestManager.asBitmap().load(url);
            } else {
                builder = requestManager.load(url);
            }
            if (argb8888) {
                BaseRequestOptions<?> options = RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888);
                builder.apply(options);
            }
            builder.into(this);
        }
    }

    public void bindItem(OnClickListener listener, IItem item, boolean usePressAnimForBlank) {
        if (item == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        setScaleType(ImageView.ScaleType.FIT_XY);
        // The handler is installed only when press handling is requested and the item has an
        // action. The listener and item are kept in fields so the handler reads them at click
        // time, and does nothing once detach has cleared them.
        if (usePressAnimForBlank && !TextUtils.isEmpty(item.action)) {
            clickListener = listener;
            this.item = item;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // 以带有项目标签的临时视图回调监听
                        View emulatedView = new View(getContext());
                        emulatedView.setTag(CellImageView.this.item);
                        clickListener.onClick(emulatedView);
                    }
                }
            });
        }
        loadIcon(item.icon);

        setForeground(getResources().getDrawable(R.drawable.selected_bg));
        ViewEffects.apply(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clickListener = null;
        item = null;
        // Clearing cancels any in-flight request targeting this view, so a finished load cannot
        // write into a detached view.
        if (requestManager != null) {
            requestManager.clear(this);
        }
    }

    public void setARGB8888(boolean argb8888) {
        this.argb8888 = argb8888;
    }
}
