/*
 * Stand-in for the eID SDK's identity-card record under its obfuscated name (com.ixlano.eidapi.c_2,
 * vendor eID SDK, not served). The same record as EidCard, read through the SDK's short accessors.
 */
package com.ixlano.eidapi;

public class c_2 extends EidCard {
    public String a() { return address; }
    public String b() { return authority; }
    public String c() { return cardNo; }
    public String d() { return day; }
    public String e() { return endDate; }
    public String f() { return month; }
    public String g() { return name; }
    public String h() { return nationality; }
    public byte[] i() { return photo; }
    public String j() { return sex; }
    public String k() { return startDate; }
    public String l() { return year; }
}
