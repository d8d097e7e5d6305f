/*
 * AID hex strings for SE applets. KNOWN_AIDS is the list that filterAppletBundles accepts, and
 * EMPTY_AIDS is the list that listNonSnbSeApps probes.
 */
package com.meizu.cardwallet.utils;

public class SnbConstants {
    public static final String[] EMPTY_AIDS = {};

    public static final String KNOWN_AIDS[] = {
        "535A542E57414C4C45542E454E56",
        "535558494E2E4D46",
        "A0000053425748544B",
        "315041592E5359532E4444463031",
        "5943542E55534552",
        "9156000014010001",
        "A0000003964D344D114D45495A554D46",   //Mifare
    };

    public static String AGREEMENT_KEY = "agreement";
    public static String AUTH_TOKEN_KEY = "authToken";
}
