/*
 * Looks up resource ids by name and type, returning 0 whenever the lookup cannot be made or finds
 * nothing.
 */
package com.meizu.mznfcpay.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class ResourcesUtils {

    public static int getResourceId(Context context, String name, String type,
                                           String packageName) {
        if (context == null || TextUtils.isEmpty(name)) {
            Log.d("ResourcesUtils",
                    "can't get " + type + " for: " + name + " in pkg " + packageName);
            return 0;
        }
        int resourceId = 0;
        try {
            // getIdentifier itself returns 0 for an unknown name, so 0 means both "not found" and
            // "failed".
            resourceId = context.getResources().getIdentifier(name, type, packageName);
        } catch (Exception e) {
            Log.d("ResourcesUtils",
                    "ERROR when getResId : " + e.getMessage());
        }
        return resourceId;
    }

    public static int getDimenId(Context context, String name) {
        // Dimension names are searched in one fixed package, not the caller's own.
        return getResourceId(context, name, "dimen", "flyme");
    }
}
