// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.event.BraletroOnFormEventListener:
// the page that runs a template action now (onEvent) or as an onload action (after its delay).
package com.alipay.android.app.flybird.ui.event;

public interface BraletroOnFormEventListener {
    void onEvent(BraletroActionType action);

    void executeOnloadAction(BraletroActionType action);
}
