/*
 * Builds a device identity string from the bus app id by encoding it three times in a row, each
 * time encoding the previous result, and then joining the three outputs.
 */
package com.meizu.tsmagent.identity;

import com.meizu.tsmagent.server.DeviceInfo2;
import com.meizu.tsmagent.util.CryptoUtils;

/**
 * <p>
 * Singleton pattern
 * <p/>
 */
public class IdentityProvider {

    private static IdentityProvider instance;

    public static IdentityProvider getInstance() {
        if (instance == null) {
            instance = new IdentityProvider();
        }
        return instance;
    }

    private IdentityProvider() {

    }

    public String getIdentity() {
        return buildIdentity();
    }

    private String buildIdentity() {

        String base64First = CryptoUtils.encode(DeviceInfo2.getBusAppId());
        String base64Second = CryptoUtils.encode(base64First);
        String base64Third = CryptoUtils.encode(base64Second);
        // Keeps the first 84 characters; if the three outputs together are shorter than that,
        // substring throws StringIndexOutOfBoundsException.
        return (base64First + base64Second + base64Third).substring(0, 84);
    }

}
