/*
 * Runnable that initializes EdgeRiskAnalyzer with the launcher application context; any Throwable,
 * including a null context failure, is caught and logged, so it never reaches the thread running
 * the task.
 */
package com.alipay.user.mobile.external;

import android.content.Context;

import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.edge.face.EdgeRiskAnalyzer;
import com.alipay.user.mobile.log.AliUserLog;

/**
 * Edge风险分析初始化任务
 */
class EdgeInitTask implements Runnable {
	
	final LoginExternalPlugin plugin;
	
	public EdgeInitTask(LoginExternalPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void run() {
		try {
			Context context = LauncherApplication.getContext();
			// 初始化Edge
			EdgeRiskAnalyzer.getInstance(context).initialize();
		} catch (Throwable throwable) {
			AliUserLog.e("LoginExternalPlugin", "init edge error", throwable);
		}
	}

}
