/*
 * Glide bitmap transformation that centre-crops the source to a square and paints it as a circle.
 * A nonzero radius insets that circle inside a white disc of the full size, leaving a white ring
 * of that width around the picture. Equality, hash and disk-cache key all depend on radius alone,
 * so Glide treats instances with the same radius as interchangeable and caches them under one key.
 */
package com.meizu.mznfcpay.widget.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 圆形的图片Transformation, 生成圆形的图像
 */
public class CircleCropTransformation extends BitmapTransformation {


    private float radius;

    public CircleCropTransformation(Context context, float radius) {
        super();
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }

        // The square's side is the shorter source edge and the crop is centred: a 300x200 source
        // gives side 200, taken from x 50, y 0. The output size follows the source, not outWidth
        // or outHeight.
        final int outSide = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap squared = Bitmap.createBitmap(
                toTransform,
                (toTransform.getWidth() - outSide) / 2,
                (toTransform.getHeight() - outSide) / 2,
                outSide,
                outSide);
        // Reuses a matching bitmap from the pool when one is available, and otherwise allocates a
        // new one.
        Bitmap result = pool.get(outSide, outSide, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(outSide, outSide, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float r = outSide / 2f;
        // With radius 6 on a 200 px square, the white disc has radius 100 and the image disc 94,
        // leaving a 6 px ring; radius 0 draws no ring.
        if (radius != 0) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(r, r, r, paint);
        }

        BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawCircle(r, r, r - radius, paint);
        return result;
    }

    public String getId() {
        return "circleImageTransformation";
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((getId() + radius).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleCropTransformation && ((CircleCropTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return (getId() + radius).hashCode();
    }
}
