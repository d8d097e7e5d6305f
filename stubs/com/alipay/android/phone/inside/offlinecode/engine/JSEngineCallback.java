/*
 * Stand-in for the Alipay "inside" SDK's script-engine callback com.alipay.android.phone.inside.offlinecode.engine.JSEngineCallback
 * (not served by any registry): how a script call hands back its result or its failure.
 */
package com.alipay.android.phone.inside.offlinecode.engine;

public interface JSEngineCallback {
    void onComplete(String val);

    void onError(Throwable throwable);
}
