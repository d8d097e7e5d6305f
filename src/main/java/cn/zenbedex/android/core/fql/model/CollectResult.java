/*
 * Serializable holder for the outcome of one collection, tied to the DeviceInfo it was created
 * for.
 */
package cn.zenbedex.android.core.fql.model;

import java.io.Serializable;

/**
 * 采集结果
 */
public final class CollectResult implements Serializable {

    public boolean success;

    public String message;

    public Object data;

    private DeviceInfo deviceInfo;

    /**
     * Starts as a failure with an empty message and no data until a caller sets them.
     */
    public CollectResult(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        data = null;
        message = "";
        success = false;
    }
}
