/*
 * Holds one key and value string pair plus a number, tied to an EventList, and writes them as a
 * three-field JSON object. Unlike the EventRecord models, its toJsonObject is public.
 */
package cn.zenbedex.android.core.fql.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemProperty
{
    private String key;
    private String value;
    private int number;
    private EventList eventList;

    //constructor
    public SystemProperty(EventList paramEventList, String paramString1, String paramString2, int paramKey) {
        // key and value are first set to empty strings and then overwritten right away by the
        // arguments. paramKey is stored as number.
        eventList = paramEventList;
        key = "";
        value = "";
        key = paramString1;
        value = paramString2;
        number = paramKey;
    }

    public final JSONObject toJsonObject()
    {
        JSONObject jObj = new JSONObject();
        try{
            // Field names come from EventList.decodeString at each call. The number is written
            // between key and value.
            jObj.put(EventList.decodeString("",60),key);
            jObj.put(EventList.decodeString("",94),number);
            jObj.put(EventList.decodeString("",53),value);
        }catch(JSONException ex){
            // On JSONException the caller gets null instead of a partial object.
            jObj = null;
        }
        return jObj;
    }

}
