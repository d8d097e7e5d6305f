/*
 * Plays a GIF by loading one decoded frame at a time through a Glide request and handing each
 * frame to a listener at its scheduled time. loadNextFrame advances the GifDecoder and starts a
 * request into a FrameTarget. When the bitmap arrives, the target posts message 1 for the frame's
 * due time, and the handler calls displayFrame. displayFrame makes it the current frame, notifies
 * the listener, sends message 2 to release the previous frame and starts the next load.
 * isLoadPending keeps at most one load in flight, while isRunning and isCleared gate the loop.
 */
package com.bumptech.glide.load.resource.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.NullEncoder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

class GifFrameLoader {
    private final Handler handler;
    private final FrameReadyListener listener;
    private final GifDecoder gifDecoder;
    private GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder;
    private boolean isRunning;
    private boolean isCleared;
    private boolean isLoadPending;
    private FrameTarget pendingFrame;

    GifFrameLoader(FrameReadyListener listener, GifDecoder gifDecoder, Handler handler, GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder) {
        this.isRunning = false;
        this.isLoadPending = false;
        // A caller-supplied handler must act on messages 1 and 2 itself, since only the default
        // handler gets FrameHandlerCallback.
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper(), new GifFrameLoader.FrameHandlerCallback());
        }

        this.listener = listener;
        this.gifDecoder = gifDecoder;
        this.handler = handler;
        this.requestBuilder = requestBuilder;
    }

    public GifFrameLoader(Context context, FrameReadyListener listener, GifDecoder gifDecoder, int width, int height) {
        this(listener, gifDecoder, null, buildRequestBuilder(context, gifDecoder, width, height, Glide.get(context).getBitmapPool()));
    }

    public void setFrameTransformation(Transformation<Bitmap> frameTransformation) {
        if(frameTransformation == null) {
            throw new NullPointerException("Transformation must not be null");
        } else {
            // Only requests started after this call use the new transformation.
            this.requestBuilder = this.requestBuilder.transform(new Transformation[]{frameTransformation});
        }
    }

    public void start() {
        if(!this.isRunning) {
            this.isRunning = true;
            // Resetting isCleared lets frames display again after an earlier clear.
            this.isCleared = false;
            this.loadNextFrame();
        }
    }

    public void stop() {
        // A load already in flight still arrives and is shown, but no further load follows it.
        this.isRunning = false;
    }

    public void clear() {
        this.stop();
        if(this.pendingFrame != null) {
            // Releases the current frame's target right away; frames still in flight are released
            // when displayFrame sees isCleared.
            Glide.clear(this.pendingFrame);
            this.pendingFrame = null;
        }

        this.isCleared = true;
    }

    public Bitmap getCurrentFrame() {
        // Null until the first frame has been displayed, and again after clear.
        return this.pendingFrame != null?this.pendingFrame.getResource():null;
    }

    private void loadNextFrame() {
        if(this.isRunning && !this.isLoadPending) {
            this.isLoadPending = true;
            // The due time uses the delay read before advancing: uptime 10000 ms with a delay of
            // 100 ms schedules the new frame for 10100 ms.
            long targetTime = SystemClock.uptimeMillis() + this.gifDecoder.getNextDelay();
            this.gifDecoder.advance();
            int frameIndex = this.gifDecoder.getCurrentFrameIndex();
            GifFrameLoader.FrameTarget target = new GifFrameLoader.FrameTarget(this.handler, frameIndex, targetTime);
            // A fresh random key for each request keeps Glide from handing back an earlier frame's
            // result.
            this.requestBuilder.signature(new GifFrameLoader.UuidKey()).into(target);
        }
    }

    void displayFrame(GifFrameLoader.FrameTarget frame) {
        if(this.isCleared) {
            // After clear, an arriving frame is released at once and not shown.
            this.handler.obtainMessage(2, frame).sendToTarget();
        } else {
            GifFrameLoader.FrameTarget pending = this.pendingFrame;
            this.pendingFrame = frame;
            this.listener.onFrameReady(frame.frameIndex);
            if(pending != null) {
                // The old frame is released only after the listener has been told about the new
                // one.
                this.handler.obtainMessage(2, pending).sendToTarget();
            }

            // Reset before loadNextFrame, which returns early while a load is pending.
            this.isLoadPending = false;
            this.loadNextFrame();
        }

    }

    private static GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> buildRequestBuilder(Context context, GifDecoder gifDecoder, int width, int height, BitmapPool bitmapPool) {
        GifFrameResourceDecoder frameResourceDecoder = new GifFrameResourceDecoder(bitmapPool);
        GifFrameModelLoader frameModelLoader = new GifFrameModelLoader();
        Encoder transcoder = NullEncoder.get();
        // Frames come straight from the decoder, with no source encoding and no memory or disk
        // caching, each sized to width by height.
        return Glide.with(context).using(frameModelLoader, GifDecoder.class).load(gifDecoder).as(Bitmap.class).sourceEncoder(transcoder).decoder(frameResourceDecoder).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height);
    }

    public interface FrameReadyListener {
        void onFrameReady(int frameIndex);
    }

    private class FrameHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 1) {
                GifFrameLoader.FrameTarget target = (GifFrameLoader.FrameTarget)msg.obj;
                GifFrameLoader.this.displayFrame(target);
                return true;
            } else {
                // Message 2 clears the target so Glide releases its bitmap.
                if(msg.what == 2) {
                    Glide.clear((GifFrameLoader.FrameTarget)msg.obj);
                }

                return false;
            }
        }
    }

    static class FrameTarget extends SimpleTarget<Bitmap> {
        private final Handler handler;
        private final int frameIndex;
        private final long targetTime;
        private Bitmap resource;

        public FrameTarget(Handler handler, int index, long targetTime) {
            this.handler = handler;
            this.frameIndex = index;
            this.targetTime = targetTime;
        }

        public Bitmap getResource() {
            return this.resource;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            this.resource = resource;
            // Delivery waits until targetTime on the uptime clock, so a frame decoded early waits
            // for its slot.
            Message msg = this.handler.obtainMessage(1, this);
            this.handler.sendMessageAtTime(msg, this.targetTime);
        }
    }

    static class UuidKey implements Key {
        private final UUID id;

        public UuidKey() {
            this(UUID.randomUUID());
        }

        UuidKey(UUID id) {
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            if(!(o instanceof GifFrameLoader.UuidKey)) {
                return false;
            } else {
                GifFrameLoader.UuidKey key = (GifFrameLoader.UuidKey)o;
                return key.id.equals(this.id);
            }
        }

        @Override
        public int hashCode() {
            return this.id.hashCode();
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
            throw new UnsupportedOperationException("Not implemented");
        }
    }
}
