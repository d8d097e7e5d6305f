// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.event.impl.LogEvent: a page's log
// action: each of its params is recorded as a statistics event of the biz.
package com.alipay.android.app.flybird.ui.event.impl;

import com.alipay.android.app.statistic.StatisticManager;

import java.util.Map;

public class LogEvent {
    public void submitLog(int bizId, Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            StatisticManager.recordEvent("log" + bizId, entry.getKey(), entry.getValue());
        }
    }
}
