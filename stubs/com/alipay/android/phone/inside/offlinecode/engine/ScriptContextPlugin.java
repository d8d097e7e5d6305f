/*
 * Stand-in for the Alipay "inside" SDK's script plugin com.alipay.android.phone.inside.offlinecode.engine.ScriptContextPlugin
 * (not served by any registry): what a transit-code script may call back into. The native functions it offers are not
 * in the tree; here it only names itself to the engine.
 */
package com.alipay.android.phone.inside.offlinecode.engine;

public class ScriptContextPlugin {
    public String getName() {
        return "scriptContext";
    }
}
