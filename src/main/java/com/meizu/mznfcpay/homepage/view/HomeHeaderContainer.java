/*
 * Renders the home header. It loads the configured background into the header image with Glide and
 * derives one color from it. That color fills a screen-sized bitmap handed to the host fragment
 * and also becomes this view's background. The first header item wires an optional click area, and
 * the header, content view and content layout are sized from the background height. Child views
 * are found in onFinishInflate, and the fragment from setFragment is read on a worker thread once
 * a load completes.
 */
package com.meizu.mznfcpay.homepage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import colors.ColorExtractor;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.homepage.model.HomeDataModel;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;
import com.meizu.mznfcpay.homepage.model.IItem;
import com.meizu.mznfcpay.homepage.view.item.CellImageView;

import screen.ShadowConfig;

import com.meizu.mznfcpay.homepage.HomepageFragment;

import log.Logger2;

public class HomeHeaderContainer extends FrameLayout {
    public ImageView headerImage;
    public CellImageView clickBlock;
    public View contentView;
    public RequestManager requestManager;
    public HomepageFragment fragment;

    public HomeHeaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupHeader(final HomeDataModel dataModel, final View.OnClickListener listener) {
        // Fetched lazily once and reused; onDetachedFromWindow clears the header image load
        // through it.
        if (this.requestManager == null) this.requestManager = MeizuPayApp.getRequestManager(getContext());

        // A fallback of 110dp applies when there is no header section or it has no background.
        int height = DensityUtils2.dp2px(110);

        final HomeTypeDataModel typeDataModel = dataModel.getHeader();
        if (typeDataModel != null && typeDataModel.background != null) {
            // imageHeight is in dp. For example, 150 at density 3 becomes 450px, which is used as
            // the minimum height of both the image and the header.
            height = DensityUtils2.dp2px(typeDataModel.background.imageHeight);
            headerImage.setMinimumHeight(height);

            // By Java precedence, this branch is taken when a request manager exists and the
            // background is flagged animatable, or whenever the image path ends in .gif or .GIF.
            // Otherwise a still bitmap is loaded.
            if (this.requestManager != null && typeDataModel.background.animatable == 1 || (typeDataModel.background.image != null && (typeDataModel.background.image.endsWith(".gif") || typeDataModel.background.image.endsWith(".GIF")))) {
                // 播放图片

                // 请求背景图
                RequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> gifRequestBuilder = requestManager.asGif().load(typeDataModel.background.image).apply(new RequestOptions()
                        .placeholder(R.mipmap.home_header_default_bg)
                        .error(R.mipmap.home_header_default_bg)
                        .diskCacheStrategy(DiskCacheStrategy.DATA));
                // Both callbacks return false, so Glide itself still puts the placeholder, the
                // error image or the loaded GIF into headerImage. The listener only adds color
                // extraction.
                gifRequestBuilder.listener(new RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // A new thread per load does the color work and the screen-sized
                        // allocation. Nothing runs if the fragment is no longer active.
                        new Thread() {
                            @Override
                            public void run() {
                                if (!fragment.isActive()) return;
                                Logger2.verbose("HomeHeaderContainer", "onResourceReady run in:");

                                // 设置背景色
                                int color = 0;
                                boolean parsed = false;
                                // A valid "#"-prefixed configured color wins; otherwise the first
                                // frame of the GIF is drawn and sampled.
                                if (typeDataModel.background.color != null && typeDataModel.background.color.startsWith("#")) {
                                    try {
                                        color = Color.parseColor(typeDataModel.background.color);
                                        parsed = true;
                                    } catch (IllegalArgumentException e) {
                                        Logger2.verbose("HomeHeaderContainer", "unparsable color: " + typeDataModel.background.color);
                                    }
                                }
                                // The GIF is drawn at its intrinsic size into a temporary RGB_565
                                // bitmap and the extractor samples that frame. The temporary
                                // bitmap is recycled right after.
                                if (!parsed) {
                                    // 绘制一帧以取色
                                    int intrinsicWidth = resource.getIntrinsicWidth();
                                    int intrinsicHeight = resource.getIntrinsicHeight();
                                    Bitmap frame = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.RGB_565);
                                    Canvas canvas = new Canvas(frame);
                                    resource.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                                    resource.draw(canvas);
                                    color = ColorExtractor.extractColor(frame);
                                    frame.recycle();
                                }
                                // The fragment receives a flat bitmap at full screen size filled
                                // with the chosen color. RGB_565 is enough for an opaque fill and
                                // uses half the memory of ARGB_8888.
                                Bitmap background = Bitmap.createBitmap(ShadowConfig.screenWidth, ShadowConfig.getScreenHeight(), Bitmap.Config.RGB_565);
                                background.eraseColor(color);
                                fragment.setHeaderBackground(new BitmapDrawable(getResources(), background));
                                Logger2.verbose("HomeHeaderContainer", "onResourceReady run out");
                                final int finalColor1 = color;
                                // This view's background is set on the UI thread 350ms later. It
                                // uses a final copy of color because the anonymous class cannot
                                // capture a reassigned local.
                                fragment.runOnUiThreadDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger2.verbose("HomeHeaderContainer", "onResourceReady run2 in:");
                                        setBackgroundColor(finalColor1);
                                        Logger2.verbose("HomeHeaderContainer", "onResourceReady run2");
                                    }
                                }, 350L);
                            }
                        }.start();


                        return false;
                    }
                });
                gifRequestBuilder.into(headerImage);
            } else if (requestManager != null) {
                // 图片
                RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap().load(typeDataModel.background.image).apply(new RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .placeholder(R.mipmap.home_header_default_bg)
                        .error(R.mipmap.home_header_default_bg)
                        .diskCacheStrategy(DiskCacheStrategy.DATA));
                // Mirrors the GIF path, but decodes as ARGB_8888, samples the loaded bitmap
                // directly and sets this view's background with no delay.
                requestBuilder.listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Logger2.verbose("HomeHeaderContainer", "onResourceReady...");
                        new Thread() {
                            @Override
                            public void run() {
                                if (!fragment.isActive()) return;
                                Logger2.verbose("HomeHeaderContainer", "onResourceReady run in:");

                                // 取背景色
                                final int color = ColorExtractor.extractColor(resource);
                                Bitmap background = Bitmap.createBitmap(ShadowConfig.screenWidth, ShadowConfig.getScreenHeight(), Bitmap.Config.ARGB_8888);
                                background.eraseColor(color);
                                fragment.setHeaderBackground(new BitmapDrawable(getResources(), background));
                                Logger2.verbose("HomeHeaderContainer", "onResourceReady run out");

                                fragment.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger2.verbose("HomeHeaderContainer", "onResourceReady run2 in:");
                                        setBackgroundColor(color);
                                        Logger2.verbose("HomeHeaderContainer", "onResourceReady run2");
                                    }
                                });

                            }
                        }.start();
                        return false;
                    }
                });
                requestBuilder.into(headerImage);
            }
        }

        // Only the first item counts. It is bound, and its foreground cleared, only when it is
        // non-null with a non-empty action. A header with no items hides the click block, while a
        // first item without an action leaves the block's visibility as inflated.
        if (typeDataModel != null && typeDataModel.items != null && typeDataModel.items.size() > 0) {
            IItem item = typeDataModel.items.get(0);
            if (item != null && !TextUtils.isEmpty(item.action)) {
                clickBlock.bind(listener, item);
                clickBlock.setForeground(null);
            }
        } else {
            clickBlock.setVisibility(GONE);
        }

        View contentLayout = findViewById(R.id.home_header_content_layout);
        // All heights derive from one pixel value. For example, 330px with a headerOffset of 60
        // gives the container 330 and the content layout 270. The content view gets 270 only while
        // the click block is visible, and 0 otherwise.
        setMinimumHeight(height);
        if (clickBlock.getVisibility() == VISIBLE) {
            contentView.setMinimumHeight(height - ShadowConfig.headerOffset);
        } else {
            contentView.setMinimumHeight(0);
        }
        contentLayout.setMinimumHeight(height - ShadowConfig.headerOffset);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels any pending or running header load before the view leaves the window.
        if (requestManager != null) {
            requestManager.clear(headerImage);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        // Resolves the three child views by id. setupHeader and onWindowFocusChanged use them, so
        // they must only run after inflation.
        super.onFinishInflate();

        headerImage = findViewById(R.id.home_header_image);
        contentView = findViewById(R.id.home_header_content_view);
        clickBlock = findViewById(R.id.home_header_click_block);
    }

    public void setFragment(HomepageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Only logs measured heights, and only when focus is gained with debug logging on.
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            if (Logger2.isDebug) {
                View contentLayout = findViewById(R.id.home_header_content_layout);
                Logger2.debug("HomeHeaderContainer", "height: " + getHeight());
                Logger2.debug("HomeHeaderContainer", "mHeaderImage height: " + headerImage.getHeight());
                Logger2.debug("HomeHeaderContainer", "contentLayout height: " + contentLayout.getHeight());
                Logger2.debug("HomeHeaderContainer", "mContentView height: " + contentView.getHeight());
                Logger2.debug("HomeHeaderContainer", "mHeaderClickBlock height: " + clickBlock.getHeight() + (clickBlock.getVisibility()==VISIBLE));
            }
        }
    }
}
