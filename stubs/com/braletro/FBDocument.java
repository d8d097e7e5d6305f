// Stand-in for the birdnest template engine's com.braletro.FBDocument: one rendered template page:
// its context, engine and render parameters, whether its onload has run (never: no template engine
// runs a page's onload in this build), and the layout of its elements (an element that learns its
// size is given it).
package com.braletro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.alipay.birdnest.api.BirdNestEngine;

public class FBDocument {
    /** Render parameters: the package whose resources the template uses, and image options. */
    public static class Param {
        public String packageName;
        public Object imageLoadOption;
    }

    public final Context mContext;
    public final Param param;
    private final BirdNestEngine engine;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FBDocument(Context context, BirdNestEngine engine, Param param) {
        this.mContext = context;
        this.engine = engine;
        this.param = param;
    }

    public BirdNestEngine getEngine() {
        return engine;
    }

    public boolean isOnloadFinish() {
        return false;
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Lays the element out again at its current size. */
    public void layout(FBView view) {
        ViewGroup.LayoutParams lp = view.mView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(view.mWidth, view.mHeight);
        } else {
            lp.width = view.mWidth;
            lp.height = view.mHeight;
        }
        view.mView.setLayoutParams(lp);
    }
}
