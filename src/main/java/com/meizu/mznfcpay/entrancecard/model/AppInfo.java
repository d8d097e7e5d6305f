/*
 * Plain data holder for one slot's app code, instance ID and card UID. Its JSON names are fixed by
 * @SerializedName and @Keep, so shrinking does not rename the fields.
 */
package com.meizu.mznfcpay.entrancecard.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AppInfo {
	public @SerializedName("appCode") String appCode;
    public @SerializedName("instanceID") String instanceID;
    public @SerializedName("cardUID") String cardUID;
    
    /**
     * obtain leaves cardUID null; AppInfoRegistry.prepareOpenCard fills it in.
     */
    public static AppInfo obtain(String appCode, String instanceID) {
    	AppInfo appInfo = new AppInfo();
    	appInfo.appCode = appCode;
    	appInfo.instanceID = instanceID;
    	return appInfo;
    }

    @Override
    public String toString() {
        return "AppInfo{appCode=" + this.appCode + ", instanceID=" + this.instanceID + ", cardUID=" + this.cardUID + "}";
    }

}
