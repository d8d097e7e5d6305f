/*
 * Stand-in for the push SDK's message base com.meizu.cloud.pushsdk.handler.MzPushMessage (the maker's SDK,
 * not served by any registry). The tree only extends it (PushMessageExData) and reads none of its own
 * members, so it carries none.
 */
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
}
