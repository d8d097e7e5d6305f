/*
 * Turns template UI events into BraletroActionType objects and passes them to the form listener.
 * onEvent and onAsyncEvent parse the event JSON on GlobalExcutorUtil, choose which JSON holds the
 * action, drop repeated submits within 600 ms and dispatch. onFaceAuthEnd and onVerifyidEnd
 * rebuild an action on the caller's thread from a stored action JSON plus an id. mLastSumbitTime
 * is shared by both asynchronous paths.
 */
package com.alipay.android.app.flybird.ui;

import android.text.TextUtils;

import com.alipay.android.app.flybird.ui.event.BraletroActionType;
import com.alipay.android.app.flybird.ui.event.BraletroOnFormEventListener;
import com.alipay.android.app.framework.concurrent.GlobalExcutorUtil;
import com.alipay.android.app.json.JSONObject;
import com.alipay.android.app.statistic.StatisticManager;
import com.alipay.android.app.template.ITemplateClickCallback;
import com.alipay.android.app.util.JsonUtils;
import com.alipay.android.app.util.LogUtils;

/**
 * 统一的事件处理listerner， 内部转换成FlybirdActionType
 * 
 */
public class BraletroEventListener {
    /**
     * Time of the last accepted submit that asked for duplicate blocking; starting at 0 lets the
     * first such submit always pass.
     */
    long mLastSumbitTime = 0;
    /**
     * Window in milliseconds inside which a second blocked-type submit is dropped.
     */
    private static final int DUPLICATE_TIME_DISTANCE = 600;
    BraletroOnFormEventListener mFormListener;
    
    public BraletroEventListener(BraletroOnFormEventListener formLisetner){
        mFormListener = formLisetner;
    }
    
    public boolean onEvent(final Object uiObject, final String params, boolean isClick) {
        LogUtils.record(1, "phonecashiermsp", "BraletroEventListener.onEvent",
                "*****::" + uiObject + ":::params:::" + params + ":::isClick" + isClick);
        // Parsing and dispatch run later on the executor, so the true returned below only means
        // the event was queued.
        GlobalExcutorUtil.execute(new Runnable(){
            @Override
            public void run(){
                BraletroActionType action = new BraletroActionType();
                try{
                    JSONObject jsonObject = new JSONObject(params);
                    String jsonFormat = "";
                    // A top-level "action" key means the whole object is the action; otherwise a
                    // "param" value is taken as the action text; if neither yields text, the whole
                    // object is used.
                    if (jsonObject.has("action")) {
                        jsonFormat = jsonObject.toString();
                    } else if (jsonObject.has("param")) {
                        jsonFormat = jsonObject.optString("param");
                    }

                    String formData = TextUtils.isEmpty(jsonFormat) ? jsonObject.toString() : jsonFormat;
                    action.parseAction(new JSONObject(formData));
                    
                    // Example: blocked-type submits at 0 ms and 300 ms, the second gives 300 < 600
                    // and returns; a third at 700 ms passes, since only accepted submits reset the
                    // time.
                    if(action.ismNeedForbidDuplicateState()){
						if (System.currentTimeMillis() - mLastSumbitTime < DUPLICATE_TIME_DISTANCE) {
							return;
						}
						mLastSumbitTime = System.currentTimeMillis();
					}

                    // Delayed events go through the onload path with a fixed 400 ms delay instead
                    // of onEvent.
                    if(action.isDelayEventType()){// 延迟事件按onload动作执行
                        action.setDelayTime( 400);
                        mFormListener.executeOnloadAction( action);
                    }else{
                        mFormListener.onEvent( action);
                    }
                } catch (Exception e) {
                    StatisticManager.recordException( "ex", e.getClass().getName(), e);
                    LogUtils.printExceptionStackTrace( e);
                }
            }
        });
        return true;
    }
    
	/**
	 * 页面事件。
	 * uiObject 触发事件的element.
	 * params事件的json串
	 * 
	 */
	public boolean onAsyncEvent(final Object uiObject, final String paramsObj,
			final ITemplateClickCallback callback) {

		// Same parsing and duplicate blocking as onEvent, but with no delayed-event branch: every
		// accepted action goes straight to onEvent.
		GlobalExcutorUtil.execute(new Runnable(){
			@Override
			public void run(){
				BraletroActionType action = new BraletroActionType();
				try{
					JSONObject jsonObject = new JSONObject(paramsObj);
                    String jsonFormat = "";
                    if (jsonObject.has("action")) {
                        jsonFormat = jsonObject.toString();
                    } else if (jsonObject.has("param")) {
                        jsonFormat = jsonObject.optString("param");
                    }

                    String formData = TextUtils.isEmpty(jsonFormat) ? jsonObject.toString() : jsonFormat;
					action.parseAction(new JSONObject(formData));
					if(action.ismNeedForbidDuplicateState()){
						if (System.currentTimeMillis() - mLastSumbitTime < DUPLICATE_TIME_DISTANCE) {
							return;
						}
						mLastSumbitTime = System.currentTimeMillis();
					}

					mFormListener.onEvent(action);
				} catch (Exception e) {
					StatisticManager.recordException( "ex", e.getClass().getName(), e);
					LogUtils.printExceptionStackTrace( e);
				}
			
		    }
			 
		});
        return true;
	}

	/**
	 * Example: {"params":{"uri":"u","k":1}} with zimId "z" gives the action
	 * {"name":"u","k":1,"params":{"uri":"u","k":1,"token":"z"}}; without "params" or "uri" nothing
	 * is dispatched.
	 */
	public void onFaceAuthEnd(String actionJson,String zimId) {
		JSONObject o = new JSONObject(actionJson);
		if(o.has("params")){
			JSONObject params = o.optJSONObject("params");
			JSONObject _params = new JSONObject(params.toString());
			if(_params.has("uri")){
				String uri = _params.optString("uri");
				_params.remove("uri");
				_params.put("name", uri);
				params.put("token", zimId);
				_params.put("params", params);

				JSONObject objAction = new JSONObject();
				objAction.put("action", _params);
				// Added to _params, the object already placed under "action", after it was put
				// there.
				if(o.has("loadtxt")){
					_params.put("loadtxt",o.opt("loadtxt"));
				}

				BraletroActionType action = new BraletroActionType();
				action.parseAction(objAction);

				mFormListener.onEvent(action);
			}
		}
	}

	public void onVerifyidEnd(String actionJson, String _verifyId) {
		JSONObject o = new JSONObject(actionJson);
		if(o.has("params")){
			JSONObject params = o.optJSONObject("params");
			JSONObject _params = new JSONObject(params.toString());
			if(_params.has("uri")){
				String uri = _params.optString("uri");
				_params.remove("uri");
				_params.put("name", uri);
				// A non-empty _verifyId is parsed as JSON and merged with the original params;
				// otherwise params is nested unchanged, with no token added.
				_params.put("params", !TextUtils.isEmpty(_verifyId) ? JsonUtils.merge(params, new JSONObject(_verifyId)) : params);

				JSONObject objAction = new JSONObject();
				objAction.put("action", _params);
				if(o.has("loadtxt")){
					_params.put("loadtxt",o.opt("loadtxt"));
				}
				BraletroActionType action = new BraletroActionType();
				action.parseAction(objAction);

				mFormListener.onEvent(action);
			}
		}
	}

}
