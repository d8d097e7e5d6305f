/*
 * Stand-in for the eID SDK's applet information record (com.ixlano.eidapi.d_2, vendor eID SDK, not
 * served): versions, maker and the id carrier of the eID applet.
 */
package com.ixlano.eidapi;

public class d_2 {
    public String agreeVersion;
    public String appletVersion;
    public String idCarrierEx;
    public String carrierType;
    public String cosVersion;
    public String developer;
    public String fwVersion;
    public String guiEnvType;
    public String idCarrier;
    public String issuerOrg;

    public String b() { return agreeVersion; }
    public String c() { return appletVersion; }
    public String d() { return idCarrierEx; }
    public String e() { return carrierType; }
    public String f() { return cosVersion; }
    public String g() { return developer; }
    public String h() { return fwVersion; }
    public String i() { return guiEnvType; }
    public String j() { return idCarrier; }
    public String k() { return issuerOrg; }
}
