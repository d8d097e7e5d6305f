/*
 * Link span that opens its URL in AliuserWebViewActivity when tapped, passing the alipay_protocol
 * string as "dt". It logs a click first when a type was given, and it draws without an underline.
 */
package com.alipay.user.mobile.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import com.alipay.user.mobile.h5.AliuserWebViewActivity;
import com.alipay.user.mobile.security.ui.R;

public class TaoUrlSpan extends URLSpan {
    /**
     * onClick builds and starts its Intent with this context, so setContext must be called before
     * the span can be clicked.
     */
    Context context;
    private String mSeed = null;

    public TaoUrlSpan(String url) {
        super(url);
    }

    public TaoUrlSpan(String url, String type) {
        super(url);
        mSeed = type;
    }

    @Override
    public void onClick(View widget) {
        Bundle bundle = new Bundle();
        bundle.putString("url", getURL());
        bundle.putString("dt", widget.getResources().getString(R.string.alipay_protocol));
        // The click is logged only when the two-argument constructor supplied a non-empty type.
        // The one-argument constructor leaves mSeed null, so nothing is logged.
        if (!TextUtils.isEmpty(mSeed)) {
            LogUtils.clickLog("UC-ZC-161225-02", mSeed);
        }
        Intent intent = new Intent(this.context, AliuserWebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public TaoUrlSpan setContext(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false); //去掉下划线
    }

}
