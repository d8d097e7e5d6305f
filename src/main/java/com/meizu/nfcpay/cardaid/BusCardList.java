package com.meizu.nfcpay.cardaid;

import com.meizu.cardwallet.buscard.BusConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The transit cards the app knows by AID (the city cards of BusConstants and the T-Union cards of
 * CardAids), with their names; an AID found on the SE or the server is a bus card when it is here.
 */
public class BusCardList {
    /**
     * Unmodifiable, so every caller shares one list and none can change it. Two AIDs may map to
     * one name (old and new instances), so look cards up by AID, not by name.
     */
    private static final List<BusCard> CARDS = Collections.unmodifiableList(Arrays.asList(
            new BusCard(BusConstants.SZT_AID, "深圳通"),
            new BusCard(BusConstants.CQT_AID, "重庆畅通卡"),
            new BusCard(BusConstants.SUZT_AID, "苏州通"),
            new BusCard(BusConstants.WHT_AID, "武汉通"),
            new BusCard(BusConstants.BJT_AID, "北京一卡通"),
            new BusCard(BusConstants.BJT_OLD_AID, "北京一卡通"),
            new BusCard(BusConstants.LNT_AID, "岭南通"),
            new BusCard(BusConstants.LNT_NEW_AID, "岭南通"),
            new BusCard(BusConstants.TZT_AID, "台州公交卡"),
            new BusCard(CardAids.LNT_MOT2_AID, "岭南通交通联合卡"),
            new BusCard(CardAids.TFT_AID, "天府通")));

    public static List<BusCard> get() {
        return CARDS;
    }
}
