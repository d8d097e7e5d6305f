package com.alipay.user.mobile.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class APImageView extends ImageView implements APViewInterface {

    public APImageView(Context context) {
        super(context);
    }

    public APImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Marks a recycling bitmap as shown or not shown, descending into every layer of a
     * LayerDrawable; other drawable types are ignored.
     */
    private static void setDisplayedRecursive(final Drawable drawable, boolean flag) {
        if (drawable instanceof APRecyclingBitmapDrawable) {
            // The drawable is an APRecyclingBitmapDrawable, so we can set its displayed flag
            ((APRecyclingBitmapDrawable) drawable).setIsDisplayed(flag);

        } else if (drawable instanceof LayerDrawable) {
            // The drawable is a LayerDrawable, so we recursively iterate through all layers
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
                setDisplayedRecursive(layerDrawable.getDrawable(i), flag);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        if (this.getDrawable() instanceof APRecyclingBitmapDrawable) {
            // Routed through setImageDrawable so the bitmap is marked as no longer displayed when
            // the view leaves the window.
            setImageDrawable(null);
        }

        super.onDetachedFromWindow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setImageDrawable(Drawable newDrawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = this.getDrawable();

        // Call super to set new Drawable
        super.setImageDrawable(newDrawable);

        // Notify new Drawable that it is being displayed
        setDisplayedRecursive(newDrawable, true);

        // Notify old Drawable so it is no longer being displayed
        setDisplayedRecursive(previousDrawable, false);
    }


    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(APViewEventHelper.wrapClickListener(l));
    }

}
