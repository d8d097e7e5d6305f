// Stand-in for the birdnest (cashier template engine) SDK's engine: its configuration (where
// named resources come from) and its image loader. The default loader reads local images (a file
// path or file:// URI) and reports their size; other addresses show the failure or default image.
package com.alipay.birdnest.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

public class BirdNestEngine {
    /** Finds a named resource of a package ("drawable", "string", ...); null when there is none. */
    public interface ResourceProvider {
        Object getResource(Context context, String name, String packageName, String type);
    }

    public static class EngineConfig {
        private final ResourceProvider resourceProvider;

        public EngineConfig(ResourceProvider resourceProvider) {
            this.resourceProvider = resourceProvider;
        }

        public ResourceProvider getResourceProvider() {
            return resourceProvider;
        }
    }

    private final EngineConfig engineConfig;
    private final ImageLoader imageLoader;

    public BirdNestEngine() {
        this(new EngineConfig(new ResourceProvider() {
            @Override
            public Object getResource(Context context, String name, String packageName, String type) {
                String pkg = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
                int id = context.getResources().getIdentifier(name, type, pkg);
                if (id == 0) {
                    return null;
                }
                return "drawable".equals(type) ? context.getDrawable(id) : context.getResources().getString(id);
            }
        }), new LocalImageLoader());
    }

    public BirdNestEngine(EngineConfig engineConfig, ImageLoader imageLoader) {
        this.engineConfig = engineConfig;
        this.imageLoader = imageLoader;
    }

    public EngineConfig getEngineConfig() {
        return engineConfig;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    static final class LocalImageLoader implements ImageLoader {
        @Override
        public void loadImage(BirdNestEngine engine, ImageView view, String url, String packageName, int[] size,
                              boolean sync, String defaultValue, String failureValue, int blurRadius, boolean gray,
                              ILayoutListener listener, Object option, Bundle extra) {
            Bitmap bitmap = decode(url);
            if (bitmap == null) {
                bitmap = decode(TextUtils.isEmpty(url) ? defaultValue : failureValue);
            }
            if (bitmap == null) {
                view.setImageDrawable(null);
                return;
            }
            view.setImageBitmap(bitmap);
            if (gray) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                view.setColorFilter(new ColorMatrixColorFilter(matrix));
            } else {
                view.clearColorFilter();
            }
            if (listener != null) {
                listener.requestLayout(bitmap.getWidth(), bitmap.getHeight());
            }
        }

        private static Bitmap decode(String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
            return path.startsWith("/") ? BitmapFactory.decodeFile(path) : null;
        }
    }
}
