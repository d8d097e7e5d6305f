/*
 * Keeps a fixed, ordered table of platform and JDK method signatures, each with a number, and maps
 * a text description of a call back to that number. The static block fills the shared entries list
 * once, when the class loads, taking method names and some class names from decodeString.
 * findIndex scans the entries for one whose class name, method name and parameter-type list all
 * appear in the given text, and returns its number. Instances from the public constructor carry no
 * signature. They only hold the values map, which toString turns into JSON.
 */
package cn.zenbedex.android.core.fql.model;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;

import cn.zenbedex.android.shell.fql.utils.LogUtil;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public final class SensitiveApiTable {

    /**
     * Signature of one table row, set only by the private constructor. index is the number that
     * findIndex returns for a match.
     */
    private String className;
    private String methodName;
    private Class<?>[] paramTypes;
    private int index;
    /**
     * Shared by every caller and filled only by the static block.
     */
    private static List<SensitiveApiTable> entries = new ArrayList<>();
    /**
     * Public and mutable. Callers put entries here, and toString reads them.
     */
    public  Map<String,Object> values = new HashMap<>();

    static
    {
        // Each row holds its number, the declaring class name, the decoded method name and the
        // parameter types in order. The numbers 0 to 63 are added in order, so a row's number
        // equals its position in entries.
        entries.add(new SensitiveApiTable(0, Settings.System.class.getName(), decodeString("",15), new Class[] { ContentResolver.class, String.class }));
        entries.add(new SensitiveApiTable(1, SharedPreferences.Editor.class.getName(), decodeString("",124), new Class[] { String.class, String.class }));
        // Here the class name is decoded instead of taken from a Class object. findIndex treats
        // both kinds of name the same way, as plain text to search for.
        entries.add(new SensitiveApiTable(2, decodeString("",86), decodeString("",65), new Class[] {String.class, String.class}));
        entries.add(new SensitiveApiTable(3, TelephonyManager.class.getName(), decodeString("",64), new Class[0]));
        entries.add(new SensitiveApiTable(4, TelephonyManager.class.getName(), decodeString("",75), new Class[0]));
        entries.add(new SensitiveApiTable(5, TelephonyManager.class.getName(), decodeString("",87), new Class[0]));
        entries.add(new SensitiveApiTable(6, TelephonyManager.class.getName(), decodeString("",42), new Class[0]));
        entries.add(new SensitiveApiTable(7, TelephonyManager.class.getName(), decodeString("",77), new Class[0]));
        entries.add(new SensitiveApiTable(8, TelephonyManager.class.getName(), decodeString("",43), new Class[0]));
        entries.add(new SensitiveApiTable(9, TelephonyManager.class.getName(), decodeString("",102), new Class[0]));
        entries.add(new SensitiveApiTable(10, TelephonyManager.class.getName(), decodeString("",110), new Class[0]));
        entries.add(new SensitiveApiTable(11, TelephonyManager.class.getName(), decodeString("",90), new Class[0]));
        entries.add(new SensitiveApiTable(12, TelephonyManager.class.getName(), decodeString("",26), new Class[0]));
        entries.add(new SensitiveApiTable(13, TelephonyManager.class.getName(), decodeString("",28), new Class[0]));
        entries.add(new SensitiveApiTable(14, TelephonyManager.class.getName(), decodeString("",89), new Class[0]));
        entries.add(new SensitiveApiTable(15, WifiInfo.class.getName(), decodeString("",117), new Class[0]));
        entries.add(new SensitiveApiTable(16, WifiInfo.class.getName(), decodeString("",10), new Class[0]));
        entries.add(new SensitiveApiTable(17, WifiInfo.class.getName(), decodeString("",127), new Class[0]));
        entries.add(new SensitiveApiTable(18, WifiInfo.class.getName(), decodeString("",26), new Class[0]));
        entries.add(new SensitiveApiTable(19, WifiManager.class.getName(), decodeString("",12), new Class[0]));
        entries.add(new SensitiveApiTable(20, WifiManager.class.getName(), decodeString("",70), new Class[0]));
        entries.add(new SensitiveApiTable(21, WifiManager.class.getName(), decodeString("",33), new Class[0]));
        entries.add(new SensitiveApiTable(22, NetworkInterface.class.getName(),decodeString("",41),  new Class[0]));
        entries.add(new SensitiveApiTable(23, Proxy.class.getName(), decodeString("",122), new Class[] { Context.class }));
        entries.add(new SensitiveApiTable(24, Proxy.class.getName(),decodeString("",114), new Class[] { Context.class }));
        entries.add(new SensitiveApiTable(25, System.class.getName(), decodeString("",20), new Class[] { String.class }));
        entries.add(new SensitiveApiTable(26, PackageManager.class.getName(),decodeString("",100), new Class[] { String.class }));
        entries.add(new SensitiveApiTable(27, PackageManager.class.getName(), decodeString("",118), new Class[] { String.class, int.class }));
        entries.add(new SensitiveApiTable(28, PackageManager.class.getName(), decodeString("",11), new Class[] { int.class }));
        entries.add(new SensitiveApiTable(29, File.class.getName(), decodeString("",59), new Class[0]));
        entries.add(new SensitiveApiTable(30, ActivityManager.class.getName(), decodeString("",63), new Class[] { int.class }));
        entries.add(new SensitiveApiTable(31, ComponentName.class.getName(), decodeString("",116), new Class[0]));
        entries.add(new SensitiveApiTable(32, Modifier.class.getName(), decodeString("",90), new Class[] { int.class }));
        entries.add(new SensitiveApiTable(33, Debug.class.getName(), decodeString("",29), new Class[0]));
        entries.add(new SensitiveApiTable(34, android.os.Process.class.getName(), decodeString("",125), new Class[0]));
        entries.add(new SensitiveApiTable(35, TimeZone.class.getName(), decodeString("",67), new Class[0]));
        entries.add(new SensitiveApiTable(36, TimeZone.class.getName(), decodeString("",15), new Class[0]));
        entries.add(new SensitiveApiTable(37, Locale.class.getName(), decodeString("",99), new Class[0]));
        entries.add(new SensitiveApiTable(38, Intent.class.getName(), decodeString("",57), new Class[] { String.class }));
        // Rows 39 and 40 share one method name and differ only in their parameter lists. findIndex
        // tells them apart by the longer list that matches.
        entries.add(new SensitiveApiTable(39, Intent.class.getName(), decodeString("",87), new Class[] { String.class }));
        entries.add(new SensitiveApiTable(40, Intent.class.getName(), decodeString("",87), new Class[] { String.class, boolean.class }));
        entries.add(new SensitiveApiTable(41, Intent.class.getName(), decodeString("",68), new Class[] { String.class, byte.class }));
        entries.add(new SensitiveApiTable(42, Intent.class.getName(), decodeString("",81), new Class[] { String.class, short.class }));
        entries.add(new SensitiveApiTable(43, Intent.class.getName(), decodeString("",23), new Class[] { String.class, char.class }));
        entries.add(new SensitiveApiTable(44, Intent.class.getName(), decodeString("",66), new Class[] { String.class, int.class }));
        entries.add(new SensitiveApiTable(45, Intent.class.getName(), decodeString("",63), new Class[] { String.class, long.class }));
        entries.add(new SensitiveApiTable(46, Intent.class.getName(), decodeString("",14), new Class[] { String.class, float.class }));
        entries.add(new SensitiveApiTable(47, Intent.class.getName(), decodeString("",70), new Class[] { String.class, double.class }));
        entries.add(new SensitiveApiTable(48, Intent.class.getName(), decodeString("",125), new Class[] { String.class }));
        entries.add(new SensitiveApiTable(49, Display.class.getName(),decodeString("",127), new Class[0]));
        entries.add(new SensitiveApiTable(50, Display.class.getName(), decodeString("",8), new Class[0]));
        entries.add(new SensitiveApiTable(51, BluetoothAdapter.class.getName(), decodeString("",107), new Class[0]));
        entries.add(new SensitiveApiTable(52, Settings.Secure.class.getName(), decodeString("",64), new Class[] { ContentResolver.class, String.class }));
        entries.add(new SensitiveApiTable(53, ActivityManager.class.getName(), decodeString("",112), new Class[] { ActivityManager.MemoryInfo.class }));
        entries.add(new SensitiveApiTable(54, StatFs.class.getName(), decodeString("",29), new Class[0]));
        entries.add(new SensitiveApiTable(55, StatFs.class.getName(), decodeString("",25), new Class[0]));
        entries.add(new SensitiveApiTable(56, StatFs.class.getName(), decodeString("",69), new Class[0]));
        entries.add(new SensitiveApiTable(57, StatFs.class.getName(), decodeString("",89), new Class[0]));
        entries.add(new SensitiveApiTable(58, StatFs.class.getName(), decodeString("",20), new Class[0]));
        entries.add(new SensitiveApiTable(59, StatFs.class.getName(), decodeString("",95), new Class[0]));
        entries.add(new SensitiveApiTable(60, Location.class.getName(), decodeString("",71), new Class[0]));
        entries.add(new SensitiveApiTable(61, Location.class.getName(),decodeString("",14), new Class[0]));
        entries.add(new SensitiveApiTable(62, InetAddress.class.getName(),decodeString("",121), new Class[0]));
        entries.add(new SensitiveApiTable(63, decodeString("",45), decodeString("",51), new Class[] {String.class}));
    }

    /**
     * Leaves the signature fields null. Such an object is never put in entries, so findIndex never
     * reads those nulls.
     */
    public SensitiveApiTable()
    {
    }

    /**
     * Used only by the static block.
     */
    private SensitiveApiTable(int index,String className ,String methodName , Class[] paramTypes)
    {
        this.index = index;
        this.className = className;
        this.methodName = methodName;
        this.paramTypes = paramTypes;
    }

    @Override
    public final String toString()
    {
        // The JSON is built from whatever values holds at the moment of the call.
        JSONObject jObj = new JSONObject(values);
        // The text is logged first and then returned. Both toString calls give the same string,
        // because nothing changes jObj between them.
        LogUtil.dev(jObj.toString());
        return jObj.toString();
    }

    /**
     * Returns -1 when no row matches. A null info throws NullPointerException at the first
     * contains call.
     */
    public static int findIndex(String info) {
        int index=-1;
        // matched starts at -1 so that a row with no parameters, whose list is empty and has
        // length 0, can still win.
        int matched=-1;
        for (SensitiveApiTable entry : entries) {
            // Both are plain substring tests. The names may appear anywhere in info, in any order,
            // and a short name also matches inside a longer one.
            if ((info.contains(entry.className)) && (info.contains(entry.methodName))) {
                Class[] parameterTypes = entry.paramTypes;
                // A fresh list is built for each row. Type names come from Class.getName, so
                // primitives appear as "int", "boolean" and so on. The decoded separator goes only
                // between names, never before the first one.
                StringBuilder pglist = new StringBuilder();
                for (Class pgClass : parameterTypes) {
                    if (pglist.length() > 0) {
                        pglist.append(decodeString("",77));
                    }
                    pglist.append(pgClass.getName());
                }
                // An overload's list holds a shorter one's, so the longest list that matches wins.
                if (info.contains(pglist.toString()) && pglist.length() > matched) {
                    // The strict > keeps the earliest row among matches of equal length. For
                    // example, if row 39 (String) and row 40 (String plus boolean) both match, row
                    // 40 wins, because its list is longer by the separator plus "boolean".
                    index = entry.index;
                    matched = pglist.length();
                }
            }
        }
        return index;
    }

    // Hex-decodes the input, then undoes the chained XOR with the key
    private static String decodeString(String hex, int key) {
        // Any exception prints its stack trace and leaves str null, so callers get null instead of
        // an error.
        String str = null;
        try{
            String letters = "";
            // Two input characters make one byte. With an odd length, integer division drops the
            // last character.
            byte[] bts = new byte[hex.length() / 2];
            char[] cs = hex.toCharArray();
            for(int i = 0; i < bts.length; i++){
                int i0 = i << 1;

                // The position of each character in letters gives one nibble. The first becomes
                // the high half and the second the low half. For example, positions 3 and 10 give
                // 0x3A.
                int i1 = letters.indexOf(cs[i0]);
                i1 = i1 << 4;
                int i2 = letters.indexOf(cs[i0+1]);
                i2 = i2 | i1;
                bts[i] = (byte)i2;
            }
            // The key is XORed with 0x36, and the cast keeps only the low 8 bits. For example, key
            // 15 gives 0x39.
            byte bb = (byte)(0x36 ^ key);

            // Only the first byte is unmasked with the fixed 0x40. It needs at least one byte:
            // with fewer than two input characters this index throws, and the catch returns null.
            bts[0] = (byte)(bts[0] ^ 0x40);
            byte tmp = bts[0];
            for(int i = 1;i < bts.length;i++){
                // The encoded byte is saved before it is overwritten, so each next step XORs with
                // the previous encoded byte, not the decoded one. For example, encoded bytes 0x10
                // and 0x22 with mask 0x39 give a second byte of 0x22^0x10^0x39 = 0x0B.
                byte ba2 = bts[i];
                bts[i] = (byte)(bts[i] ^ tmp ^ bb);
                tmp = ba2;
            }
            // letters is also passed as the charset name. A name that is not supported throws
            // UnsupportedEncodingException, and the catch turns that into null.
            str = new String(bts, letters);
        }catch (Exception e){
            e.printStackTrace();
        }
        return str;
    }

}
