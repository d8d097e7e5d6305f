package cn.zenbedex.android.core.fql.collector;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.zenbedex.android.core.fql.config.AppConfig;
import cn.zenbedex.android.core.fql.model.EventRecorder;
import cn.zenbedex.android.core.fql.util.StringUtil;
import cn.zenbedex.android.core.fql.util.SystemUtil;
import cn.zenbedex.android.shell.fql.utils.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: 通过反射的方式按卡槽获取多卡信息，均失败时使用系统单卡方法获取</p>
 * <p>——————————————————————————————————————————</p>
 * <p>**book**</p>
 * <p>调用双卡方法后，由于某些老旧机型不支持，所以需要判空或者通过异常捕获的方式</p>
 */

public final class TelephonyInfo {
    static {
        // 未被使用的键表
        String[] keys = {decodeString("", 127), decodeString("", 32), decodeString("", 67),
                decodeString("", 90), decodeString("", 55), decodeString("", 31),
                decodeString("", 74), decodeString("", 51), decodeString("", 17),
                decodeString("", 29), decodeString("", 11), decodeString("", 106),
                decodeString("", 89), decodeString("", 36), decodeString("", 34),
                decodeString("", 87), decodeString("", 53), decodeString("", 30),
                decodeString("", 58)};
    }

    public static final String[] cellKeys = new String[]{
            decodeString("", 92),
            decodeString("", 15),
            decodeString("", 118),
            decodeString("", 103),
            decodeString("", 2),
            decodeString("", 101),
            decodeString("", 27),
            decodeString("", 10),
            decodeString("", 36),
            decodeString("", 53),
            decodeString("", 12),
            decodeString("", 5),
            decodeString("", 19),
            decodeString("", 72),
            decodeString("", 127)
    };

    private static final String factoryClassName = decodeString("", 12);
    private static final String serviceClassName = decodeString("", 44);

    public static Map getPhoneInfo(Context context, TelephonyManager telephonyManager) {
        Map info = new HashMap();
        boolean requestSuccess = false;
        try {
            Class clsFactory = Class.forName(factoryClassName);
            Constructor c = clsFactory.getConstructor(android.content.Context.class);
            Object factoryInstance = c.newInstance(context);

            info = getPhoneInfoReflected(context, telephonyManager, factoryInstance, clsFactory);
            requestSuccess = info.size() > 0;
            LogUtil.d(decodeString("", 95));
        } catch (Exception e) {
        }

        if (!requestSuccess && SystemUtil.isSdkAtLeast(23)) {
            if (telephonyManager.getPhoneCount() == 2) {
                Class clsFactory = telephonyManager.getClass();
                info = getPhoneInfoReflected(context, telephonyManager, telephonyManager, clsFactory);

                requestSuccess = info.size() > 0;
                LogUtil.d(decodeString("", 56));
            }
        }

        if (!requestSuccess) {
            Class clsService;
            try {
                clsService = Class.forName(serviceClassName);
                Object serviceInstance;
                serviceInstance = context.getSystemService(decodeString("", 120));
                if (serviceInstance == null) {
                    serviceInstance = invokeNoArgStatic(clsService, decodeString("", 13));
                }

                info = getPhoneInfoReflected(context, telephonyManager, serviceInstance, clsService);
                requestSuccess = info.size() > 0;
                LogUtil.d(decodeString("", 88));
            } catch (ClassNotFoundException e) {
            }
        }

        if (!requestSuccess) {
            info = getBasicPhoneInfo(context, telephonyManager);
        }

        return info;
    }

    private static Map getBasicPhoneInfo(Context context, TelephonyManager tm) {
        Map params = new HashMap();
        if (SystemUtil.hasPermission(context, "")) {
            LogUtil.d(decodeString("", 7));
            String imsi = tm.getSubscriberId();
            params.put(cellKeys[1], imsi);
            String msisdn = tm.getLine1Number();
            params.put(cellKeys[2], msisdn);
            String imei = tm.getDeviceId();
            params.put(cellKeys[3], imei);
            String vmNumber = tm.getVoiceMailNumber();
            params.put(cellKeys[4], vmNumber);
            String iccId = tm.getSimSerialNumber();
            params.put(cellKeys[5], iccId);
        }
        String countryIso = tm.getNetworkCountryIso();
        params.put(cellKeys[6], countryIso);
        String operatorName = tm.getNetworkOperatorName();
        params.put(cellKeys[7], operatorName);
        String operator = tm.getNetworkOperator();
        params.put(cellKeys[8], operator);
        String simOperatorName = "";
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            simOperatorName = tm.getSimOperatorName();
        }
        params.put(cellKeys[9], simOperatorName);
        int phoneType = tm.getPhoneType();
        params.put(cellKeys[10], String.valueOf(phoneType));
        String networkType = String.valueOf(tm.getNetworkType());
        params.put(cellKeys[11], networkType);

        String cellInfo = "";
        if (!AppConfig.debug && SystemUtil.hasAnyPermission(context, "", "")) {
            EventRecorder recorder = new EventRecorder();
            try {
                if (SystemUtil.isSdkBelow(17)) {
                    addCellLocation(tm.getCellLocation(), recorder);
                    addNeighboringCells(tm.getNeighboringCellInfo(), recorder);
                } else {
                    List<CellInfo> log17 = tm.getAllCellInfo();
                    if (log17 != null) {
                        addCellInfos(log17, recorder);
                    }
                }
            } catch (Throwable ignored) {
            }
            cellInfo = recorder.toJson();
        }
        params.put(cellKeys[12], cellInfo);
        return params;
    }

    private static Map getPhoneInfoReflected(Context context, TelephonyManager tm, Object factoryInstance, Class clsFactory) {
        Map params = new HashMap();
        Class clsMul = clsFactory;
        Object obMul = factoryInstance;
        if (clsFactory.getName().equals(factoryClassName) && SystemUtil.isSdkAtLeast(23)) {
            clsMul = tm.getClass();
            obMul = tm;
        }

        if (SystemUtil.hasPermission(context, "")) {
            LogUtil.d(decodeString("", 63));
            String imsi00 = invokeStringMethod(obMul, clsMul, cellKeys[1], new Class[]{int.class}, 0);
            if (imsi00.equals(decodeString("", 59))) {
                imsi00 = tm.getSubscriberId();
            }
            String imsi01 = invokeStringMethod(obMul, clsMul, cellKeys[1], new Class[]{int.class}, 1);
            params.put(cellKeys[1], joinSimInfo(imsi00, imsi01));

            String msidn00 = invokeStringMethod(obMul, clsMul, cellKeys[2], new Class[]{int.class}, 0);
            if (msidn00.equals(decodeString("", 60))) {
                msidn00 = tm.getLine1Number();
            }
            String msidn01 = invokeStringMethod(obMul, clsMul, cellKeys[2], new Class[]{int.class}, 1);
            params.put(cellKeys[2], joinSimInfo(msidn00, msidn01));

            String imei00 = invokeStringMethod(obMul, clsMul, cellKeys[3], new Class[]{int.class}, 0);
            if (imei00.equals(decodeString("", 25))) {
                imei00 = tm.getDeviceId();
            }
            String imei01 = invokeStringMethod(obMul, clsMul, cellKeys[3], new Class[]{int.class}, 1);
            params.put(cellKeys[3], joinSimInfo(imei00, imei01));

            String oNumber00 = invokeStringMethod(obMul, clsMul, cellKeys[4], new Class[]{int.class}, 0);
            if (oNumber00.equals(decodeString("", 7))) {
                oNumber00 = tm.getVoiceMailNumber();
            }
            String oNumber01 = invokeStringMethod(obMul, clsMul, cellKeys[4], new Class[]{int.class}, 1);
            params.put(cellKeys[4], joinSimInfo(oNumber00, oNumber01));

            String iccid00 = invokeStringMethod(obMul, clsMul, cellKeys[5], new Class[]{int.class}, 0);
            if (iccid00.equals(decodeString("", 22))) {
                iccid00 = tm.getSimSerialNumber();
            }
            String iccid01 = invokeStringMethod(obMul, clsMul, cellKeys[5], new Class[]{int.class}, 1);
            params.put(cellKeys[5], joinSimInfo(iccid00, iccid01));
        }

        String country00 = invokeStringMethod(factoryInstance, clsFactory, cellKeys[6], new Class[]{int.class}, 0);
        if (country00.equals(decodeString("", 18))) {
            country00 = tm.getNetworkCountryIso();
        }
        String country01 = invokeStringMethod(factoryInstance, clsFactory, cellKeys[6], new Class[]{int.class}, 1);
        params.put(cellKeys[6], joinSimInfo(country00, country01));

        String Name00 = invokeStringMethod(factoryInstance, clsFactory, cellKeys[7], new Class[]{int.class}, 0);
        if (Name00.equals(decodeString("", 117))) {
            Name00 = tm.getNetworkOperatorName();
        }
        String Name01 = invokeStringMethod(factoryInstance, clsFactory, cellKeys[7], new Class[]{int.class}, 1);
        params.put(cellKeys[7], joinSimInfo(Name00, Name01));

        String operator00 = invokeStringMethod(factoryInstance, clsFactory, cellKeys[8], new Class[]{int.class}, 0);
        if (operator00.equals(decodeString("", 8))) {
            operator00 = tm.getNetworkOperator();
        }
        String operator01 = invokeStringMethod(factoryInstance, clsFactory, cellKeys[8], new Class[]{int.class}, 1);
        params.put(cellKeys[8], joinSimInfo(operator00, operator01));

        String sName00 = invokeStringMethod(factoryInstance, clsFactory, cellKeys[9], new Class[]{int.class}, 0);
        if (sName00.equals(decodeString("", 110))) {
            sName00 = tm.getSimOperatorName();
        }
        String sName01 = invokeStringMethod(factoryInstance, clsFactory, cellKeys[9], new Class[]{int.class}, 1);
        params.put(cellKeys[9], joinSimInfo(sName00, sName01));

        String pType00 = invokeStringMethod(factoryInstance, clsFactory, cellKeys[10], new Class[]{int.class}, 0);
        if (pType00.equals(decodeString("", 70))) {
            pType00 = "" + tm.getPhoneType();
        }
        String pType01 = invokeStringMethod(factoryInstance, clsFactory, cellKeys[10], new Class[]{int.class}, 1);
        params.put(cellKeys[10], joinSimInfo(pType00, pType01));

        String nType00 = invokeStringMethod(factoryInstance, clsFactory, cellKeys[11], new Class[]{int.class}, 0);
        if (nType00.equals(decodeString("", 100))) {
            nType00 = "" + tm.getNetworkType();
        }
        String nType01 = invokeStringMethod(factoryInstance, clsFactory, cellKeys[11], new Class[]{int.class}, 1);
        params.put(cellKeys[11], joinSimInfo(nType00, nType01));

        String cellInfo00 = "";
        String cellInfo01 = "";
        if (!AppConfig.debug && SystemUtil.hasAnyPermission(context, "", "")) {
            EventRecorder recorder00 = new EventRecorder();
            EventRecorder recorder01 = new EventRecorder();
            try {
                Object cellLocation = invokeObjectMethod(factoryInstance, clsFactory, cellKeys[12], new Class[]{int.class}, 0);
                Object cellLocation2 = invokeObjectMethod(factoryInstance, clsFactory, cellKeys[12], new Class[]{int.class}, 1);
                addCellLocation((android.telephony.CellLocation) cellLocation, recorder00);
                addCellLocation((android.telephony.CellLocation) cellLocation2, recorder01);
            } catch (Throwable ignored) {
            }

            try {
                Object neighboringCellList = invokeObjectMethod(factoryInstance, clsFactory, cellKeys[13], new Class[]{int.class}, 0);
                Object neighboringCellList2 = invokeObjectMethod(factoryInstance, clsFactory, cellKeys[13], new Class[]{int.class}, 1);
                addNeighboringCells((List) neighboringCellList, recorder00);

                addNeighboringCells((List) neighboringCellList2, recorder01);
            } catch (Throwable ignored) {
            }

            try {
                Object cellInfos = invokeObjectMethod(factoryInstance, clsFactory, cellKeys[14], new Class[]{int.class}, 0);
                Object cellInfos2 = invokeObjectMethod(factoryInstance, clsFactory, cellKeys[14], new Class[]{int.class}, 1);
                addCellInfos((List) cellInfos, recorder00);
                addCellInfos((List) cellInfos2, recorder01);
            } catch (Throwable ignored) {
            }
            cellInfo00 = recorder00.toJson();
            cellInfo01 = recorder01.toJson();
        }
        params.put(cellKeys[12], joinSimInfo(cellInfo00, cellInfo01));

        return params;
    }

    /**
     * 反射方式调用无参静态方法
     */
    private static Object invokeNoArgStatic(Class clsBase, String method) {
        Object ret = null;
        try {
            Method m = clsBase.getDeclaredMethod(method);
            if (m != null) {
                ret = m.invoke(null);
            }
        } catch (Throwable ignore) {
        }
        return ret;
    }

    /**
     * 反射方式调用方法，并以String返回结果
     */
    private static String invokeStringMethod(Object invokerIns, Class clsBase, String method, Class[] argType, Object... argIns) {
        String result;
        try {
            Method m = clsBase.getDeclaredMethod(method, argType);
            if (m == null) {
                result = decodeString("", 101);
            } else {
                Object ret = m.invoke(invokerIns, argIns);
                if (ret == null) {
                    result = decodeString("", 74);
                } else {
                    if (StringUtil.isBlank(ret.toString())) {
                        result = "";
                    } else {
                        result = ret.toString();
                    }
                }
            }
        } catch (Throwable e) {
            result = decodeString("", 0);
        }
        return result;
    }

    /**
     * 反射方式调用方法，并以Object返回结果
     */
    private static Object invokeObjectMethod(Object invokerIns, Class clsBase, String method, Class[] argType, Object... argIns) {
        Object ret = null;
        try {
            Method m = clsBase.getDeclaredMethod(method, argType);
            if (m != null) {
                ret = m.invoke(invokerIns, argIns);
            }
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 合并两张卡的数据
     */
    private static String joinSimInfo(String simInfo0, String simInfo1) {
        String tmpInfo0 = simInfo0;
        String tmpInfo1 = simInfo1;
        if (simInfo0 == null || simInfo0.equals("")) {
            tmpInfo0 = decodeString("", 112);
        }
        if (simInfo1 == null || simInfo1.equals("")) {
            tmpInfo1 = decodeString("", 86);
        }
        return tmpInfo0 + decodeString("", 36) + tmpInfo1;
    }

    private static void addCellLocation(CellLocation cellLocation, EventRecorder recorder) {
        if (cellLocation != null) {
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation location = (GsmCellLocation) cellLocation;
                recorder.addRecord(0,
                        location.getLac(),
                        location.getCid());
            } else if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation location = (CdmaCellLocation) cellLocation;
                recorder.addRecord(1,
                        location.getNetworkId(),
                        location.getSystemId(),
                        location.getBaseStationId(),
                        location.getBaseStationLatitude(),
                        location.getBaseStationLongitude());
            }
        }
    }

    private static void addNeighboringCells(List<NeighboringCellInfo> infos, EventRecorder recorder) {
        if (infos != null) {
            for (NeighboringCellInfo info : infos) {
                recorder.addRecord(0,
                        info.getLac(),
                        info.getCid());
            }
        }
    }

    @TargetApi(17)
    private static void addCellInfos(List<CellInfo> infos, EventRecorder recorder) {
        if (infos != null) {
            for (CellInfo info : infos) {
                if (info instanceof CellInfoGsm) {
                    CellIdentityGsm identity = ((CellInfoGsm) info).getCellIdentity();
                    recorder.addRecord(0,
                            identity.getLac(),
                            identity.getCid());
                } else if (info instanceof CellInfoCdma) {
                    CellIdentityCdma identity = ((CellInfoCdma) info).getCellIdentity();
                    recorder.addRecord(1,
                            identity.getNetworkId(),
                            identity.getSystemId(),
                            identity.getBasestationId(),
                            identity.getLatitude(),
                            identity.getLongitude());
                } else if (info instanceof CellInfoLte) {
                    CellIdentityLte identity = ((CellInfoLte) info).getCellIdentity();
                    recorder.addRecord(2,
                            identity.getTac(),
                            identity.getCi());
                } else if (SystemUtil.isSdkAtLeast(18) && info instanceof CellInfoWcdma) {
                    CellIdentityWcdma identity = ((CellInfoWcdma) info).getCellIdentity();
                    recorder.addRecord(3,
                            identity.getLac(),
                            identity.getCid());
                }
            }
        }
    }

    private static String decodeString(String origin, int k) {
        String content = origin;
        String decodedCells = null;
        try {
            // Parse the hex string into bytes
            int n = content.length() / 2;
            char[] chs = content.toCharArray();
            byte[] bytes = new byte[n];
            for (int i = 0; i < n; i++) {
                bytes[i] = (byte) ((((byte) "".indexOf(chs[i * 2]) << 4) |
                        (byte) "".indexOf(chs[i * 2 + 1])));
            }

            // Decode the Bytes
            int k1 = 0x2a;
            int k2 = k ^ k1;

            int key = 0x53 ^ bytes[0];
            bytes[0] = (byte) key;
            for (int i = 1; i < bytes.length; i++) {
                // each byte is xored with the previous encoded byte
                int tmp = bytes[i];
                bytes[i] = (byte) (bytes[i] ^ key ^ k2);
                key = tmp;
            }

            decodedCells = new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodedCells;
    }
}
