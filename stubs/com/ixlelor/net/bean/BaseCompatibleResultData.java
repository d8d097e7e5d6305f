// Stand-in for the instalment-pay SDK's result base (outside code): result code, message and the parse step.
package com.ixlelor.net.bean;

import org.json.JSONObject;

public abstract class BaseCompatibleResultData {
    public int result = -1;
    public String resInfo = "";

    public abstract boolean parseData(JSONObject jsonObject) throws Exception;
}
