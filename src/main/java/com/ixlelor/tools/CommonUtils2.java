/*
 * Static helpers for null-safe unboxing with defaults, emptiness tests across strings,
 * collections, maps, JSON arrays and object arrays, splitting a list into fixed-size chunks, a
 * repeat-click guard, IPv4 format checking and taking the last path segment. Only isRapidClick
 * keeps state, the class-wide lastClickTime, and it is synchronized so concurrent callers read and
 * update that time as one step. splitList relies on isEmptyValue to decide when there is nothing
 * to split.
 */
package com.ixlelor.tools;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * 常用的基础工具类函数，适合作为顶级类使用，所有方法都是静态方法
 *
 */
public final class CommonUtils2 {

    /**
     * Time in milliseconds of the last click that isRapidClick accepted; rapid clicks leave it
     * unchanged, and its initial zero makes the first call return false.
     */
    private static long lastClickTime;

    /**
     * LOG TAG
     */
    private static final String TAG = "BTCore.Util";

    /**
     * 防止实例化
     */
    private CommonUtils2() {
    }

    /**
     * 判断字段是否为简单类型
     *
     * @param field
     * @return
     */
    public static boolean isPrimitive(Field field) {
        String[] types = {"int", "char", "boolean", "long", "double", "float", "byte", "short"};
        // count ends at the index of the matching name, or at types.length when nothing matches;
        // for example an Integer field has the simple name "Integer", runs through all eight
        // entries and leaves count at 8, giving false.
        int count = 0;
        String filedType = field.getType().getSimpleName();

        for (int i = 0; i < types.length; i++) {
            if (filedType.equals(types[i])) {
                break;
            }
            count = count + 1;
        }

        return count > types.length - 1 ? false : true;
    }

    /**
     * 将Integer类型数据转换成int类型数据，如果对象为null返回0
     *
     * @param num
     * @return
     */
    public static int intOrZero(Integer num) {
        return num == null ? 0 : num;
    }

    /**
     * 将Long类型数据转换成long类型数据，如果对象为null则返回0
     *
     * @param num
     * @return
     */
    public static long longOrZero(Long num) {
        return num == null ? 0 : num;
    }

    /**
     * 将String转换成非空字符串，如果对象为null返回空字符串
     *
     * @param str
     * @return
     */
    public static String stringOrEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * 将Boolean转换成boolean类型数据，如果对象为null返回True
     *
     * @param bl
     * @return
     */
    public static boolean booleanOrTrue(Boolean bl) {
        return bl == null ? true : bl;
    }

    /**
     * 将Boolean转换成boolean类型数据，如果对象为null返回False
     *
     * @param bl
     * @return
     */
    public static boolean booleanOrFalse(Boolean bl) {
        return bl == null ? false : bl;
    }

    /**
     * 将Integer转换成int类型数据，如果对象为null则返回指定默认值
     *
     * @param num
     * @param default_value
     * @return
     */
    public static int intOrDefault(Integer num, int default_value) {
        return num != null ? num : default_value;
    }

    /**
     * 将Long转换成long类型数据，如果对象为null则返回指定默认值
     *
     * @param num
     * @param default_value
     * @return
     */
    public static long longOrDefault(Long num, long default_value) {
        return num != null ? num : default_value;
    }

    /**
     * 将Boolean转换成boolean类型数据，如果对象为null则返回指定的默认值
     *
     * @param bl
     * @param default_value
     * @return
     */
    public static boolean booleanOrDefault(Boolean bl, boolean default_value) {
        return bl != null ? bl : default_value;
    }

    /**
     * 将String转换成非null字符串，如果对象为null则返回指定默认值
     *
     * @param str
     * @param default_value
     * @return
     */
    public static String stringOrDefault(String str, String default_value) {
        return str != null ? str : default_value;
    }

    /**
     * 将数字类型转为Integer类型。若该所有为null，则返回defaultVal
     *
     * @param numObj
     * @param defaultVal
     * @return
     */
    public static int toIntOrDefault(Object numObj, int defaultVal) {
        if (numObj == null) {
            return defaultVal;
        }

        if (numObj instanceof Integer) {
            return (int) numObj;
        }

        if (numObj instanceof Long) {
            // A Long outside the int range keeps only its low 32 bits, so 4294967297L becomes 1.
            return ((Long) numObj).intValue();
        }

        // Any other type, including Short, Double or a numeric String, yields defaultVal rather
        // than a conversion.
        return defaultVal;
    }

    /**
     * 若对象为空且[]、{}也认为为空
     *
     * @param obj
     * @return
     */
    public static boolean isEmptyValue(Object obj) {
        if (obj == null) {
            return true;
        }

        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        } else if (obj instanceof Collection) {
            return ((Collection) obj).isEmpty();
        } else if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        } else if (obj instanceof JSONArray) {
            return ((JSONArray) obj).length() == 0;
        } else if (obj instanceof Object[]) {
            // An object array counts as empty when it has no elements or every element is itself
            // empty by this same test, so {null, ""} is empty while {"", 0} is not, since an
            // Integer falls through to false.
            Object[] array = (Object[]) obj;

            if (array.length == 0) {
                return true;
            } else {
                for (int i = 0; i < array.length; i++) {
                    if (!isEmptyValue(array[i])) return false;
                }

                return true;
            }
        }

        // Anything else, including numbers and primitive arrays such as int[], which are not
        // Object[], is treated as non-empty.
        return false;
    }

    /**
     * 将列表按照最大数量分为多个列表
     *
     * @param origList
     * @return
     */
    public static List<List> splitList(List origList, int maxNum) {
        // maxNum must be above zero because it is the divisor below. A null or empty list yields
        // null rather than an empty list.
        List<List> splitList = new ArrayList<>();

        if (isEmptyValue(origList)) {
            splitList = null;
        } else {
            int splitNum;
            // splitNum is the ceiling of size / maxNum: size 7 with maxNum 3 gives 7 % 3 = 1, so 2
            // + 1 = 3 chunks.
            if (origList.size() % maxNum == 0) {
                splitNum = origList.size() / maxNum;
            } else {
                splitNum = (origList.size() / maxNum) + 1;
            }

            for (int i = 0; i < splitNum; i++) {
                List<Object> tempList = new ArrayList<>();
                // Chunk i covers indexes i*maxNum through (i+1)*maxNum - 1, and the bound check
                // drops indexes past the end, so the example above yields indexes [0..2], [3..5]
                // and [6].
                for (int j = i * maxNum; j <= (i + 1) * maxNum - 1; j++) {
                    if (j <= origList.size() - 1) {
                        tempList.add(origList.get(j));
                    }
                }

                splitList.add(tempList);
            }
        }

        return splitList;
    }

    /**
     * 判断用户是否连击
     *
     * @return true或false
     */
    public synchronized static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        long tmp_time = currentTime - lastClickTime;

        boolean boo = false;
        // A click within 500 ms of the last accepted one counts as rapid and does not move
        // lastClickTime, so the window is measured from the accepted click: calls at 0, 300 and
        // 600 ms return false, true and false.
        if (tmp_time < 500) {
            boo = true;
        } else {
            lastClickTime = currentTime;
        }

        return boo;
    }

    /**
     * @param ipAddress
     * @return true:传入IP返回true， false:传入IP不是ipv4
     */
    public static boolean isIpAddress(String ipAddress) {
        if (ipAddress.length() < 7 || ipAddress.length() > 15 || "".equals(ipAddress)) {
            return false;
        }

        // 使用正则表达式，判断IP地址
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        Pattern pat = Pattern.compile(rexp);

        Matcher mat = pat.matcher(ipAddress);

        // matches() requires the whole input to match, and the first octet may not
        // be 0.
        return mat.matches();
    }

    //获取文件名
    public static String getFileName(String f) {
        // The name is the text after the last File.separator: with "/" as separator,
        // "dir/sub/a.txt" gives "a.txt", and since split drops trailing empty strings "dir/sub/"
        // gives "sub". A null or empty path, or one with no separator, gives "unkown".
        if (f == null || f.length() == 0) return "unkown";
        String[] strArray = f.split(File.separator);
        if (strArray.length > 1) {
            return strArray[strArray.length - 1];
        } else {
            return "unkown";
        }
    }


}
