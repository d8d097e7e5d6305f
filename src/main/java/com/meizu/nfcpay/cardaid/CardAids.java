package com.meizu.nfcpay.cardaid;

/**
 * Applet AIDs the app names by role (car keys, eID, DCEP, UWB wrapper, door cards, T-Union transit
 * cards), and the checks that sort an AID into one of these roles. The T-Union AIDs follow the
 * scheme of the city AIDs in tsmagent.se.SEConstants (A000000632010106 + city code + name), the door
 * card AIDs the Mifare instances listed there.
 */
public class CardAids {

    /** CCC digital car key applet instance; several car keys share it. */
    public static final String DK_AID = "A000000809434343444B417631";
    /** Load files of the digital key applet, one per SE vendor. */
    public static final String DK_ELF_AID = "A000000809434343444B4100";
    public static final String DK_GDX_ELF_AID = "A000000809434343444B4147";
    public static final String DK_TMS_ELF_AID = "A000000809434343444B4154";

    /** BYD NFC car key package; each key is an instance whose AID starts with it. */
    public static final String BYD_CAP = "A00000080942594401";
    /** Lynk & Co NFC car key instance. */
    public static final String CAR_KEY_LYNKCO_NFC = "A0000008094C594E4B434F4E4643";

    public static final String EID_AID = "A000000632654944000001";

    public static final String DCEP_SSD_AID = "A0000006324443455053534400";
    public static final String DCEP_ACCOUNT_AID = "A000000632444345504143434F554E54";

    /** Secure UWB service wrapper applet, and its load file on TMS-managed SEs. */
    public static final String SUS_WRAPPER_AID = "A00000086753555357524150";
    public static final String SUS_TMS_WRAPPER_AID = "A0000008675355535752415054";

    /** AMSD of the Mifare (door card) applet. */
    public static final String SNB_TAI_AMSD = "A0000003B0414D53442053425400";
    /** Load file of the encrypted Mifare applet (its instances are the *21* door card AIDs). */
    public static final String SNB_ENCRYPTED_MIFARE_LOAD_FILE_AID = "A0000003964D344D20";

    /** Door cards: Mifare instances, the plain one (11) and the encrypted one (21). */
    private static final String ENTRANCE_AID_PREFIX = "A0000003964D344D";
    public static final String ENTRANCE_MIFARE_AID = "A0000003964D344D114D45495A554D46";
    public static final String ENTRANCE_ENCRYPTED_MIFARE_AID = "A0000003964D344D214D45495A554D46";

    /** Lingnan Tong T-Union cards: MOT 2 instance, and the city card with the same issuer suffix. */
    public static final String LNT_MOT2_AID = "A0000006320101065800022058100000";
    /**
     * Differs from LNT_MOT2_AID in its first eight bytes and shares its last eight.
     */
    public static final String LNT_CITY_AID = "5943542E555345525800022058100000";

    /** Tianfu Tong (Chengdu) T-Union card. */
    public static final String TFT_AID = "A00000063201010661004348454E4744";

    /**
     * Case-insensitive prefix match. The AID must be longer than BYD_CAP, so the package id itself
     * does not count; BYD_CAP + "01" does.
     */
    public static boolean isBydInstanceAid(String aid) {
        return aid != null && aid.toUpperCase().startsWith(BYD_CAP) && aid.length() > BYD_CAP.length();
    }

    /** A door card instance (not a Mifare package or load file, which are shorter). */
    public static boolean isEntranceCardAid(String aid) {
        // The length must equal the full instance AID (32 hex chars). This excludes
        // SNB_ENCRYPTED_MIFARE_LOAD_FILE_AID, which has the prefix but is shorter.
        return aid != null && aid.length() == ENTRANCE_MIFARE_AID.length()
                && aid.toUpperCase().startsWith(ENTRANCE_AID_PREFIX);
    }

    /** Car keys: the car's reader selects them itself, whatever the default card is. */
    public static boolean isDirectSelectableCard(String aid) {
        // The two fixed instances match exactly, ignoring case; other keys match by the BYD_CAP
        // prefix.
        return aid != null && (DK_AID.equalsIgnoreCase(aid) || CAR_KEY_LYNKCO_NFC.equalsIgnoreCase(aid)
                || isBydInstanceAid(aid));
    }

    /**
     * Null gives false, since equalsIgnoreCase is called on the constant.
     */
    public static boolean isLntMOT2(String instanceId) {
        return LNT_MOT2_AID.equalsIgnoreCase(instanceId);
    }

    public static boolean isLntMOT2CityAid(String aid) {
        // True for either AID of the Lingnan Tong T-Union card.
        return isLntMOT2(aid) || LNT_CITY_AID.equalsIgnoreCase(aid);
    }

    public static boolean isTft(String aid) {
        return TFT_AID.equalsIgnoreCase(aid);
    }
}
