package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView 
 */
public class APImageView extends ImageView {

    public APImageView(Context context) {
        super(context);
    }

    public APImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public APImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(APViewEventHelper.wrapClickListener(l));
    }

    /**
     * @see android.widget.ImageView#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        if (getDrawable() instanceof APRecyclingBitmapDrawable) {
            // Clearing the drawable marks it as no longer displayed so the recycling drawable can
            // release its bitmap.
            setImageDrawable(null);
        }
        super.onDetachedFromWindow();
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep hold of previous Drawable

        final Drawable previousDrawable = getDrawable();

        // Call super to set new Drawable

        super.setImageDrawable(drawable);

        // Notify new Drawable that it is being displayed

        setDrawableRecycling(drawable, true);
        
        // Notify old Drawable so it is no longer being displayed
        setDrawableRecycling(previousDrawable, false);
    }

    /**
     * Tells recycling drawables, also those inside layers, whether they are displayed
     * @param drawable
     * @param is
     */
    private static void setDrawableRecycling(Drawable drawable, final boolean is) {
        // Recurses into layers so recycling bitmaps nested in a LayerDrawable are tracked as well;
        // other drawable types are ignored, and so is null.
        if (drawable instanceof APRecyclingBitmapDrawable) {
            ((APRecyclingBitmapDrawable) drawable).setIsDisplayed(is);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            // Loop through LayerDrawable children
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
                setDrawableRecycling(layerDrawable.getDrawable(i), is);
            }
        }
    }
}
