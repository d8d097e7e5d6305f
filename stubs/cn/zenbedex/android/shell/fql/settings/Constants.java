// Stand-in for the device-data collector SDK's default settings (cn.zenbedex.android.shell.fql.settings.Constants),
// which are not in the tree: production environment; the SDK's server addresses and the partner
// code are not in the tree, so they stay unset.
package cn.zenbedex.android.shell.fql.settings;

import cn.zenbedex.android.shell.fql.FMAgent;

public final class Constants {
    public static final String DEFAULT_ENV_TYPE = FMAgent.ENV_PRODUCTION;
    public static final String DEFAULT_DOUBLE_URL = null;
    public static final String DEFAULT_PROXY_URL = null;
    public static final String DEFAULT_PARTNER_CODE = null;

    private Constants() {
    }
}
