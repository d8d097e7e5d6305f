// Stand-in for the cashier SDK's com.alipay.android.app.util.ResUtils: a string resource's id by its
// name, in the package of the context the cashier was started with (0 when unknown).
package com.alipay.android.app.util;

import android.content.Context;

import com.alipay.android.app.sys.GlobalContext;

public class ResUtils {
    public static int getStringId(String name) {
        Context context = GlobalContext.getInstance().getContext();
        return context == null ? 0 : context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
