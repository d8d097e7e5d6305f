/*
 * Stand-in for the eID SDK's service client (com.ixlano.eidapi.b_2, vendor eID SDK, not served).
 * The real client binds the phone's eID service, which drives the eID applet in the SE. Neither
 * exists here: this client answers from a plain device state (DEVICE) that starts as "no eID
 * applet" (state 1, uninstalled) and that a test may set. Starting (k) makes it ready at once.
 * The certificate's key agreement (applyeIDCertificate, installeIDCertificate) carries the names
 * of the eID service calls it stands for (IEidService).
 */
package com.ixlano.eidapi;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

public class b_2 {

    /** The device the client talks to: eID state, card and applet data. */
    public static class Device {
        public int state = 1;
        public c_2 idCard;
        public d_2 info;
        public String eidCode;
        /** The key-agreement phase the applet waits in: 0 none, 1 or 2 for that server reply. */
        public int phase;
        public final Map<String, e_2> cards = new HashMap<>();

        public void reset() {
            state = 1;
            idCard = null;
            info = null;
            eidCode = null;
            phase = 0;
            cards.clear();
        }
    }

    public static final Device DEVICE = new Device();

    private boolean started;

    public b_2(Context context) {
    }

    /** Starts (binds) the eID service. */
    public void k(Context context) {
        started = true;
    }

    /** Whether the service is bound. */
    public boolean D() {
        return started;
    }

    /** Whether the eID is ready to use (a certificate is installed). */
    public boolean A() {
        return DEVICE.state == 3;
    }

    /** The eID state (1 uninstalled, 2 installed, 3 certificate, 4 personalized, 0x2f error). */
    public int z() {
        return DEVICE.state;
    }

    public boolean a(long cardId) {
        return DEVICE.idCard != null;
    }

    public String j() {
        return DEVICE.eidCode;
    }

    public boolean m(int cardId) {
        return DEVICE.idCard != null;
    }

    public int n(long cardId) {
        return DEVICE.state;
    }

    public c_2 w(int source) {
        return DEVICE.idCard;
    }

    public d_2 x() {
        return DEVICE.info;
    }

    public String p(long capabilityType, int type) {
        return DEVICE.idCard == null ? null : Base64.encodeToString((capabilityType + ":" + type).getBytes(), Base64.NO_WRAP);
    }

    public String q(long capabilityType, int source, byte[] data, int destType) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public String r() {
        return Long.toHexString(System.nanoTime());
    }

    public String s(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public String v(int type) {
        c_2 card = DEVICE.idCard;
        return card == null ? null : card.g();
    }

    public String y(String id) {
        return id == null ? null : Base64.encodeToString(id.getBytes(), Base64.NO_WRAP);
    }

    public e_2 B(String aid) {
        return DEVICE.cards.get(aid);
    }

    public String C(String aid) {
        e_2 card = DEVICE.cards.get(aid);
        return card == null ? null : card.aid;
    }

    /**
     * The applet's phase-1 key-agreement packet for a certificate; null unless the eID instance is
     * installed (state 2).
     */
    public String applyeIDCertificate() {
        if (DEVICE.state != 2) {
            return null;
        }
        DEVICE.phase = 1;
        return Base64.encodeToString(("PH1:" + Long.toHexString(System.nanoTime())).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Hands a server reply to the applet: the phase-1 reply gives its phase-2 packet, the phase-2
     * reply installs the certificate (state 3) and gives "". An empty or unexpected reply gives null.
     */
    public String installeIDCertificate(String cert) {
        if (cert == null || cert.isEmpty() || DEVICE.phase == 0) {
            return null;
        }
        if (DEVICE.phase == 1) {
            DEVICE.phase = 2;
            return Base64.encodeToString(("PH2:" + cert).getBytes(), Base64.NO_WRAP);
        }
        DEVICE.phase = 0;
        DEVICE.state = 3;
        DEVICE.eidCode = Integer.toHexString(cert.hashCode());
        return "";
    }
}
