/*
 * Stand-in for the eID SDK's per-card information record (com.ixlano.eidapi.e_2, vendor eID SDK, not
 * served): the state of one card applet, by AID.
 */
package com.ixlano.eidapi;

public class e_2 {
    public String aid;
    public int status;
}
