/*
 * A pager that auto-plays only while its window has focus and autoScroll is set. When detached, it
 * cancels the Glide loads of images passed to registerImage. The app-level request manager is
 * fetched lazily and then reused.
 */
package com.meizu.mznfcpay.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.meizu.mznfcpay.MeizuPayApp;

import java.util.HashSet;

import pager.PageController;

public class FullWidthBanner extends PageController {
    public boolean autoScroll = true;

    public final HashSet<ImageView> imageViews = new HashSet<>();
    public RequestManager requestManager;

    public FullWidthBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerImage(ImageView imageView) {
        this.imageViews.add(imageView);
    }

    /**
     * Also starts or stops playback through setAutoPlay, and returns this for chaining.
     */
    public FullWidthBanner setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        setAutoPlay(autoScroll);
        return this;
    }

    public RequestManager getRequestManager() {
        if (this.requestManager == null) this.requestManager = MeizuPayApp.getRequestManager(getContext());
        return this.requestManager;
    }

    @Override
    public void onDetachedFromWindow() {
        stopAutoPlay();
        // Auto-play stops first, then only the images passed to registerImage are cleared.
        for(ImageView imageView : this.imageViews) {
            this.requestManager.clear(imageView);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus always stops playback; regaining focus restarts it only when autoScroll is
        // true.
        if (hasWindowFocus && autoScroll) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }
}
