/*
 * Immutable holder of left, top, right and bottom integer insets with value equality. The
 * constructor is private and only EMPTY calls it, so the all-zero EMPTY is the only instance.
 */
package com.meizu.common.widget;

class Insets {

    /**
     * Insets with no effect (all insets equal to zero)
     */
    public static final Insets EMPTY = new Insets(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    private Insets(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        Insets insets = (Insets) other;
        if (bottom != insets.bottom) {
            return false;
        }
        if (left != insets.left) {
            return false;
        }
        if (right != insets.right) {
            return false;
        }
        return top == insets.top;
    }

    @Override
    public int hashCode() {
        // Folds the four fields in left, top, right, bottom order with multiplier 31; the same
        // four fields are compared in equals.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public String toString() {
        return "Insets{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }
}
