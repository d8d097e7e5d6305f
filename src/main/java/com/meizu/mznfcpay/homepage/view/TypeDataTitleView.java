package com.meizu.mznfcpay.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;

/**
 * The title line of a home page section: its title and, when the section has one, its "more"
 * link, which hands the section's more entry to the home page's listener.
 */
public class TypeDataTitleView extends LinearLayout {
    private TextView titleView;
    private TextView moreView;

    public TypeDataTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after inflation finishes. bind must not run before this.
        titleView = findViewById(R.id.home_section_title);
        moreView = findViewById(R.id.home_section_more);
    }

    public void bind(View.OnClickListener listener, HomeTypeDataModel model) {
        titleView.setText(model.title);
        if (model.hasMore()) {
            moreView.setVisibility(VISIBLE);
            moreView.setText(model.more.text);
            // The tag carries the more entry, so a listener shared by all sections can read it
            // from the clicked view.
            moreView.setTag(model.more);
            moreView.setOnClickListener(listener);
        } else {
            // GONE also takes the link out of the layout, so the title line keeps no empty space
            // for it.
            moreView.setVisibility(GONE);
        }
    }
}
