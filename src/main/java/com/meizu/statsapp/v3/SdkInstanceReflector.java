/*
 * Thin package-private adapter that forwards every call unchanged to one PluginSdkInstance, so the
 * in-process proxy and the multi-process service both drive the plugin through the same narrow set
 * of methods. It adds no threading, null checks or state of its own beyond the wrapped instance.
 * Both callers build it only after the plugin instance exists and treat a null adapter as "not yet
 * initialised".
 */
package com.meizu.statsapp.v3;

import com.meizu.statsapp.v3.lib.plugin.sdk.PluginSdkInstance;

import java.util.Map;

class SdkInstanceReflector {
	private static final String TAG = SdkInstanceReflector.class.getSimpleName();
	private PluginSdkInstance sdkInstance;

	/**
	 * Callers pass a freshly built instance, and every method dereferences it without a check.
	 */
	SdkInstanceReflector(PluginSdkInstance sdkInstanceImpl) {
		this.sdkInstance = sdkInstanceImpl;
	}

	void onEvent(String category, String eventName, Map<String, String> attributes) {
		sdkInstance.onEvent(category, eventName, attributes);
	}

	void onEventRealtime(String category, String eventName, Map<String, String> attributes) {
		sdkInstance.onEventRealtime(category, eventName, attributes);
	}

	void onEventNeartime(String category, String eventName, Map<String, String> attributes) {
		sdkInstance.onEventNeartime(category, eventName, attributes);
	}

	void onEventLib(String category, String eventName, Map<String, String> attributes, String libName) {
		sdkInstance.onEventLib(category, eventName, attributes, libName);
	}

	void onEventRealtimeLib(String category, String eventName, Map<String, String> attributes, String libName) {
		sdkInstance.onEventRealtimeLib(category, eventName, attributes, libName);
	}

	void onLog(String log, Map<String, String> attributes) {
		sdkInstance.onLog(log, attributes);
	}

	void onLogRealtime(String log, Map<String, String> attributes) {
		sdkInstance.onLogRealtime(log, attributes);
	}

	void onBackgroundUse(long startTime, long endTime, long duration) {
		sdkInstance.onBackgroundUse(startTime, endTime, duration);
	}

	void onPageStart(String pageKey) {
		sdkInstance.onPageStart(pageKey);
	}

	void onPageStop(String pageKey) {
		sdkInstance.onPageStop(pageKey);
	}

	void setSource(String source) {
		sdkInstance.setSource(source);
	}

	String getSource() {
		return sdkInstance.getSource();
	}

	/**
	 * Attributes set here always go under the fixed group key "event_attrib"; no other group can
	 * be set through this class.
	 */
	void setAttributes(Map<String, String> attributes) {
		sdkInstance.setAttributes("event_attrib", attributes);
	}

	String getSessionId() {
		return sdkInstance.getSessionId();
	}

	String getUMID() {
		return sdkInstance.getUMID();
	}

	String getFlymeUID() {
		return sdkInstance.getFlymeUID();
	}

	void onForeground() {
		sdkInstance.onForeground();
	}

	void onBackground() {
		sdkInstance.onBackground();
	}
}
