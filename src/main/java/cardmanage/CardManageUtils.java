package cardmanage;

import cardtype.CardTypeChecker;

/**
 * Which entries of the home page's card-manage block the app can open: an entry that names no
 * card type (a plain link), or one of the card kinds the card screens manage.
 */
public final class CardManageUtils {
    private CardManageUtils() {
    }

    public static boolean isManageable(int cardType) {
        // Negative types are plain links and always pass; the aidless types and the union-plus
        // type 1112 pass besides the supported ones.
        return cardType < 0
                || CardTypeChecker.isSupported(cardType)
                || CardTypeChecker.isAidlessType(cardType)
                || cardType == CardTypeChecker.UNION_PLUS_TYPE;
    }
}
