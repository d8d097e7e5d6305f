/*
 * A row view whose icon and two text lines are looked up once inflation finishes, and are then set
 * by resource id through small setters.
 */
package com.meizu.mznfcpay.personalcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bun.miitmdid.R;

public class ListItemView extends RelativeLayout {

    public ImageView iconView;
    public TextView text1View;
    public TextView text2View;

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation, so these lookups live here and every setter below
        // needs this method to have run first.
        iconView = (ImageView)findViewById(R.id.icon);
        text1View = (TextView) findViewById(com.elterix.net.R.id.text1);
        text2View = (TextView) findViewById(R.id.text2);
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText1(int resId) {
        text1View.setText(resId);
    }

    public void setText2(int resId) {
        text2View.setText(resId);
        // Setting the second line also forces it visible.
        text2View.setVisibility(VISIBLE);
    }
}
