// Stand-in for the face/ID-card scan SDK's card frame overlay (a device-level SDK's view): a plain view that keeps the frame area.
package com.megvii.idcard.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.idcardquality.bean.IDCardAttr;

public class IDCardIndicator extends View {
    private boolean landscape;
    private IDCardAttr.IDCardSide side;

    public IDCardIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardSideAndOrientation(boolean landscape, IDCardAttr.IDCardSide side) {
        this.landscape = landscape;
        this.side = side;
    }

    /** The card frame as fractions of the view. */
    public RectF getPosition() {
        return new RectF(0.1f, 0.2f, 0.9f, 0.8f);
    }
}
