// Stand-in for the instalment-pay SDK's risk-config callback (outside code).
package com.ixlelor.risk_manage.newanti;

public interface AntiCallback {
    boolean isConfigReady();

    void onConfigParsed(AntiConfigBean config);

    void onConfigError();
}
