/*
 * Stand-in for the Alipay "inside" SDK's script engine factory com.alipay.android.phone.inside.offlinecode.engine.JSEngineFactory
 * (not served by any registry). The SDK's JavaScript engine is not in the tree and no served library of this build
 * runs JavaScript, so the engine handed out here prepares and takes plugins but cannot run a script: each call
 * answers onError, and a script card's code fails as when its script fails (RETRY_IN_ALIPAY).
 */
package com.alipay.android.phone.inside.offlinecode.engine;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class JSEngineFactory {
    private JSEngineFactory() {
    }

    public static IJSEngine getEngine() {
        return new NoScriptEngine();
    }

    private static final class NoScriptEngine implements IJSEngine {
        private final List<ScriptContextPlugin> plugins = new ArrayList<>();
        private boolean prepared;

        @Override
        public void init(Context context) {
            prepared = true;
        }

        @Override
        public void registerPlugin(ScriptContextPlugin plugin) {
            plugins.add(plugin);
        }

        @Override
        public boolean hasPrepared() {
            return prepared;
        }

        @Override
        public void callJSMethod(String script, JSONObject payload, JSEngineCallback callback) {
            callback.onError(new UnsupportedOperationException("no JavaScript engine in this build"));
        }

        @Override
        public void destroy() {
            plugins.clear();
            prepared = false;
        }
    }
}
