// Stand-in for the cashier SDK's com.alipay.android.app.trans.config.RequestConfig (not served by any
// registry): the settings of one cashier request; the PB channel reads none of them.
package com.alipay.android.app.trans.config;

public class RequestConfig {
}
