/*
 * Stand-in for the Alipay "inside" SDK's script engine interface com.alipay.android.phone.inside.offlinecode.engine.IJSEngine
 * (not served by any registry): a JavaScript engine that runs a transit-code script with a JSON payload.
 */
package com.alipay.android.phone.inside.offlinecode.engine;

import android.content.Context;

import org.json.JSONObject;

public interface IJSEngine {
    void init(Context context);

    void registerPlugin(ScriptContextPlugin plugin);

    boolean hasPrepared();

    void callJSMethod(String script, JSONObject payload, JSEngineCallback callback);

    void destroy();
}
