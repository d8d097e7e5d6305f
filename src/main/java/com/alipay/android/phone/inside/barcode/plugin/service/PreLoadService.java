/*
 * Returns a Bundle whose resultCode is always SUCCESS; the request is ignored and nothing is
 * loaded.
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;

import com.alipay.android.phone.inside.framework.service.AbstractInsideService;

/**
 * 预加载服务
 */
public class PreLoadService extends AbstractInsideService {
    @Override
    public Object startForResult(Object params) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("resultCode", "SUCCESS");

        return bundle;
    }
}
