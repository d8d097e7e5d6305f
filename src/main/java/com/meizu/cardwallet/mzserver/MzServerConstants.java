/*
 * Groups enum value sets used toward the server, plus two pairs of parallel arrays: each name in
 * idvFieldNames or cardFieldNames matches the int at the same index in its lengths array, so both
 * arrays of a pair must be edited together.
 */
package com.meizu.cardwallet.mzserver;

public class MzServerConstants {

    public static enum CardStatus {
        INITIAL, PERSONALIZED, ACTIVE, DELETED, SUSPENDED;
    }

    public static enum IdvMethods {
        OTPSMS
    }

    public static enum DeviceManageEvent {
        LOCK_DEVICE, WIPE_DEVICE
    }

    public static enum DeleteCardReason {
        USER_DELETION
    }

    public static enum DeleteCardStatus {
        DELETED
    }

    public static enum TncStatus {
        ACCEPTED, SKIPPED
    }

    final static String[] idvFieldNames = new String[] {
        "pan", "msisdn", "pin"
    };

    final static int[] idvFieldLengths = new int[] {
        8, 4, 9
    };

    final static String[] cardFieldNames = new String[] {
        "pan", "expiryDate", "msisdn", "cvn2"
    };

    final static int[] cardFieldLengths = new int[] {
        8, 12, 4, 11
    };
}
