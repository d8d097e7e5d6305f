/*
 * Holds one row of a car key info list: its item type, whether a divider is drawn below it, a
 * title and value pair, and a warning flag, all set together through the constructor.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

public class CarKeyInfoListBean {
    //item类型
    public int itemType;
    //是否在底部显示灰线
    public boolean hasDivider = false;
    //左边的title
    public String title;

    //右边的值
    public String value;

    //数值的颜色
    public boolean hasWaring = false;

    public CarKeyInfoListBean(int itemType, boolean hasDivider, String title, String value, boolean hasWaring) {
        this.itemType = itemType;
        this.hasDivider = hasDivider;
        this.title = title;
        this.value = value;
        this.hasWaring = hasWaring;
    }
}
