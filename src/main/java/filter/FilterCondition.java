package filter;

import java.util.Arrays;
import java.util.Date;

/**
 * What the trade records are narrowed to: a date range (with its preset label, null for a custom
 * range), the card kinds and the trade types. A null field means no restriction.
 */
public class FilterCondition {
    public String dateLabel;
    public Date[] dates;
    public int[] cardTypes;
    public String[] tradeTypes;

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array, so unrestricted fields show as null.
        return "FilterCondition{" +
                "dateLabel='" + dateLabel + '\'' +
                ", dates=" + Arrays.toString(dates) +
                ", cardTypes=" + Arrays.toString(cardTypes) +
                ", tradeTypes=" + Arrays.toString(tradeTypes) +
                '}';
    }
}
