/*
 * Renders a pressable tile with an icon and a title from an IItem, and forwards taps to a listener
 * as a fresh View tagged with the item. bindItem hides the view for a null item, then sets up
 * clicks and text. loadIcon then fetches the icon as an ARGB_8888 bitmap through Glide, falling
 * back to a drawable placeholder when a resource id is given. The child views come from
 * onFinishInflate, so every binding and accessor call must follow inflation.
 */
package com.meizu.mznfcpay.homepage.view.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.homepage.model.IItem;
import com.meizu.mznfcpay.widget.SmoothConnerPressAnimLayout;

import kb.IItemView;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * 带图标和标题的瓦片项目
 */
public class VerticalIconTextView extends SmoothConnerPressAnimLayout implements IItemView {

    public RequestManager requestManager;
    public TextView titleView;
    public ImageView iconView;
    public OnClickListener clickListener;
    public IItem item;

    public VerticalIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(OnClickListener listener, IItem ii) {
        // A placeholder id of zero means no placeholder.
        bindItem(listener, ii, 0);
    }

    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(com.bun.miitmdid.R.id.text);
        iconView = (ImageView) findViewById(com.bun.miitmdid.R.id.icon);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    public ImageView getImageView() {
        return iconView;
    }

    public TextView getTextView() {
        return titleView;
    }

    public void resetIconSize() {
        // The cast requires the icon's layout params to be margin params; both dimensions become
        // wrap-content so the icon takes the image's own size.
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) (iconView.getLayoutParams());
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        iconView.setLayoutParams(params);
    }

    private void loadIcon(String url, @DrawableRes int placeholderId) {
        // Without a request manager, the placeholder, if any, is set directly and no URL is
        // fetched.
        if (requestManager == null) {
            requestManager = MeizuPayApp.getRequestManager(getContext());
        }
        if (requestManager == null) {
            if (placeholderId != 0) {
                iconView.setImageResource(placeholderId);
            }
            return;
        }
        // With a URL, the bitmap is loaded from it. With no URL but a placeholder, the placeholder
        // resource itself goes through Glide. With neither, the view keeps its current image.
        if (!TextUtils.isEmpty(url)) {
            RequestBuilder<Bitmap> r = requestManager.asBitmap().load(url);
            BaseRequestOptions<?> options = RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888);
            if (placeholderId != 0) {
                options.placeholder(placeholderId);
                r.apply(options);
            }
            r.into(iconView);
        } else if (placeholderId != 0) {
            requestManager.asBitmap().load(placeholderId).into(iconView);
        }
    }

    public void bindItem(OnClickListener listener, IItem item, @DrawableRes int placeholderId) {
        if (item == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Only items with an action get a click handler; the listener may be null, which the
        // handler checks at click time.
        if (!TextUtils.isEmpty(item.action)) {
            clickListener = listener;
            this.item = item;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        View emulatedView = new View(getContext());
                        emulatedView.setTag(VerticalIconTextView.this.item);
                        clickListener.onClick(emulatedView);
                    }
                }
            });
        }
        titleView.setText(item.text);
        loadIcon(item.icon, placeholderId);
        setForeground(getResources().getDrawable(R.drawable.selected_bg));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clickListener = null;
        item = null;
        // Cancels any pending icon load so that it cannot land on a detached view.
        if (requestManager != null) {
            requestManager.clear(iconView);
        }
    }
}
