/*
 * Stand-in for the usage-stats SDK's com.meizu.statsapp.v3.lib.plugin.net.NetResponse (the maker's SDK, not
 * served by any registry): an HTTP reply. Only its type is used here (the deprecated netRequest makes no request
 * and returns none).
 */
package com.meizu.statsapp.v3.lib.plugin.net;

public class NetResponse {
}
