/*
 * Loads a URL into an ImageView asynchronously. On first use it starts a one-off background thread
 * that opens the disk cache. Each load tags the view with its URL and sends a BitmapRequest
 * through HttpExecutor.execute2. The request's handler looks in the memory cache and then the disk
 * cache, stores fetched bitmaps in both, and on success shows the bitmap only if the view's tag
 * still names the same URL. The view and memory cache are held weakly, so a pending request does
 * not keep them alive.
 */
package com.ixlelor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ixlelor.fql_pay.R;
import com.ixlelor.net.HttpExecutor;
import com.ixlelor.net.NetworkException;
import com.ixlelor.net.core.BitmapHandler;
import com.ixlelor.net.core.BitmapRequest;
import com.ixlelor.tools.ContextUtils;

import java.lang.ref.WeakReference;

/**
 * 类描述: ImageLoader2
 */
public class ImageLoader2 {

    /**
     * Used as a keyed tag, so the URL is stored beside any ordinary tag the view carries.
     */
    private static final int TAG_URL_KEY = R.id.ixlelor_image_url;

    private static volatile boolean cacheThreadStarted = false;

    private static final boolean DEBUG = false;

    /**
     * 启动Cache线程
     */
    private static void startCacheInit() {
        // The flag is set before the thread starts, so later calls skip it and initDiskCache runs
        // once per process from this class.
        if (!cacheThreadStarted) {
            cacheThreadStarted = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DiskImageCache.initDiskCache();
                }
            }).start();
        }
    }

    /**
     * 加载图片
     *
     * @param imageUrl  设置图片的URL
     * @param imageView 设置要显示的ImageView
     */
    public static void loadImage(final String imageUrl, final ImageView imageView) {
        // Runs before the argument checks, so even a call that loads nothing starts the disk
        // cache.
        startCacheInit();

        if (imageView != null && !TextUtils.isEmpty(imageUrl) && !ContextUtils.isContextInvalid(imageView.getContext())) {
            // Records the latest URL for this view; onSuccess compares against it to drop results
            // for URLs the view no longer shows.
            imageView.setTag(TAG_URL_KEY, imageUrl);
            // The memory-cache reference is always empty here, so in this path imageRef.get()
            // returns null and only the disk cache is used.
            fetchImage(imageUrl, new WeakReference<ImageView>(imageView), new WeakReference<MemoryImageCache>(null));
        }

        return;
    }

    /**
     * 获取图片
     *
     * @param imageUrl  : 图片的URL
     * @param iv        : 显示图片的ImageView
     * @param imageRef  : MemoryImageCache WeakReference
     */
    private static void fetchImage(final String imageUrl, final WeakReference<ImageView> iv, final WeakReference<MemoryImageCache> imageRef) {
        BitmapRequest request = new BitmapRequest(new BitmapHandler() {

            @Override
            public boolean isEnabled() {
                // Always true, so every request made here is active.
                return true;
            }

            @Override
            public void configureOptions(BitmapFactory.Options options) {
                MemoryImageCache imageCache = imageRef.get();
                if (imageCache != null) {
                    imageCache.applyReusableBitmap(options);
                }
            }

            /**
             * 获取缓存图片
             *
             * @param key String
             * @return Bitmap
             */
            @Override
            public Bitmap getCachedBitmap(String key) {
                // Looks in memory first, then on disk; a disk hit is copied into memory when a
                // memory cache is present.
                MemoryImageCache imageCache = imageRef.get();
                Bitmap cachedBitmap = null;
                if (imageCache != null) {
                    cachedBitmap = imageCache.getCachedBitmap(key);
                    if (cachedBitmap != null) {
                        return cachedBitmap;
                    }
                }

                // 获取磁盘缓存
                cachedBitmap = DiskImageCache.getBitmap(key, imageCache);
                if (cachedBitmap != null && imageCache != null) {
                    imageCache.putCachedBitmap(key, cachedBitmap);
                }

                return cachedBitmap;
            }

            /**
             * 缓存图片
             *
             * @param key      String
             * @param imageBit BitMap
             */
            @Override
            public void cacheBitmap(String key, Bitmap imageBit) {
                // Stores in memory when available and always offers the bitmap to the disk cache.
                MemoryImageCache imageCache = imageRef.get();
                if (imageCache != null) {
                    imageCache.putCachedBitmap(key, imageBit);
                }
                // 磁盘缓存
                DiskImageCache.putBitmap(key, imageBit);
            }

            /**
             * 网络失败
             *
             * @param error NetworkException
             */
            @Override
            public void onFailure(NetworkException error) {
            }

            /**
             * 加载成功
             *
             * @param bitmap Bitmap
             */
            @Override
            public void onSuccess(Bitmap bitmap) {
                // If the view has been collected, the result is dropped.
                ImageView imageView = iv.get();
                if (imageView != null) {
                    final Object tagOfIv = imageView.getTag(TAG_URL_KEY);
                    // 判断URL是否发生改变
                    if (tagOfIv != null && tagOfIv instanceof String && tagOfIv.equals(imageUrl)) {
                        showBitmap(imageView, bitmap);
                    }
                }
            }
        });

        // Requests an ARGB_8888 bitmap with a timeout of 5000 and the request's own cache flag
        // off.
        HttpExecutor.execute2(request.setBitmapConfig(Bitmap.Config.ARGB_8888)
                .setUrl(imageUrl)
                .setShouldCache(false)
                .setTimeout(5000));
    }

    /**
     * Fades in only when the view is visible and not already animating, so back-to-back loads do
     * not restart the fade.
     */
    private static void showBitmap(ImageView iv, Bitmap bitmap){
        ImageView imageView = iv;
        // 渐显动画
        if (imageView.getVisibility() == View.VISIBLE && imageView.getAnimation() == null){
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            imageView.startAnimation(alphaAnimation);
        }

        int imgWidth = imageView.getWidth();
        int imgHeight = imageView.getHeight();

        // Width and height are 0 before layout, in which case the bitmap is set unscaled;
        // otherwise a filtered copy at the view's size is shown and the original bitmap is left
        // unchanged.
        if (imgWidth > 0 && imgHeight > 0){
            imageView.setImageBitmap(Bitmap.createScaledBitmap(
                    bitmap,
                    imgWidth,
                    imgHeight,
                    true));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

}
