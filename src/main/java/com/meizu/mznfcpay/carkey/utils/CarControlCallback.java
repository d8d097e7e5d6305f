/*
 * Turns the outcome of a car control command from the digital key SDK into a Result and completes
 * the given TimedAsyncWait with it. The command and parameter are kept for logging and for one
 * special error case in onError. onResult always yields a success Result whose data holds the
 * mapped state code.
 */
package com.meizu.mznfcpay.carkey.utils;

import android.text.TextUtils;

import com.velnevio.digitalkey.DigitalKeyCallback;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;

import log.Logger2;

/**
 * 车控操作结果回调
 */
public class CarControlCallback extends DigitalKeyCallback<Integer> {
    private final TimedAsyncWait callback;
    private final String command;
    private final String param;

    public CarControlCallback(String command, String param, TimedAsyncWait callback) {
        this.command = command;
        this.param = param;
        this.callback = callback;
    }

    @Override
    public void onResult(Integer result) {
        Logger2.warn("CCCCarKeyHelper", "onResult doCarControl : [" + command + ", "
                + param + "] = " + result);

        // Only a result of exactly 0 maps to 1003; any other value, negatives included, maps to
        // 1002, and the message ends in off or on to match.
        int data = result == 0 ? 1003
                : 1002; // 车控结果：门关闭，门打开
        String message = "send>[" + command + ", " + param + "] ret>"
                + (result == 0 ? "off" : "on");

        Result controlResult = Result.newSuccess()
                .setMessage(message)
                .setData(data);
        callback.complete(controlResult);
    }

    @Override
    public void onError(Throwable throwable) {
        // A null throwable gives an empty message, which cannot match the PANIC_ALARM case and so
        // ends as a failure Result with empty text.
        final String msg = throwable != null ? throwable.getMessage() : "";
        Logger2.warn("CCCCarKeyHelper", "onError doCarControl: " + msg);

        if (TextUtils.equals(command, "PANIC_ALARM")
                && TextUtils.equals("RKE_ACTION_EXECUTION_ABNORMAL", msg)) {// 寻车时该异常当成成功处理
            Result result = Result.newSuccess().setData(1002);
            callback.complete(result);
            return;
        }
        Result result = Result.newFailure().setMessage(msg);
        callback.complete(result);
    }
}
