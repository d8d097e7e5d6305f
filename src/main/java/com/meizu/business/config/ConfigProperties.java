/*
 * Carries default settings as private fields that @Keep retains through code shrinking:
 * environment name, module choices and SDK version.
 */
package com.meizu.business.config;

import androidx.annotation.Keep;

@Keep
public class ConfigProperties {

    @Keep
    private String environment = "product";

    @Keep
    private String oma_module = "standrd_oma";

    @Keep
    private String data_interaction_module = "net_access";

    @Keep
    private String sdk_version_code = "5001";

    @Keep
    private String sdk_version_name = "5.0.01";

}
