// Stand-in for the birdnest template engine's element base com.braletro.FBView: holds the element's
// Android view, its document and its size (fixed by style or not), and passes CSS and attribute
// updates; subclasses react to the ones they know.
package com.braletro;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

public class FBView {
    protected FBDocument mDoc;
    protected View mView;
    protected int mWidth;
    protected int mHeight;
    protected boolean mHasWidth;
    protected boolean mHasHeight;
    private boolean destroyed;

    public FBView(Context context, View view, FBDocument doc) {
        this.mView = view;
        this.mDoc = doc;
    }

    public View getInnerView() {
        return mView;
    }

    /** "width"/"height" in px fix the element's size; "display: none" hides it. */
    public void updateCSS(String key, String value) {
        if (TextUtils.equals(key, "width") || TextUtils.equals(key, "height")) {
            int px = parsePx(value);
            if (px >= 0) {
                if (key.equals("width")) {
                    mWidth = px;
                    mHasWidth = true;
                } else {
                    mHeight = px;
                    mHasHeight = true;
                }
            }
        } else if (TextUtils.equals(key, "display")) {
            int visibility = TextUtils.equals(value, "none") ? View.GONE : View.VISIBLE;
            if (mView.getVisibility() != visibility) {
                mView.setVisibility(visibility);
                onVisibilityChange(visibility);
            }
        }
    }

    public void updateAttr(String key, String value) {
    }

    public void onLoadFinish() {
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    protected Bundle getExtraParams() {
        return null;
    }

    protected void onVisibilityChange(int visibility) {
    }

    public void requestLayout(int width, int height) {
    }

    public void doDestroy() {
        destroyed = true;
    }

    private int parsePx(String value) {
        try {
            return (int) Double.parseDouble(value.replace("px", "").trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
