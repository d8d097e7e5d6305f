package com.meizu.cardwallet.buscard;

import android.content.Context;

import com.meizu.cardwallet.mifare.MifareCard;
import com.meizu.cardwallet.data.Card;

import java.security.InvalidParameterException;

/**
 * Creates bus cards by bus type or AID.
 */
public class BusCardFactory{
    /** Creates the card matching the given bus type.
     * @param context        App context.
     * @param busType        Bus type or AID telling what kind of card it is.
     * @param spName         Param passed to LntBusCard.
     * @param spVersion      Param passed to LntBusCard.
     * @return               The created card.
     */
    public static Card createCard(Context context, String busType, String spName, String spVersion){
        // The switch accepts either an AID or a numeric bus type, and both map to the same card
        // class. A switch on a String throws NullPointerException when busType is null.
        String aid = busType;
        BusCardSnb mCard;
        switch(aid){
            case BusConstants.SZT_AID:
            case BusConstants.TYPE_BUS_SZT:
                mCard = new SztBusCard(context);
                break;
            case BusConstants.CQT_AID:
            case BusConstants.TYPE_BUS_CHONGQING:
                mCard = new CqtBusCard(context);
                break;
            case BusConstants.SUZT_AID:
            case BusConstants.TYPE_BUS_SUZHOU:
                mCard = new SuztBusCard(context);
                break;
            case BusConstants.WHT_AID:
            case BusConstants.TYPE_BUS_WUHAN:
                mCard = new WhtBusCard(context);
                break;
            case BusConstants.LNT_AID:
            case BusConstants.TYPE_BUS_LINGNAN:
                // Only the LNT card uses spName and spVersion; every other branch ignores them.
                mCard = new LntBusCard(context, spName, spVersion);
                break;
            case BusConstants.BJT_AID:
            case BusConstants.TYPE_BUS_BEIJING:
                mCard = new BjtBusCard(context);
                break;
            case BusConstants.TZT_AID:
            case BusConstants.TYPE_BUS_TAIZHOU:
                mCard = new TztBusCard(context);
                break;
            // These two labels are literals, not BusConstants. All case labels must be distinct
            // constants, so a new constant that equals an existing label will not compile.
            case "A0000003964D344D114D45495A554D46":
            case "1000000":
                mCard = new MifareCard(context);
                break;
            default:
                // Unknown values fail here, so createCard never returns null.
                throw new InvalidParameterException("Invalid busType " + busType);
        }
        return mCard;
    }

    private static String logTag = "BusCardFactory";

}
