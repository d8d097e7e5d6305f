/*
 * Exposes TSM operations as methods that forward their request text to service under a fixed
 * operation name with category 1, the key ProviderManager maps here.
 */
package com.meizu.business.common;

import android.content.Context;

public class TsmProvider extends BaseProvider{

    public TsmProvider(Context context) {
        super(context, 1);
    }

    /**
     * isOfflineDownLoading is not forwarded to the task.
     */
    public String appletManage(String reqContent, boolean isOfflineDownLoading){
        return service("appletManage", reqContent);
    }

    public String resetTsmData(String reqContent){
        return service("resetTsmData", reqContent);
    }

    public String execTsmCommonOta(String reqContent){
        return service("execTsmCommonOta", reqContent);
    }

    public String getCmdList(String reqContent){
        return service("getCmdList", reqContent);
    }

}
