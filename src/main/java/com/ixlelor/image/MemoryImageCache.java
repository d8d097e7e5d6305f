/*
 * Caches bitmaps in memory by URL in an LRU sized in bytes, held by a headless fragment that keeps
 * its instance so the cache survives configuration changes. Evicted or replaced bitmaps go into a
 * pool of soft references. applyReusableBitmap offers them back to BitmapFactory as inBitmap when
 * they are large enough. Instances come only from the two static factories. A disabled config
 * leaves both structures null, so gets return null and puts do nothing.
 */
package com.ixlelor.image;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import androidx.collection.LruCache;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 类描述: MemoryImageCache 内存缓存
 */
public class MemoryImageCache {

    private static final boolean ENABLED = true;
    /**
     * Both fragment kinds are looked up under this same tag.
     */
    private static final String FRAGMENT_TAG = "IxlelorImageCache";
    /**
     * 10 MB, counted in bytes as reported by getBitmapSize.
     */
    private static final int DEFAULT_SIZE = 10 * 1024 * 1024;

    /**
     * Null when the config is disabled.
     */
    private volatile LruCache<String, Bitmap> lruCache;
    /**
     * Null below Honeycomb or when disabled; a synchronized set that must still be locked by hand
     * while iterating.
     */
    private volatile Set<SoftReference<Bitmap>> reusableBitmaps;
    private volatile CacheConfig config;

    /**
     * Leaves inBitmap untouched when no pooled bitmap fits.
     */
    public void applyReusableBitmap(BitmapFactory.Options inBitmapHolder){
        if (inBitmapHolder != null){
            Bitmap inBitmap = findReusableBitmap(inBitmapHolder);
            if (inBitmap != null){
                inBitmapHolder.inBitmap = inBitmap;
            }
        }
    }

    /**
     * Returns the first live, mutable pooled bitmap that canReuse accepts, removing it so it is
     * never handed out twice. Cleared or immutable entries are dropped as the scan passes them.
     */
    protected Bitmap findReusableBitmap(BitmapFactory.Options options){
        if (options == null) return null;

        Bitmap inBitmap = null;
        if (reusableBitmaps != null && !reusableBitmaps.isEmpty()){
            synchronized (reusableBitmaps){
            Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
            Bitmap item;
            while (iterator.hasNext()){
                item = iterator.next().get();
                if (item != null && item.isMutable()){
                    if (canReuse(item, options)){
                        inBitmap = item;
                        iterator.remove();
                        break;
                    }
                } else {
                    iterator.remove();
                }
            }
            }
        }

        return inBitmap;
    }

    /**
     * Before KitKat the dimensions must match exactly with no sampling. From KitKat the byte count
     * is compared instead. For example, 1000x800 at sample 2 against an ARGB_8888 candidate needs
     * 500*400*4 = 800,000 bytes, so the candidate fits if it allocated at least that. The
     * candidate's own config sets the bytes per pixel.
     */
    private static boolean canReuse(Bitmap bitmap, BitmapFactory.Options options){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            return bitmap.getWidth() == options.outWidth &&
                    bitmap.getHeight() == options.outHeight &&
                    options.inSampleSize == 1;
        } else {
            int sampleSize = Math.max(1, options.inSampleSize);
            int width = options.outWidth / sampleSize;
            int height = options.outHeight / sampleSize;
            int byteCount = width * height * bytesPerPixel(bitmap.getConfig());
            return byteCount <= bitmap.getAllocationByteCount();
        }
    }

    /**
     * Unlisted or null configs count as 1 byte.
     */
    private static int bytesPerPixel(Bitmap.Config config){
        int bytes = 1;

        if (config == Bitmap.Config.ARGB_8888){
            bytes = 4;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444){
            bytes = 2;
        } else if (config == Bitmap.Config.ALPHA_8){
            bytes = 1;
        }

        return bytes;
    }

    /**
     * The config is used only when the retained fragment has no cache yet; later calls return the
     * existing cache and ignore the config passed in.
     */
    public static MemoryImageCache getFromActivity(android.support.v4.app.FragmentManager fragmentManager, CacheConfig config){
        SupportRetainedCacheFragment retainedFragment = getSupportRetainedFragment(fragmentManager);
        MemoryImageCache cache = retainedFragment.getCache();
        if (cache == null){
            cache = new MemoryImageCache(config);
            retainedFragment.setCache(cache);
        }

        return cache;
    }

    public static MemoryImageCache getFromFragmentManager(FragmentManager fm, CacheConfig config){
        RetainedCacheFragment retainedFragment = getRetainedFragment(fm);
        MemoryImageCache cache = retainedFragment.getCache();
        if (cache == null){
            cache = new MemoryImageCache(config);
            retainedFragment.setCache(cache);
        }

        return cache;
    }

    private MemoryImageCache(CacheConfig config){
        initCache(config);
    }

    /**
     * config must be non-null since it is read at once; when disabled, both lruCache and the pool
     * stay null.
     */
    private void initCache(CacheConfig config){
        this.config = config;
        if (!this.config.enabled){
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            reusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
        }

        // The limit is in the same units sizeOf returns, which are bytes.
        lruCache = new LruCache<String, Bitmap>(this.config.maxSize){

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                onEntryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return getSize(key, value);
            }

            // Called for evictions, removals, replacements and evictAll alike, so every outgoing
            // bitmap is pooled from Honeycomb on.
            protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue){
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
                    reusableBitmaps.add(new SoftReference<Bitmap>(oldValue));
                }
            }

            // A bitmap reporting 0 bytes still counts as 1.
            protected int getSize(String key, Bitmap bitmap){
                int byteCount = getBitmapSize(bitmap);
                return byteCount == 0 ? 1 : byteCount;
            }
        };
    }

    /**
     * evictAll sends every entry through entryRemoved, so cleared bitmaps end up in the reuse
     * pool.
     */
    public void clear(){
        if (lruCache != null){
            lruCache.evictAll();
        }
    }

    @TargetApi(19)
    public static int getBitmapSize(Bitmap bitmap){
        if (bitmap == null) return 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            return bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
            return bitmap.getByteCount();
        }

        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 获取缓存
     *
     * @param url : 不能为null
     * @return Bitmap
     */
    public Bitmap getCachedBitmap(String url){

        if (lruCache != null){
            Bitmap bitmap = lruCache.get(url);
            // A recycled entry is removed rather than returned, which also passes it to the reuse
            // pool.
            if (bitmap != null && !bitmap.isRecycled()){
                return bitmap;
            }
             else {
                lruCache.remove(url);
             }
        }

        return null;
    }

    /**
     * 设置缓存
     *
     * @param url    url不能为空或null, bitmap不能为null或已经被回收
     * @param bitmap (url, bitmap) 键值对
     */
    public void putCachedBitmap(String url, Bitmap bitmap){
        // A put under an existing URL replaces the entry, and the old bitmap goes to the pool.
        if ((!TextUtils.isEmpty(url)) && bitmap != null && !bitmap.isRecycled() && lruCache != null){
            lruCache.put(url, bitmap);
        }
    }

    /**
     * Reuses the fragment already registered under the tag, or adds a new one. If the add throws,
     * the error is ignored and the new fragment is returned anyway, so it still holds the cache
     * but is not attached.
     */
    private static SupportRetainedCacheFragment getSupportRetainedFragment(android.support.v4.app.FragmentManager fragmentManager){
        SupportRetainedCacheFragment mrf = (SupportRetainedCacheFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (mrf == null){
            mrf = new SupportRetainedCacheFragment();
            try {
                fragmentManager.beginTransaction().add(mrf, FRAGMENT_TAG).commitAllowingStateLoss();
            } catch (Throwable e){
                // ignore
            }
        }

        return mrf;
    }

    private static RetainedCacheFragment getRetainedFragment(FragmentManager fm){
        RetainedCacheFragment mrf = (RetainedCacheFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (mrf == null){
            mrf = new RetainedCacheFragment();
            try {
                fm.beginTransaction().add(mrf, FRAGMENT_TAG).commitAllowingStateLoss();
            } catch (Throwable e){
                // ignore
            }
        }

        return mrf;
    }

    /**
     * setRetainInstance keeps this instance, and so its cache field, across activity recreation.
     */
    public static class RetainedCacheFragment extends Fragment {
        private MemoryImageCache cache;

        public MemoryImageCache getCache() {
            return cache;
        }

        public void setCache(MemoryImageCache cache) {
            this.cache = cache;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }

    public static class SupportRetainedCacheFragment extends android.support.v4.app.Fragment {
        private MemoryImageCache cache;

        public MemoryImageCache getCache() {
            return cache;
        }

        public void setCache(MemoryImageCache cache) {
            this.cache = cache;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }

    /**
     * maxSize is in bytes and defaults to DEFAULT_SIZE.
     */
    public static class CacheConfig {
        public int maxSize;
        public boolean enabled;

        public CacheConfig() {
            this.maxSize = DEFAULT_SIZE;
            this.enabled = true;
        }

        /**
         * Accepts fractions from 0.01 to 0.8 of the maximum heap and ignores anything outside that
         * range; for example, 0.125 of a 268,435,456-byte heap gives 33,554,432.
         */
        public void setMaxSize(float multiple) {
            if (multiple < 0.01f || multiple > 0.8f)
                return;

            maxSize = Math.round(multiple * Runtime.getRuntime().maxMemory());
        }
    }
}
