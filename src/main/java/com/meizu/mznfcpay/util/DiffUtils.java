package com.meizu.mznfcpay.util;

/**
 * List items that a changed list can be compared by (the lists the car key sharing screens
 * redraw): whether two items stand for the same thing, and whether they look the same.
 */
public class DiffUtils {

    /**
     * isSameObject may hold while hasSameContent does not: the same item with changed content.
     */
    public interface DiffItem {
        /** Same displayed content. */
        boolean hasSameContent(DiffItem other);

        /** Same thing (identity), whatever its content. */
        boolean isSameObject(DiffItem other);
    }
}
