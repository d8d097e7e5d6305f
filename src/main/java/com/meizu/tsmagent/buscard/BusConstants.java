/*
 * Holds shared constants and helpers for bus cards: two-digit city codes, a device serial that is
 * read once and cached, and a check for numeric strings.
 */
package com.meizu.tsmagent.buscard;

import android.os.Build;

public class BusConstants {

    public static String value = null;
    public static String serial = null;

    /**
     * value() returns the two-digit code; SztBusCard uses GuangZhou's "01" as one of its default
     * city codes.
     */
    public enum CityCode {

        WholeProvince("00"),     //全省
        GuangZhou("01"),
        FoShan("11"),
        ShenZhen("20"),
        ZhuHai("25"),
        ShanWei("30"),
        JiangMen("35"),
        ZhaoQing("40"),
        ZhongShan("42"),
        DongGuan("45"),
        HuiZhou("48"),
        ZhanJiang("50"),
        ShanTou("51"),
        ShaoGuan("52"),
        HeYuan("53"),
        YangJiang("54"),
        QingYuan("55"),
        MaoMing("56"),
        MeiZhou("57"),
        ChaoZhou("58"),
        JieYang("59"),
        YunFu("60");                //云浮

        private final String mValue;

        CityCode(String city_code) {
            mValue = city_code;
        }

        public final String value() {
            return mValue;
        }
    }
    /**
     * Reads Build.SERIAL on the first call and reuses it afterwards; because serial is public, a
     * value stored there from outside is returned instead.
     */
    public static final String getSerial(){
        if (serial == null) {
            serial = Build.SERIAL;
        }
        return serial;
    }

    /**
     * Tries int first and then double, so "12", "1.5", " 7 " and "NaN" all give true, and "abc"
     * gives false. With null, Double.parseDouble throws NullPointerException from inside the first
     * catch, and that exception reaches the caller.
     */
    public static final boolean isNumeric(String str) {
        boolean flag = true;
        try {
            Integer.parseInt(str);
            return flag;
        } catch (NumberFormatException e1) {
            try {
                Double.parseDouble(str);
                return flag;
            } catch (NumberFormatException e2) {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }
}
