/*
 * Recolors its drawable by state. When pressed or selected it applies a ColorMatrixColorFilter
 * that updateColorFilter builds from fadeType, stateColor and degradeFactor; otherwise
 * drawableStateChanged and setImageDrawable apply normalStateColor as a SRC_IN tint, or clear the
 * filter when that color is transparent. The pressed filter must be rebuilt through
 * updateColorFilter after any of its inputs change, which the constructor does only when XML
 * attributes are given.
 */
package com.ixlelor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlelor.fql_pay.R;

@SuppressLint(value = {"AppCompatCustomView"})
public class CustomImageView extends ImageView {
    // setImagePressType maps these to fadeType codes: Light 1, Color 2, Dark 4, None -1.
    public enum ImagePressType{
        Light,
        Color,
        Dark,
        None,
    }

    // mode needs to be int as it is used in XML
    private static final int NO_FADE_TYPE = -1;

    /**
     * Default degrade factor.
     */
    private static final float DEFAULT_DEGRADE_FACTOR = 1.0f;

    private int stateColor = Color.TRANSPARENT;
    private int normalStateColor = Color.TRANSPARENT;

    private int fadeType = NO_FADE_TYPE;
    private float degradeFactor = DEFAULT_DEGRADE_FACTOR;


    // Stays null until updateColorFilter runs, and drawableStateChanged does nothing while it is
    // null, so a view built in code without attributes has no pressed effect until
    // setImagePressType or setStateColor is called.
    ColorMatrixColorFilter colorFilter;

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (null != attrs) {
            // 读取自定义属性
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
            stateColor = typedArray.getColor(R.styleable.CustomImageView_customImageViewColor, Color.TRANSPARENT);
            fadeType = typedArray.getInt(R.styleable.CustomImageView_colorFadeType, NO_FADE_TYPE);
            // From XML the degrade default is 0.8 rather than DEFAULT_DEGRADE_FACTOR; either way
            // updateColorFilter caps it at 0.9.
            degradeFactor = typedArray.getFloat(R.styleable.CustomImageView_degrade, 0.8f);
            typedArray.recycle();
            updateColorFilter();
        }
    }

    /**
     * Sets the image press type.
     *
     * @param imagePressType the ImagePressType
     */
    public void setImagePressType(ImagePressType imagePressType) {
        switch (imagePressType) {
            case Light:
            fadeType = 1;
            break;
            case Color:
            fadeType = 2;
            break;
            case Dark:
            fadeType = 4;
            break;
            case None:
            fadeType =NO_FADE_TYPE;
            break;
        }

        updateColorFilter();
    }

    /**
     * Switches to the color fade type and sets the state color used when
     * the view is pressed or selected
     *
     * @param stateColor the color of the pressed state filter
     */
    public void setStateColor(int stateColor) {
        // Forces the color type, where the image's RGB is replaced by stateColor.
        fadeType = 2;
        this.stateColor = stateColor;
        updateColorFilter();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (colorFilter == null || fadeType == NO_FADE_TYPE) {
            return;
        } else {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return;
            }else{
                // The filter belongs to the drawable, so returning to the normal state must
                // replace the pressed filter.
                if (!isPressed() && !isSelected() ) {
                    applyColorFilter(drawable, normalStateColor);
                } else {
                    drawable.setColorFilter(colorFilter);
                }
            }
        }
    }

    /**
     * Sets the color applied to the image in its normal state.
     *
     * @param color the color to apply
     */
    public void setNormalStateColor(int color) {
        normalStateColor = color;
        Drawable dr = getDrawable();
        applyColorFilter(dr, color);
    }

    private ColorMatrixColorFilter buildColorFilter(int color) {
        float[] array = new float[]{1, 0, 0, 0, (color >> 16) & 0x000000FF, 0, 1, 0,
                0, (color >> 8) & 0x000000FF, 0, 0, 1, 0, (color) & 0x000000FF,
                0, 0, 0, 1, 0,};

        ColorMatrix matrix = new ColorMatrix();
        matrix.set(array);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Updates the {@link ColorMatrixColorFilter}
     */
    private void updateColorFilter() {
        // The clamp is stored back, so degradeFactor never stays above 0.9 after a rebuild.
        if (degradeFactor > 0.9) {
            degradeFactor = 0.9f;
        }
        float factorA = 1;
        float factorB = 1;

        // The 4x5 matrix scales red, green and blue by factorA and alpha by factorB, then adds
        // stateColor's RGB channels as offsets. Light keeps colors and fades alpha to 85%; Color
        // zeroes RGB so each pixel takes stateColor's RGB, e.g. 0xFF336699 gives 51, 102, 153;
        // Dark scales RGB by degradeFactor, so 0.8 dims each channel to 80%. Any other fadeType
        // leaves both factors at 1.
        if (fadeType == 1) {
            factorB = 0.85f;
        } else if (fadeType == 2) {
            factorA = 0;
            factorB = 1;
        } else if (fadeType == 4) {
            factorA = degradeFactor;
        }

        float[] array = new float[]{factorA, 0, 0, 0, (stateColor >> 16) & 0x000000FF,
                0, factorA, 0, 0, (stateColor >> 8) & 0x000000FF, 0, 0,
                factorA, 0, (stateColor & 0x000000FF), 0, 0, 0, factorB, 0,};

        ColorMatrix matrix = new ColorMatrix();
        matrix.set(array);

        colorFilter = new ColorMatrixColorFilter(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        Drawable dr = getDrawable();
        // A new drawable carries no filter from this view, so the normal-state tint is reapplied
        // to it here.
        applyColorFilter(dr, normalStateColor);
    }

    private void applyColorFilter(Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }

        // Color.TRANSPARENT means no tint; any other color fills the drawable's shape through
        // SRC_IN, which keeps the drawable's alpha.
        if (color == Color.TRANSPARENT) {
            drawable.setColorFilter(null);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
