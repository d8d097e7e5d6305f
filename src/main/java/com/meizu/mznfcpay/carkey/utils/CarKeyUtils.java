package com.meizu.mznfcpay.carkey.utils;

import android.text.TextUtils;

import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.dk.DKVehicleOemDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Facts about car brands and models that the car key model needs. Brand ids are the server's
 * (DKVehicleOem.Brand.getBrandId, the hex brand id as a number).
 */
public class CarKeyUtils {
    /** The brand whose NFC key is its own SE instance (the BYD instance AIDs of CardAids). */
    public static final int BRAND_BYD = 0x0002;
    /** Brands on the USP car platform: their 3C keys report the vehicle status in the USP shape. */
    public static final int BRAND_USP_GEELY = 0x0001;
    public static final int BRAND_USP_LYNKCO = 0x0004;
    /** Brands whose cars report which seats have heating and ventilation. */
    public static final int BRAND_SEAT_POSITIONS = 0x001a;
    /** The open CCC brand (no car maker account): its keys need no maker authorisation. */
    public static final int BRAND_OPEN_CCC = 99;
    /** Car models whose keys cannot do RKE (remote keyless entry). */
    private static final String[] RKE_UNSUPPORTED_MODELS = {"DX11"};
    /** The button ids that a command id of the abilities can stand for (see OperateBean.getCmdId). */
    private static final int[] OPERATE_IDS = {100, 200, 300, 301, 302, 500, 600, 601, 602, 603, 611, 612,
            613, 614, 615, 700, 701, 702, 703, 704, 711, 712, 713, 714, 715, 900};

    public static boolean isUspBrand(int brandId) {
        return brandId == BRAND_USP_GEELY || brandId == BRAND_USP_LYNKCO;
    }

    public static boolean isNfcInstanceBrand(int brandId) {
        return brandId == BRAND_BYD;
    }

    public static boolean isBrandWithSeatPositions(int brandId) {
        return brandId == BRAND_SEAT_POSITIONS;
    }

    /** Passive (walk-up) unlock over Bluetooth: the USP brands' keys offer it. */
    public static boolean supportBlePassiveUnlock(int brandId) {
        return isUspBrand(brandId);
    }

    public static boolean isOemAuthExempt(CarKeyItem item) {
        return item.getBrandId() == BRAND_OPEN_CCC;
    }

    public static boolean isRkeUnsupportedModel(String carModel) {
        if (TextUtils.isEmpty(carModel)) return false;
        for (String model : RKE_UNSUPPORTED_MODELS) {
            if (carModel.contains(model)) return true;
        }
        return false;
    }

    /**
     * For the front seat buttons the caller passes the car's seat layout where the temperature
     * goes: 1 marks a car whose driver sits on the right, so "driver" and "passenger" swap sides.
     */
    public static boolean isSeatSwapped(int status, int airTemperature) {
        return airTemperature == 1;
    }

    /**
     * The picture of the car: the model's icon from the stored car maker records (brand, then
     * model); null when the records do not name one.
     */
    public static String getCarIconUrl(int brandId, String carModel, String vehicleColor) {
        DKVehicleOem[] oems = new DKVehicleOemDao(MeizuPayApp.getInstance()).queryAllOems();
        if (oems == null) return null;
        for (DKVehicleOem oem : oems) {
            DKVehicleOem.Brand brand = oem == null ? null : oem.getBrand(brandId);
            if (brand == null) continue;
            DKVehicleOem.Brand.Model model = brand.getModel(carModel);
            if (model != null && !TextUtils.isEmpty(model.modelIcon)) {
                return model.modelIcon;
            }
        }
        return null;
    }

    /**
     * One button per ability the car offers, with its sub-buttons; the button type is the
     * ability's open-type bits (RKE, remote through the maker, remote through the app).
     */
    public static List<CarOperateType.OperateBean> getCarOperateBeans(DKVehicleOem.Brand.AbilityConfig[] abilities) {
        List<CarOperateType.OperateBean> beans = new ArrayList<>();
        if (abilities == null) return beans;
        for (DKVehicleOem.Brand.AbilityConfig config : abilities) {
            CarOperateType.OperateBean bean = toOperateBean(config);
            if (bean == null) continue;
            if (config.subAbility != null && config.subAbility.length > 0) {
                List<CarOperateType.OperateBean> subs = new ArrayList<>();
                for (DKVehicleOem.Brand.AbilityConfig sub : config.subAbility) {
                    CarOperateType.OperateBean subBean = toOperateBean(sub);
                    if (subBean != null) subs.add(subBean);
                }
                bean.setSubOperate(subs);
            }
            beans.add(bean);
        }
        return beans;
    }

    private static CarOperateType.OperateBean toOperateBean(DKVehicleOem.Brand.AbilityConfig config) {
        if (config == null) return null;
        int id = config.id;
        if (id == 0) {
            for (int candidate : OPERATE_IDS) {
                if (TextUtils.equals(CarOperateType.OperateBean.getCmdId(candidate), config.commandId)) {
                    id = candidate;
                    break;
                }
            }
        }
        if (id == 0) return null;
        int type;
        try {
            type = Integer.parseInt(config.type, 16);
        } catch (NumberFormatException e) {
            type = 0;
        }
        return CarOperateType.OperateBean.createById(id).setType(type);
    }
}
