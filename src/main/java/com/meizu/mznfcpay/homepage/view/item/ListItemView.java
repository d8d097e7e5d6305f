/*
 * Shows a list row with an icon, a title, a subtitle, an optional promotion badge and an action
 * button, all filled from a HomeTypeDataModel.Item. onFinishInflate looks the child views up by id
 * and must have run before bind, which reads them directly. bind wires one shared click handler to
 * both the row and the button, then loads images through a lazily obtained Glide request manager
 * and sets the texts. Detaching clears the listener, the item, and the icon and badge loads.
 */
package com.meizu.mznfcpay.homepage.view.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;
import com.meizu.mznfcpay.homepage.model.IItem;

import kb.IItemView;

import com.bumptech.glide.request.target.CustomViewTarget;

import com.bumptech.glide.request.transition.Transition;

/**
 * 带有按钮的列表项目
 */
public class ListItemView extends LinearLayout implements IItemView {

    public View.OnClickListener clickListener;
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView promoView;
    public TextView buttonView;
    public RequestManager requestManager;
    public IItem item;

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // A field stays null if its id is absent from the inflated layout, and bind would then
        // fail on it.
        iconView = (ImageView) findViewById(com.bun.miitmdid.R.id.icon);
        titleView = (TextView) findViewById(com.elterix.net.R.id.text1);
        promoView = (ImageView) findViewById(R.id.promo_tag);
        subtitleView = (TextView) findViewById(com.bun.miitmdid.R.id.text2);
        buttonView = (TextView) findViewById(R.id.button_goto);
    }

    @Override
    public void bind(OnClickListener listener, IItem ii) {
        HomeTypeDataModel.Item item = (HomeTypeDataModel.Item) ii;
        // The same handler object serves the row and the button, so a tap on either reports the
        // same tagged item.
        if (listener != null && !TextUtils.isEmpty(item.action)) {
            clickListener = listener;
            this.item = item;
            OnClickListener tagClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        View emulatedView = new View(getContext());
                        emulatedView.setTag(ListItemView.this.item);
                        clickListener.onClick(emulatedView);
                    }
                }
            };
            setOnClickListener(tagClickListener);
            buttonView.setOnClickListener(tagClickListener);
        }
        // When no request manager is available, image loads are skipped, but texts, button and
        // badge layout are still applied.
        if (requestManager == null) {
            requestManager = MeizuPayApp.getRequestManager(getContext());
        }
        if (!TextUtils.isEmpty(item.icon)) {
            if (requestManager != null) {
                requestManager.load(item.icon).into(iconView);
            }
        }
        // texts[0] is the title and texts[1] the subtitle. Further entries are ignored, and a
        // missing entry leaves that view's previous text.
        if (item.texts != null) {
            if (item.texts.length > 0) {
                titleView.setText(item.texts[0]);
            }
            if (item.texts.length > 1) {
                subtitleView.setText(item.texts[1]);
            }
        }
        if (item.button != null) {
            // An icon button shows the image as its background with the label cleared. Otherwise
            // the text button gets a color and a label, plus a rounded fill when bgColor starts
            // with '#'.
            if (item.button.icon != null) {
                if (requestManager != null) {
                    requestManager.load(item.button.icon).into(new ButtonIconTarget(buttonView));
                }
                buttonView.setText("");
            } else {
                item.button.applyTextColor(buttonView);
                buttonView.setText(item.button.text);
                if (item.button.bgColor != null && item.button.bgColor.startsWith("#")) {
                    ShapeDrawable bg = new ShapeDrawable();
                    int r = DensityUtils2.dp2px(2.1311667E09F);
                    RoundRectShape s = new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null);
                    bg.setShape(s);
                    bg.getPaint().setColor(Color.parseColor(item.button.bgColor));
                    buttonView.setBackground(bg);
                }
            }
        }
        if (item.promoTag != null) {
            if (requestManager != null) {
                requestManager.load(item.promoTag.icon).into(promoView);
            }
            // The cast assumes the badge's layout params are LinearLayout params.
            LinearLayout.LayoutParams layoutParams = (LayoutParams) promoView.getLayoutParams();
            // The layout height is the pixel value computed from the stored height divided by 3.
            // For example, 90 becomes the pixel size of 30 dp. The width is used as given.
            int promoHeight = DensityUtils2.dp2px(item.promoTag.height / 3);
            // A zero or negative result keeps the height from the layout; the width, in raw
            // pixels, likewise overrides only when positive.
            if (promoHeight > 0) {
                layoutParams.height = promoHeight;
            }
            if (item.promoTag.width > 0) {
                layoutParams.width = item.promoTag.width;
            }
            promoView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clickListener = null;
        item = null;
        if (requestManager != null) {
            requestManager.clear(iconView);
            requestManager.clear(promoView);
        }
    }

    /**
     * A Glide target that puts a loaded drawable in a TextView's background rather than showing it
     * as an image; it is used for the button icon. The placeholder is shown while loading and the
     * error drawable on failure; onResourceCleared leaves the background unchanged.
     */
    public static class ButtonIconTarget extends CustomViewTarget<TextView, Drawable> {

        public ButtonIconTarget(TextView view) {
            super(view);
        }

        @Override
        public void onResourceLoading(Drawable placeholder) {
            super.onResourceLoading(placeholder);
            getView().setBackground(placeholder);
        }

        private void applyDrawable(Drawable b) {
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            applyDrawable(errorDrawable);
            getView().setBackground(errorDrawable);
        }

        @Override
        public void onResourceCleared(Drawable placeholder) {

        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            applyDrawable(resource);
            getView().setBackground(resource);
        }
    }
}
