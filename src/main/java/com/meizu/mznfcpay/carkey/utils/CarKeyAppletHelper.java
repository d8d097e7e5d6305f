package com.meizu.mznfcpay.carkey.utils;

import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

/**
 * The SE side of the makers' own NFC car keys (BYD): one applet package (CardAids.BYD_CAP) and,
 * per brand, an instance whose AID is the package AID with the brand id (CarKeyUtils.toInstanceId).
 */
public class CarKeyAppletHelper {
    /** TSM applet-manage operations for the brand's instance. */
    public static final String OPERATION_INSTALL = "installBydNfcDk";
    /**
     * The same two operation names serve every brand. The brand only shows in the instance AID.
     */
    public static final String OPERATION_PERSONALIZE = "personalizeBydNfcDk";

    /** The package is on the SE. */
    public static boolean isCapLoaded() {
        // Only a result of 1 counts as loaded. Any other result counts as not loaded.
        return SEManager.getInstance().isAppInstalled(CardAids.BYD_CAP) == 1;
    }

    /**
     * This is the package AID followed by the brand id as four hex digits (see
     * CarKeyUtils.toInstanceId).
     */
    public static String getInstanceAid(int brandId) {
        return CarKeyUtils.toInstanceId(brandId);
    }

    public static String appletInstanceId(int brandId) {
        return getInstanceAid(brandId);
    }

    public static String getCardAid(int brandId) {
        return getInstanceAid(brandId);
    }

    public static String getAid(int brandId) {
        return getInstanceAid(brandId);
    }

    /** Installs the brand's instance (it is not on the SE yet). */
    public static String getInstallOperation(int brandId) {
        // The brand id is not used: every brand installs with the same operation.
        return OPERATION_INSTALL;
    }

    /** What is done to an instance that is on the SE: it is personalised for the car. */
    public static String appletAction(int brandId) {
        return OPERATION_PERSONALIZE;
    }
}
