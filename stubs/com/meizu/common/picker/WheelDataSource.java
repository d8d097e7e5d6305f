/*
 * Stand-in for the maker's common-widget class com.meizu.common.picker.WheelDataSource (not served by
 * any registry; WheelPicker is in the tree, this sibling is not): the texts of a wheel picker's rows.
 */
package com.meizu.common.picker;

import java.util.ArrayList;
import java.util.List;

public class WheelDataSource {

    private final List<String> data;

    public WheelDataSource(List<String> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    public int size() {
        return data.size();
    }

    public String get(int index) {
        return data.get(index);
    }
}
