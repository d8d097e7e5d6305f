/*
 * Delivers a car-key result model to bus subscribers. The private constructor means postResult is
 * the only way to create one, and it posts only when a subscriber exists.
 */
package com.meizu.mznfcpay.carkey.eventbus;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.carkey.model.CarKey;
import com.meizu.mznfcpay.carkey.model.CarKeyResultModel;

import eventbus.EventBusHelper;

@Keep
public final class CarKeyConsumeEvent {
    public CarKeyResultModel<CarKey> resultModel;

    private CarKeyConsumeEvent(CarKeyResultModel<CarKey> resultModel) {
        this.resultModel = resultModel;
    }

    public static void postResult(CarKeyResultModel<CarKey> resultModel) {
        if (EventBusHelper.getDefault().hasSubscriberForEvent(CarKeyConsumeEvent.class)) {
            EventBusHelper.getDefault().post(new CarKeyConsumeEvent(resultModel));
        }
    }

    /**
     * A null model yields -1, so subscribers get a failure code without a null check of their own.
     */
    public int getResultCode() {
        if (resultModel == null) {
            return -1;
        }
        return resultModel.getResultCode();
    }

    public String getResultMsg() {
        if (resultModel == null) {
            // This fixed unknown-error message stands in for the model's message when the model is
            // null.
            return "未知错误，请稍后重试";
        }
        return resultModel.getResultMsg();
    }

    @Override
    public String toString() {
        return "CarKeyConsumeEvent/, resultModel:" + resultModel + "}";
    }
}
