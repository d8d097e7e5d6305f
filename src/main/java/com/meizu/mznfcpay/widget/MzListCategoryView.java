/*
 * A category header that inflates a single-title layout into itself and exposes its title
 * TextView. The constructor reads the first boolean of its styleable without using it, prints any
 * RuntimeException and always recycles the array. setTest sets text directly, and setText(int)
 * resolves a string resource, printing a missing-resource error and leaving the title unchanged.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elterix.net.R;

public class MzListCategoryView extends FrameLayout {

    public TextView titleView;

    public MzListCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    com.meizu.mznfcpay.R.styleable.MzListCategoryView, 0, 0);
            try {
                @SuppressWarnings("unused")
                boolean checkable = a.getBoolean(0, false);

            } catch (RuntimeException e){
                e.printStackTrace();
            }
            finally {
                a.recycle();
            }
        }

        inflate(context, R.layout.mz_list_title_single_text_item, this);
        titleView = (TextView)findViewById(R.id.main_title);
    }

    public void setTest(CharSequence text){
        titleView.setText(text);
    }

    public void setText(int resId){
        try {
            titleView.setText(getResources().getString(resId));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
