/*
 * Stand-in for the maker's push SDK class com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus (not served by any
 * registry): a push service status reply (app id, code, message).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicStatus {
}
