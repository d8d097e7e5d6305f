/*
 * Holds the configuration of one homepage section. This covers its type, orientation, title and
 * background, an optional more link, and a list of items placed on a grid by row and column.
 * Nested classes describe the background, the more link, the items and their text elements. Items
 * derive a function id, card class and card type from query parameters of their action URI. Grid
 * helpers scan the items to size the grid and pick out one row or column.
 */
package com.meizu.mznfcpay.homepage.model;

import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.meizu.mznfcpay.alipaycode.ui.activity.QrCodeScanActivity;
import com.meizu.mznfcpay.util.FontUtils;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;

@Keep
public class HomeTypeDataModel extends BaseConfigModel {
    public String type;
    public String orientation;
    public String title;

    public Background background;
    public More more;
    public ArrayList<Item> items;
    /**
     * Starts at 4 unless overwritten.
     */
    public int columns = 4;
    public int interval;

    public int func_id = -1111;
    public int force_show_count = 8;
    
    @Keep
    public static class More extends IItem {
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            More more = (More) obj;
            // Only text and action decide equality; icon, colors and sizes are ignored.
            return TextUtils.equals(text, more.text) && TextUtils.equals(action, more.action);
        }
    }

    @Keep
    public static class Background {
        public String color;
        public String image;
        public int imageHeight;
        public int animatable;
        public int[] cornerRadius;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            Background that = (Background) obj;
            // animatable is not compared; cornerRadius arrays match when they are the same
            // reference or both non-null with equal contents, so one null and one non-null differ.
            return TextUtils.equals(color, that.color) &&
                    TextUtils.equals(image, that.image) &&
                    imageHeight == that.imageHeight &&
                    (cornerRadius == that.cornerRadius ||
                            (cornerRadius != null && that.cornerRadius != null && Arrays.equals(cornerRadius, that
                                    .cornerRadius)));
        }
    }

    @Keep
    public static class Item extends IItem {
        public Element[] leftElements;
        public Element[] rightElements;
        public Element[] middleElements;
        public String smallIcon;

        public String[] texts;

        public int row;
        public int column;

        @Keep
        public static class Element extends IItem {
            public String textFont;
            public int[] marginsPx;
            public String textBgHighlightNumber;
            public String[] textDrawables;
            public int[] textDrawableSizes;

            /**
             * Loaded from textFont on first use and then reused, so a later change to textFont is
             * not picked up.
             */
            private Typeface mTypeface;

            public void applyTypeface(TextView textView) {
                // With no textFont the view keeps its current typeface.
                if (textFont != null) {
                    if (mTypeface == null) {
                        mTypeface = FontUtils.getTypeface(textFont);
                    }
                    textView.setTypeface(mTypeface);
                }
            }
        }

        @Keep
        public static class PromoTag extends IItem {
        }

        @Keep
        public static class Button extends IItem {
        }

        public PromoTag promoTag;
        public Button button;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            Item item = (Item) obj;
            // Items match on grid position, icon and action; text, elements and tags are ignored.
            return row == item.row &&
                    column == item.column &&
                    TextUtils.equals(icon, item.icon) &&
                    TextUtils.equals(action, item.action);
        }

        public String getAction() {
            if (getCardClass() == 3) {
                return String.format("activity://%s?%s=%d", QrCodeScanActivity.class.getName(), "card_class", 3);
            } else {
                return action;
            }
        }

        public int getFunctionId() {
            if (action != null) {
                Uri uri = Uri.parse(action);
                String funcId = uri.getQueryParameter("func_id");
                if (funcId != null && funcId.length() > 0 && TextUtils.isDigitsOnly(funcId)) {
                    return Integer.parseInt(funcId);
                }
            }
            return -1;
        }

        /**
         * Same parsing as getFunctionId for card_class; getAction relies on it to spot class 3.
         */
        public int getCardClass() {
            if (action != null) {
                Uri uri = Uri.parse(action);
                String cardClass = uri.getQueryParameter("card_class");
                if (cardClass != null && cardClass.length() > 0 && TextUtils.isDigitsOnly(cardClass)) {
                    return Integer.parseInt(cardClass);
                }
            }
            return -1;
        }

        /**
         * Same parsing for card_type, returning -1 when absent or not all digits.
         */
        public int getCardType() {
            if (action != null) {
                Uri uri = Uri.parse(action);
                String cardType = uri.getQueryParameter("card_type");
                if (cardType != null && cardType.length() > 0 && TextUtils.isDigitsOnly(cardType)) {
                    return Integer.parseInt(cardType);
                }
            }
            return -1;
        }
    }

    public int getColumnCount() {
        // Returns the highest column index plus one, e.g. columns 0, 2, 1 give 3; an empty list
        // gives 0, and unlike getItemsInRow a null items list throws.
        int columnCount = 0;
        for (Item item : items) {
            if (item.column >= columnCount) {
                columnCount = item.column + 1;
            }
        }
        return columnCount;
    }

    public int getRowCount() {
        // Highest row index plus one, with the same empty and null behavior as getColumnCount.
        int rowCount = 0;
        for (Item item : items) {
            if (item.row >= rowCount) {
                rowCount = item.row + 1;
            }
        }
        return rowCount;
    }

    public ArrayList<Item> getItemsInRow(int row) {
        // This local list shadows the field; matches keep their original order, and a null field
        // yields an empty list.
        ArrayList<Item> items = new ArrayList<>();
        if (this.items != null) {
            for (Item item : this.items) {
                if (item.row == row) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public ArrayList<Item> getItemsInColumn(int column) {
        ArrayList<Item> items = new ArrayList<>();
        if (this.items != null) {
            for (Item item : this.items) {
                if (item.column == column) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public boolean hasData() {
        return this.items != null && !this.items.isEmpty();
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public boolean hasMore() {
        // Requires both text and action to be non-empty, not just a non-null more.
        return more != null && !TextUtils.isEmpty(more.text) && !TextUtils.isEmpty(more.action);
    }
}
