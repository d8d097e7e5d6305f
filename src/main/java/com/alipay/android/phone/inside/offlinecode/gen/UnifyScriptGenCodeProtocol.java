/*
 * Generates an offline code by running a fetched script in a JavaScript engine. The constructor
 * posts engine creation to the main thread. generateCode then fetches the script through
 * UnifyScriptManager, polls until the engine reports it is prepared, and passes hexData,
 * privateKey and qrcode as a JSON payload. It blocks on a latch-backed callback until the script
 * answers, then posts engine teardown. Failures are recorded as behavior events and surface as
 * ScriptGenCodeException.
 */
package com.alipay.android.phone.inside.offlinecode.gen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;
import com.alipay.android.phone.inside.offlinecode.engine.IJSEngine;
import com.alipay.android.phone.inside.offlinecode.engine.JSEngineCallback;
import com.alipay.android.phone.inside.offlinecode.engine.JSEngineFactory;
import com.alipay.android.phone.inside.offlinecode.engine.ScriptContextPlugin;
import com.alipay.android.phone.inside.offlinecode.model.ScriptGenCodeException;
import com.alipay.android.phone.inside.offlinecode.rpc.response.base.OfflineDataInfo;
import com.alipay.android.phone.inside.offlinecode.utils.UnifyScriptManager;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class UnifyScriptGenCodeProtocol extends ICodeProtocol {

    /**
     * Volatile so the calling thread sees the engine being assigned and cleared from the main
     * thread.
     */
    volatile IJSEngine engine;
    static final String TAG = "UnifyScriptGenCodeProtocol";

    private String userInst;
    private String userId;
    private OfflineDataInfo offlineData;

    /**
     * Bridges the engine's asynchronous callback to a blocking caller: either callback stores a
     * pair whose first element is "true" or "false", then opens the single-count latch.
     */
    public class MyCallback implements JSEngineCallback {

        Pair<String, String> result;
        CountDownLatch latch = new CountDownLatch(1);

        /**
         * Blocks until onComplete or onError has run; if the wait is interrupted, it returns
         * result as it stands, which may still be null.
         */
        public Pair<String, String> getResult() {
            try {
                latch.await();
            } catch (Throwable t) {
                // interrupted while waiting: hand back whatever result is set
            }
            return result;
        }

        @Override
        public void onComplete(String val) {
            result = Pair.create("true", val);
            latch.countDown();
        }

        @Override
        public void onError(Throwable throwable) {
            // The second element is the throwable's message, which may be null.
            result = Pair.create("false", throwable.getMessage());
            latch.countDown();
        }
    }

    public UnifyScriptGenCodeProtocol(String userInst, String userId, OfflineDataInfo offlineData) {
        this.userInst = userInst;
        this.userId = userId;
        this.offlineData = offlineData;

        // Creation is only posted here, so the engine may not be ready when generateCode first
        // runs; generateCode waits for it.
        createEngine(LauncherApplication.getContext());
    }

    /**
     * Runs on the main looper; any failure is logged and leaves engine null, which generateCode
     * later reports as "engine init fail".
     */
    private void createEngine(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    engine = JSEngineFactory.getEngine();
                    engine.init(context);
                    engine.registerPlugin(new ScriptContextPlugin());
                } catch (Throwable throwable) {
                    LoggerFactory.getTraceLogger().debug(TAG, "Create script engine failed.");
                    LoggerFactory.getTraceLogger().warn(TAG, throwable);
                }
            }
        });
    }

    /**
     * Also posted to the main looper, so it runs after any pending creation post; the null check
     * keeps a second call from destroying twice.
     */
    private void destroyEngine() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.destroy();
                    engine = null;
                }
            }
        });
    }

    @Override
    public String generateCode(String hexData, String privateKey) throws Exception {
        String script;
        String scriptType = offlineData.scriptType;
        String scriptName = offlineData.scriptName;
        String certType = offlineData.certType;
        String scriptMac = offlineData.scriptMac;
        String qrcodeInfo = offlineData.qrcode;
        LoggerFactory.getTraceLogger().debug(TAG,"scriptName:"+scriptName+", certType:"+certType);
        MyCallback callback = new MyCallback();
        script = "";
        try {
            script = UnifyScriptManager.getInstance().get(userInst, userId, certType, scriptType, scriptName, scriptMac);

            LoggerFactory.getTraceLogger().info("unifytraffic/script", "\nscript code:\n " + script + "\n");
            // Polls up to 50 times with 100 ms sleeps, so it gives up after about 5 seconds.
            int waitCount = 50;
            while (waitCount > 0 && (engine == null || !engine.hasPrepared())) {
                Thread.sleep(100);
                waitCount--;
            }
            if (engine == null || !engine.hasPrepared()) {
                throw new Exception("engine init fail");
            }
            JSONObject payLoad = new JSONObject();
            payLoad.put("hexData", hexData);
            payLoad.put("privateKey", privateKey);
            payLoad.put("qrcode",qrcodeInfo);
            engine.callJSMethod(script, payLoad, callback);
            // Waits with no timeout until the script calls back.
            Pair<String, String> result = callback.getResult();
            LoggerFactory.getTraceLogger().info("unifytraffic/script", "\nscript result: " + result + "\n\n");
            // Teardown is posted once the script has returned a result, whether success or
            // failure.
            destroyEngine();
            // Only a "true" flag returns the script's output; a reported script error becomes the
            // gen-fail event.
            if ("true".equals(result.first)) {
                return result.second;
            } else {
                // 脚本生码异常，记录埋点
                LoggerFactory.getBehaviorLogger().createBehavior(TAG, BehaviorType.EVENT, "UnifyTrafficScriptProtocolGenFail").setParam1(scriptType).setParam2(scriptName);
                throw new ScriptGenCodeException();
            }
        } catch (Exception e) {
            // 脚本执行异常，记录埋点
            LoggerFactory.getBehaviorLogger().createBehavior(TAG, BehaviorType.EVENT, "UnifyTrafficScriptProtocolGenEx").setParam1(scriptType).setParam2(scriptName).setParam4("script:" + script + " | " + e.getLocalizedMessage());
            // Script lookup, engine and JSON failures are logged with the script text and the
            // error message, then rethrown as a new ScriptGenCodeException that carries no cause.
            throw new ScriptGenCodeException();
        }
    }
}
