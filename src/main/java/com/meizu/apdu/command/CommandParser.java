/*
 * Turns a content string and a card type into a list of ApduRequest by calling a static method of
 * a dynamically loaded class through Reflector, then wrapping each element it returns. A null
 * result or any failure yields null rather than an empty list, so callers must check for null.
 */
package com.meizu.apdu.command;

import android.util.Log;

import com.meizu.apdu.common.Reflector;

import java.util.LinkedList;

public class CommandParser{
    private static final String TAG = "";

    public static LinkedList<ApduRequest> getCmds(String content, int cardType) {
        LinkedList<ApduRequest> requests;
        try {
            LinkedList pCommands        = (LinkedList)
                    Reflector.invokeStatic("",
                                          new Object[] {content, cardType},
                                          "", String.class, int.class);
            // Starting from null makes a null result from the reflected call come back to the
            // caller as null.
            requests = null;
            if (pCommands != null) {
                requests = new LinkedList<ApduRequest>();
                for (Object pCommand : pCommands) {
                    // Every element is wrapped whatever its type; an element ApduRequest rejects
                    // still adds an entry with default fields.
                    requests.add(new ApduRequest(pCommand));                    
                }
            } else {
                Log.d(TAG, "getCmds requests == null");
            }
        } catch (Exception e) {
            Reflector.logReflectFailure(e);
            requests = null;
        }
        return requests;
    } 
}
