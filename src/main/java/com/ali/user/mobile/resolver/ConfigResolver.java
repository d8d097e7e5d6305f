/*
 * Resolves server config values by key through a lazily created, process-wide resolver that
 * queries the ServerConfigService. The resolver is built with double-checked locking on the first
 * call and keeps the Context from that call, ignoring later ones. A missing config service yields
 * an empty string rather than null.
 */
package com.ali.user.mobile.resolver;

import android.content.Context;

import com.ali.user.mobile.accountbiz.extservice.ServerConfigService;
import com.ali.user.mobile.accountbiz.extservice.manager.AntExtServiceManager;

public class ConfigResolver {

    private static IConfigResolver resolver;

    private static IConfigResolver getResolver(final Context ctx) {
        if (resolver == null) {
            synchronized (IConfigResolver.class){
                if (resolver == null) {
                    resolver = new IConfigResolver() {
                        @Override
                        public final String getConfig(String str) {
                            ServerConfigService configService = AntExtServiceManager.getConfigService(ctx);
                            return configService == null ? "" : configService.getConfig(str);
                        }
                    };
                }
            }
        }
        return resolver;
    }

    public static String getConfig(Context ctx, String appKey) {
        return getResolver(ctx) == null ? "" : getResolver(ctx).getConfig(appKey);
    }
}
