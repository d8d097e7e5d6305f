/*
 * Shows an image element whose source, placeholders, filters and scale mode come from document
 * attributes and CSS, and hands the actual loading to the engine's image loader. Attribute and CSS
 * updates only store values, reloading at once only after the document's onload has finished;
 * before that, onLoadFinish does the first load. loadImg moves work onto the UI thread, then
 * innerLoadImg either shows a bundled loading drawable or calls the loader with a target size from
 * getSrcWidthHeight.
 */
package com.braletro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alipay.birdnest.api.ImageLoader;

public class FBImg extends FBView implements ImageLoader.ILayoutListener {

  private String mUrl;
  private boolean mNeedGray = false;
  private String mDefaultValue;
  private String mFailureValue;
  /**
   * Stays -1 until a blur filter sets it, and is passed to the loader unchanged.
   */
  private int mBluradius = -1;
  private boolean isIndicatior = false;
  private ImageView mImageView;
  /**
   * Explicit source size in pixels; the constructor sets both to -1, meaning unset.
   */
  private double mSrcHeight;
  private double mSrcWidth;
  private Bundle extra = new Bundle();
  /**
   * Makes requestLayout ask the document for layout at most once.
   */
  private boolean hasLayoutOnce = false;

  public FBImg(Context c, FBDocument doc) {
    super(c, new FBBorderImg(c), doc);
    this.mImageView = (ImageView) getInnerView();
    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    mSrcHeight = mSrcWidth = -1;
  }

  @Override
  public void updateCSS(String key, String value) {
    super.updateCSS(key, value);
    if (TextUtils.equals(key, "-webkit-filter")
        || TextUtils.equals(key, "webkitFilter")) {
      // Extracts the argument, e.g. "blur(4px)" gives start 4 and then "4px"; without "(" the
      // whole value is kept minus any ")".
      int start = value.indexOf("(");

      String _value = value;
      if (start > 0) {
        _value = _value.substring(start + 1);
      }
      _value = _value.replace(")", "");
      // The filter kind is checked on the original value, not on the extracted argument.
      if (value.startsWith("blur")) {
        mBluradius = (int) convertUnit(_value);
      } else if (value.startsWith("grayscale")) {
        mNeedGray = TextUtils.equals(_value, "1");
      }
      if (this.mDoc.isOnloadFinish()) {
        loadImg();
      }
    }
  }

  /**
   * Uppercase "PX" is taken as raw pixels; anything else counts as dp, so "10px" at density 3
   * gives 30.0. A non-numeric value throws NumberFormatException.
   */
  private double convertUnit(String value) {
    double result;
    if (value.contains("PX")) {
      value = value.replace("PX", "").trim();
      result = Double.parseDouble(value);
    } else {// dp
      value = value.replace("px", "");
      double density = FBTools.getDp(this.mDoc.mContext);//表示一个dp所占像素值
      result = Double.parseDouble(value.trim()) * density;
    }
    return result;
  }

  @Override
  public void updateAttr(String key, String value) {
    super.updateAttr(key, value);
    if (key.equals("src")) {
      // This special source selects a bundled loading drawable and clears the URL.
      if (TextUtils.equals(value, "indicatior")) {
        isIndicatior = true;
        value = "";
      } else {
        isIndicatior = false;
      }
      mUrl = value;
      if (this.mDoc.isOnloadFinish()) {
        // Hidden views wait for onVisibilityChange to load.
        if (this.mView.getVisibility() == View.VISIBLE) {
          loadImg();
        }
      }
    } else if (key.equals("srcheight")) {
      this.mSrcHeight = convertUnit(value);
    } else if (key.equals("srcwidth")) {
      this.mSrcWidth = convertUnit(value);
    } else if (TextUtils.equals(key, "defaultvalue")) {
      // 默认占位图
      this.mDefaultValue = value;
    } else if (TextUtils.equals(key, "failurevalue")) {
      // 解码错误显示的图片
      this.mFailureValue = value;
    } else if (TextUtils.equals("imageGray", key)) {
      // 是否需要置灰
      this.mNeedGray = Boolean.parseBoolean(value);
    } else if (TextUtils.equals(key, "contentmode")) {
      if (TextUtils.isEmpty(value)) {
        return;
      }
      if (TextUtils.equals("ScaleToFill", value)) {
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
      } else if (TextUtils.equals("ScaleAspectFit", value)) {
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      } else if (TextUtils.equals("ScaleAspectFill", value)) {
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      } else if (TextUtils.equals("ScaleAspectAuto", value)) {
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      } else if (TextUtils.equals("Center", value)) {
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      }
    } else if (TextUtils.equals(key, "cutscalemode") || TextUtils.equals(key, "quality")) {
      // Kept in the bundle that getExtraParams passes to the loader.
      extra.putString(key, value);
    }
  }

  @Override
  public void onLoadFinish() {
    if (isDestroyed()) {
      return;
    }
    super.onLoadFinish();
    if (mView != null && mView.getVisibility() == View.VISIBLE) {
      loadImg();
    }
  }

  private void loadImg() {
    if (isDestroyed()) {
      return;
    }
    // The posted runnable rechecks mDoc and mImageView because doDestroy may null them before it
    // runs.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      this.mDoc.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          if (mDoc == null || mImageView == null) {
            return;
          }
          innerLoadImg();
        }
      });
    } else {
      innerLoadImg();
    }
  }

  final void innerLoadImg() {
    if (isIndicatior) {
      Object object = this.mDoc.getEngine().getEngineConfig().getResourceProvider()
          .getResource(this.mDoc.mContext, "alipay_msp_indicatior_loading", this.mDoc.param.packageName, "drawable");
      // If the provider returns anything but a Drawable, the view keeps its current image.
      if (object instanceof Drawable) {
        mImageView.setImageDrawable((Drawable) object);
      }
    } else {
      int[] outSize = getSrcWidthHeight();
      this.mDoc.getEngine().getImageLoader().loadImage(this.mDoc.getEngine(), this.mImageView, mUrl,
          this.mDoc.param.packageName, outSize, false, mDefaultValue, mFailureValue, mBluradius,
          mNeedGray, this, this.mDoc.param.imageLoadOption, getExtraParams());
    }
  }

  @Override
  protected Bundle getExtraParams() {
    return extra;
  }

  @Override
  protected void onVisibilityChange(int visibility) {
    // Only becoming visible triggers a load; hiding never cancels one.
    if (visibility == View.VISIBLE) {
      loadImg();
    }
  }

  /**
   * A missing source dimension falls back to the other explicit one, then to the layout size:
   * srcwidth 100 alone gives {100, 100}, neither gives {mWidth, mHeight}.
   */
  private int[] getSrcWidthHeight() {
    int width = this.mWidth;
    int height = this.mHeight;
    if (mSrcWidth > 0) {
      width = (int) mSrcWidth;
    } else if (mSrcHeight > 0) {
      width = (int) mSrcHeight;
    }
    if (mSrcHeight > 0) {
      height = (int) mSrcHeight;
    } else if (mSrcWidth > 0) {
      height = (int) mSrcWidth;
    }
    return new int[] { width, height };
  }

  @Override
  public void requestLayout(int width, int height) {
    boolean changed = false;
    // Only dimensions the element does not fix itself are taken from the loaded image.
    if (!this.mHasWidth) {
      this.mWidth = width;
      changed = true;
    }
    if (!this.mHasHeight) {
      this.mHeight = height;
      changed = true;
    }
    if (changed) {
      // Later size reports still update mWidth and mHeight but trigger no further layout.
      if (!hasLayoutOnce) {
        this.mDoc.layout(this);
        hasLayoutOnce = true;
      }
    }
  }

  @Override
  public void doDestroy() {
    super.doDestroy();
    // Cleared after super.doDestroy so pending UI-thread runnables see null and return.
    this.mDoc = null;
    this.mImageView = null;
  }
}
