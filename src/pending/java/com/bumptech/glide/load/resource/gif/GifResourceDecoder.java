/*
 * Decodes a whole GIF stream into a GifDrawableResource by reading all its bytes, parsing the
 * header and decoding the first frame up front. A header parser and a GifDecoder are borrowed from
 * pools for each call and returned in a finally block, so they are reused across decodes even when
 * decoding throws. The resulting GifDrawable keeps the raw bytes and header, not the pooled
 * decoder.
 */
package com.bumptech.glide.load.resource.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class GifResourceDecoder implements ResourceDecoder<InputStream, GifDrawable> {
    /**
     * Shared by every instance built with the public constructor; both pools synchronize their
     * methods.
     */
    private static final GifResourceDecoder.GifParserPool DEFAULT_PARSER_POOL = new GifResourceDecoder.GifParserPool();
    private static final GifResourceDecoder.GifDecoderPool DEFAULT_DECODER_POOL = new GifResourceDecoder.GifDecoderPool();
    private final Context appContext;
    private final BitmapPool bitmapPool;
    private final GifBitmapProvider bitmapProvider;
    private final GifResourceDecoder.GifDecoderPool decoderPool;
    private final GifResourceDecoder.GifParserPool parserPool;

    public GifResourceDecoder(Context context, BitmapPool bitmapPool) {
        this(context, bitmapPool, DEFAULT_PARSER_POOL, DEFAULT_DECODER_POOL);
    }

    GifResourceDecoder(Context context, BitmapPool bitmapPool, GifResourceDecoder.GifParserPool parserPool, GifResourceDecoder.GifDecoderPool decoderPool) {
        this.appContext = context.getApplicationContext();
        this.bitmapPool = bitmapPool;
        this.decoderPool = decoderPool;
        // Passed to each decoder the pool has to create, and to every GifDrawable built here.
        this.bitmapProvider = new GifBitmapProvider(bitmapPool);
        this.parserPool = parserPool;
    }

    @Override
    public GifDrawableResource decode(InputStream source, int width, int height) {
        // A read error is logged, and decoding continues with the bytes read so far.
        byte[] data = readStream(source);
        GifHeaderParser parser = this.parserPool.obtain(data);
        GifDecoder decoder = this.decoderPool.obtain(this.bitmapProvider);

        GifDrawableResource frame;
        try {
            frame = this.decodeFrames(data, width, height, parser, decoder);
        } finally {
            this.parserPool.release(parser);
            this.decoderPool.release(decoder);
        }

        return frame;
    }

    private GifDrawableResource decodeFrames(byte[] data, int width, int height, GifHeaderParser parser, GifDecoder decoder) {
        GifHeader header = parser.parseHeader();
        GifDrawableResource resource = null;
        // Returns null when the header lists no frames, when its status is not 0, or when the
        // first frame fails to decode.
        if(header.getNumFrames() > 0 && header.getStatus() == 0) {
            Bitmap firstFrame = this.decodeFirstFrame(decoder, header, data);
            if(firstFrame != null) {
                UnitTransformation<Bitmap> unitTransformation = UnitTransformation.get();
                // UnitTransformation leaves frames unchanged; width and height are the requested
                // size.
                GifDrawable gifDrawable = new GifDrawable(this.appContext, this.bitmapProvider, this.bitmapPool, unitTransformation, width, height, header, data, firstFrame);
                resource = new GifDrawableResource(gifDrawable);
            }
        }

        return resource;
    }

    private Bitmap decodeFirstFrame(GifDecoder decoder, GifHeader header, byte[] data) {
        // advance must come before getNextFrame, which renders the frame the decoder now points
        // at.
        decoder.setData(header, data);
        decoder.advance();
        return decoder.getNextFrame();
    }

    @Override
    public String getId() {
        return "";
    }

    private static byte[] readStream(InputStream is) {
        // Reads 16 KB at a time until end of stream; the stream is not closed here.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);

        try {
            byte[] chunk = new byte[16384];

            int nRead;
            while((nRead = is.read(chunk)) != -1) {
                buffer.write(chunk, 0, nRead);
            }

            buffer.flush();
        } catch (IOException e) {
            Log.w("GifResourceDecoder", "Error reading data from stream", e);
        }

        return buffer.toByteArray();
    }

    static class GifParserPool {
        private final Queue<GifHeaderParser> parserQueue = Util.createQueue(0);

        public synchronized GifHeaderParser obtain(byte[] data) {
            // Reuses a released parser when one is queued, otherwise makes a new one, then loads
            // it with this GIF's bytes.
            GifHeaderParser result = this.parserQueue.poll();
            if(result == null) {
                result = new GifHeaderParser();
            }

            return result.setData(data);
        }

        public synchronized void release(GifHeaderParser parser) {
            // Cleared before it goes back to the queue, so no GIF data stays with it.
            parser.clear();
            this.parserQueue.offer(parser);
        }
    }

    static class GifDecoderPool {
        private final Queue<GifDecoder> decoderQueue = Util.createQueue(0);

        public synchronized GifDecoder obtain(GifDecoder.BitmapProvider provider) {
            GifDecoder result = this.decoderQueue.poll();
            if(result == null) {
                result = new GifDecoder(provider);
            }

            return result;
        }

        public synchronized void release(GifDecoder decoder) {
            // Cleared before reuse. A reused decoder keeps the provider it was created with, not
            // the one passed to a later obtain.
            decoder.clear();
            this.decoderQueue.offer(decoder);
        }
    }
}
