/*
 * Packs a status code and a detail code, tied to an EventRecorder, into a JSON object with a fixed
 * tag field. The object is built on demand.
 */
package cn.zenbedex.android.core.fql.model;

import org.json.JSONException;
import org.json.JSONObject;

final class StatusInfo extends EventRecord
{

    private int detail;
    private int status;

    private EventRecorder recorder;

    /**
     * The first int becomes status and the second becomes detail, so swapping the arguments swaps
     * the two JSON fields.
     */
    public StatusInfo(EventRecorder paramEventRecorder, int paramInt1, int paramInt2)
    {
        super(paramEventRecorder);
        recorder = paramEventRecorder;
        status = paramInt1;
        detail = paramInt2;
    }

    @Override
    final JSONObject toJsonObject()
    {
        JSONObject jObj = new JSONObject();
        try{
            // Key names are decoded through EventRecorder at each call. The third field is a
            // constant tag shared by every StatusInfo.
            jObj.put(EventRecorder.decodeString("",121),status);
            jObj.put(EventRecorder.decodeString("",100),detail);
            jObj.put(EventRecorder.decodeString("",22),EventRecorder.decodeString("",111));
        }catch(JSONException ex){
            // Any JSONException gives null, never a partial object.
            jObj = null;
        }
        return jObj;
    }

}
