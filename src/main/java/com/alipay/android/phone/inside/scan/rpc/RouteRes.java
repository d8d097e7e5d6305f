/*
 * Serializable result of the route call; ScanCodeService reads only success and resultCode.
 */
package com.alipay.android.phone.inside.scan.rpc;

import java.io.Serializable;

public class RouteRes implements Serializable {
    public String memo;
    public int resultCode;
    public String routeInfos;
    public boolean success;
}
