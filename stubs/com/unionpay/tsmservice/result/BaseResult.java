// Stand-in for the UnionPay TSM SDK's result base class (com.unionpay.tsmservice.result.BaseResult):
// each result of a TSM service call is a Parcelable that reads itself from and writes itself to JSON.
package com.unionpay.tsmservice.result;

import android.os.Parcelable;

import org.json.JSONObject;

public abstract class BaseResult implements Parcelable {

    public abstract void initWithJSONObject(JSONObject jsonObject);

    public abstract JSONObject toJSONObject();
}
