/*
 * Answers car key questions from three sources: the fixed brand tables and the brand enum, the car
 * maker records read through the DAO, and the app's private preferences. Most brand and model
 * lookups go through findBrand or getModels, which query every stored maker record on each call
 * and take the first brand match, so answers follow whatever records were last stored. A model's
 * ability configs become operation buttons through toOperateBean, which works out a button id from
 * the command id when the config carries none. Stored keys are read from the card store filtered
 * to car key cards, and every write is followed by a status refresh.
 */
package com.meizu.mznfcpay.carkey.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.VehicleBrand;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.db.BaseCardItemStore;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.nfcpay.cardaid.CardAids;

import org.json.JSONObject;

import cartype.CarKeyTypeUtils;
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
    public static final int BRAND_BYD = 0x49;
    /** Brands on the USP car platform: their 3C keys report the vehicle status in the USP shape. */
    public static final int BRAND_USP_GEELY = 0x61;
    public static final int BRAND_USP_LYNKCO = 0x62;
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
        // A null or empty model is never unsupported. Matching is by substring, so "DX11-Pro" or
        // "NDX11" both match the "DX11" entry.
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
        // Only the second argument decides the answer: 1 gives true, and any other value (0, 2,
        // -1) gives false, whatever status holds.
        return airTemperature == 1;
    }

    /**
     * The picture of the car: the model's icon from the stored car maker records (brand, then
     * model); null when the records do not name one.
     */
    public static String getCarIconUrl(int brandId, String carModel, String vehicleColor) {
        // This reads the records directly instead of going through queryOems, so a runtime failure
        // of the DAO reaches the caller instead of becoming null.
        DKVehicleOem[] oems = new DKVehicleOemDao(MeizuPayApp.getInstance()).queryAllOems();
        if (oems == null) return null;
        for (DKVehicleOem oem : oems) {
            // Records are tried in the order the DAO returns them. A brand match whose model has
            // no icon does not stop the search, so a later record with an icon can still answer.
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
        // Null abilities give an empty list that can be changed, never null.
        if (abilities == null) return beans;
        for (DKVehicleOem.Brand.AbilityConfig config : abilities) {
            CarOperateType.OperateBean bean = toOperateBean(config);
            // A config that resolves to no button id is dropped together with all of its
            // sub-abilities.
            if (bean == null) continue;
            // Sub-buttons are set only when sub-abilities exist. If none of them resolve, an empty
            // list is set.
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
        // An explicit id wins. Id 0 means look it up: each known button id is turned into its
        // command id and compared with the config's, and the first equal one in OPERATE_IDS order
        // is taken.
        if (id == 0) {
            for (int candidate : OPERATE_IDS) {
                if (TextUtils.equals(CarOperateType.OperateBean.getCmdId(candidate), config.commandId)) {
                    id = candidate;
                    break;
                }
            }
        }
        // Still 0 means no known button has this command id, so the caller skips the config.
        if (id == 0) return null;
        int type;
        try {
            // The type is read as hex bits, so "3" gives 3 and "1A" gives 26. A null or non-hex
            // type throws NumberFormatException and becomes 0 instead of failing the whole list.
            type = Integer.parseInt(config.type, 16);
        } catch (NumberFormatException e) {
            type = 0;
        }
        return CarOperateType.OperateBean.createById(id).setType(type);
    }

    // ---------------------------------------------------------------- brands

    private static final String PREFS = "car_key_utils";

    /** The brands the app offers car keys for, in the order the car key home lists them. */
    private static final int[] SUPPORTED_BRANDS = {0x61, 0x62, 0x63, 0x67, 0x76, 0x80, 0x99, 0x1001, 0x1003, 0x49, 0x102};

    /** The known brand with this id, {@link VehicleBrand#Unknown} when none has it. */
    public static VehicleBrand getVehicleBrand(int brandId) {
        // A linear scan over the enum. If two constants share an id, the one declared first wins.
        for (VehicleBrand brand : VehicleBrand.values()) {
            if (brand.getBrandId() == brandId) return brand;
        }
        return VehicleBrand.Unknown;
    }

    public static VehicleBrand getBrandInfo(int brandId) {
        return getVehicleBrand(brandId);
    }

    /** A brand id from the H5 page's numeric brand type (the brand ids themselves). */
    public static int getBrandIdByType(int type) {
        // A known id is returned unchanged. A type that no enum constant carries gives -1.
        return getVehicleBrand(type) == VehicleBrand.Unknown ? -1 : type;
    }

    public static int[] getSupportedBrands() {
        // The table is cloned so that callers cannot reorder or change it.
        return SUPPORTED_BRANDS.clone();
    }

    public static boolean isSupportedBrand(int brandId) {
        for (int id : SUPPORTED_BRANDS) {
            if (id == brandId) return true;
        }
        return false;
    }

    public static boolean isBrandSupported(int brandId) {
        return isSupportedBrand(brandId);
    }

    /** A supported brand whose stored maker records offer keys of this kind (the type mask). */
    public static boolean isBrandSupported(int brandId, int carKeyType) {
        return isFamilySupported(brandId, carKeyType);
    }

    /**
     * Whether a brand offers keys of this kind: the brand is supported and, where its records are
     * stored, one model's protocol type has a bit of the kind (no records: the brand's defaults).
     */
    public static boolean isFamilySupported(int brandId, int carKeyType) {
        // An unsupported brand is false before any record is read.
        if (!isSupportedBrand(brandId)) return false;
        DKVehicleOem.Brand.Model[] models = getModels(brandId);
        // With no stored record, no model list, or only hidden models, the fallback masks of
        // getDefaultKeyTypes decide.
        if (models == null || models.length == 0) {
            return (getDefaultKeyTypes(brandId) & carKeyType) != 0;
        }
        for (DKVehicleOem.Brand.Model model : models) {
            // One model with any shared bit is enough. A protocol type "6" parses to 6, and with
            // carKeyType 2 the test is 6 & 2 = 2, so the answer is true; with carKeyType 1 the
            // test is 0 and that model does not count.
            if ((parseHex(model.protocolType) & carKeyType) != 0) return true;
        }
        return false;
    }

    /** The kinds of key a brand offers when no maker record is stored. */
    private static int getDefaultKeyTypes(int brandId) {
        // The order matters: the OEM-tag check runs first, then the USP ids. Every other brand
        // gets Bluetooth plus 3C.
        if (isBydBrand(brandId)) return CarKeyTypeUtils.TYPE_NFC | CarKeyTypeUtils.TYPE_BT;
        if (isUspBrand(brandId)) return 1 | CarKeyTypeUtils.TYPE_BT | CarKeyTypeUtils.TYPE_3C | CarKeyTypeUtils.TYPE_UWB;
        return CarKeyTypeUtils.TYPE_BT | CarKeyTypeUtils.TYPE_3C;
    }

    public static boolean isReady(int brandId, int carKeyType) {
        // The preference switch is checked first, so while it is off no maker record is read.
        return isSupported() && isFamilySupported(brandId, carKeyType);
    }

    /** Car keys are offered on this phone: the app's car key switch is on. */
    public static boolean isSupported() {
        return isCarKeySupported();
    }

    public static boolean isCarKeySupported() {
        // An unwritten flag counts as on. No method in this class writes it.
        return prefs().getBoolean("car_key_supported", true);
    }

    public static boolean isSupported(int brandId) {
        return isSupported() && isSupportedBrand(brandId);
    }

    public static boolean isSupportFeature(int brandId, int whichCard) {
        return isFamilySupported(brandId, whichCard);
    }

    public static boolean isBydBrand(int brandId) {
        // Compares the enum constant's OEM tag, not the id, so every constant tagged "BYDCAR"
        // counts. An unknown id is judged by the tag of VehicleBrand.Unknown.
        return getVehicleBrand(brandId).getOem().equals("BYDCAR");
    }

    public static boolean isLynkCo(int brandId) {
        return brandId == VehicleBrand.LynkCo.getBrandId();
    }

    public static boolean isPolestar(int brandId) {
        return brandId == VehicleBrand.GeelyPolestar.getBrandId();
    }

    public static boolean isLotus(int brandId) {
        return brandId == VehicleBrand.Lotus.getBrandId();
    }

    public static boolean isLotusBrand(int brandId) {
        return isLotus(brandId);
    }

    /** Keys of the CCC standard (the digital key applet), not the makers' own NFC instances. */
    public static boolean isCccBrand(int brandId) {
        // && binds tighter than ||. The answer is true for a supported brand that is not an
        // NFC-instance brand, or for any brand tagged "CCC" even when it is unsupported.
        return isSupportedBrand(brandId) && !isNfcInstanceBrand(brandId) || getVehicleBrand(brandId).getOem().equals("CCC");
    }

    /** The Geely group brands: their keys come with the maker's account and its server. */
    public static boolean isSpecialBrand(int brandId) {
        // Matches by the enum's OEM tag, so every constant sharing that tag counts.
        return getVehicleBrand(brandId).getOem().equals("Geely");
    }

    /** Brands whose key is bound through the maker's app (a bound service of that app). */
    public static boolean isServiceProxyBrand(int brandId) {
        // Three enum brands make up the proxy group. Several methods below return exactly this set
        // under other names, so changing it changes all of them together.
        return brandId == VehicleBrand.XiaoPeng.getBrandId() || brandId == VehicleBrand.Tesla.getBrandId()
                || brandId == VehicleBrand.GeelyGalaxy.getBrandId();
    }

    public static boolean isThirdPartyAppKey(int brandId) {
        return isServiceProxyBrand(brandId);
    }

    public static boolean supportsInAppBind(int brandId) {
        return isServiceProxyBrand(brandId);
    }

    public static boolean usesOemRequestAction(int brandId) {
        // Only one of the three proxy brands uses this action.
        return brandId == VehicleBrand.XiaoPeng.getBrandId();
    }

    public static boolean requiresServiceUnbind(int brandId) {
        return isServiceProxyBrand(brandId);
    }

    /** A request that needs the maker's app in front is retried once the app has come up. */
    public static boolean shouldRetryForeground(int brandId) {
        return isServiceProxyBrand(brandId);
    }

    /** The maker's app runs its key service without being brought to the front. */
    public static boolean isPresentLocal(int brandId) {
        return brandId == VehicleBrand.Tesla.getBrandId();
    }

    public static boolean shouldSkipUsedNotify(int brandId) {
        // The inverse of the proxy set. Every other brand skips the notify, unknown ids included.
        return !isServiceProxyBrand(brandId);
    }

    /** Brands whose keys range over UWB. */
    public static boolean isUwbBrand(int brandId) {
        // Needs both a USP id and a UWB bit. With no stored record, the USP defaults include UWB,
        // so this is true.
        return isUspBrand(brandId) && isFamilySupported(brandId, CarKeyTypeUtils.TYPE_UWB);
    }

    /** Brands whose keys pair over Bluetooth (the car finds the phone). */
    public static boolean isBleBrand(int brandId) {
        // USP brands count as BLE whatever their records say. Other brands need a Bluetooth bit,
        // which also requires the brand to be supported.
        return isUspBrand(brandId) || isFamilySupported(brandId, CarKeyTypeUtils.TYPE_BT);
    }

    /** Brands whose cars pair without the phone first touching the reader. */
    public static boolean needsDirectPairing(int brandId) {
        // With no records, USP brands have UWB and so are false here. Other supported brands have
        // Bluetooth in their defaults and are true.
        return isBleBrand(brandId) && !isUwbBrand(brandId);
    }

    public static boolean isPureEvBrand(int brandId) {
        return brandId == VehicleBrand.GeelyPolestar.getBrandId() || brandId == VehicleBrand.ZEEKR.getBrandId()
                || brandId == VehicleBrand.Tesla.getBrandId() || brandId == VehicleBrand.XiaoPeng.getBrandId();
    }

    /** A test brand (the CCC test vehicles) that stands for a brand not yet offered. */
    public static boolean isPlaceholderBrand(int brandId) {
        // The same tag test as the second half of isCccBrand.
        return getVehicleBrand(brandId).getOem().equals("CCC");
    }

    /** A brand the server has switched off (serverEnable 0 in its record). */
    public static boolean isUnavailableBrand(int brandId) {
        DKVehicleOem.Brand brand = findBrand(brandId);
        // Both flags must hold: serverEnable 0 with needHide 0 still counts as available. A brand
        // with no record is never unavailable.
        return brand != null && brand.serverEnable == 0 && brand.needHide == 1;
    }

    /** Keys whose card face is drawn by the app itself. */
    public static boolean isBuiltinCardBrand(int brandId) {
        return isBydBrand(brandId);
    }

    public static boolean hasRemoteCardImage(int brandId) {
        return !TextUtils.isEmpty(getBrandIconUrl(brandId));
    }

    /** Sub types of door cards read by fingerprint (sub type 2). */
    public static boolean isFingerprintSubType(int subType) {
        // Only 2 matches. Every other sub type, 0 included, is false.
        return subType == 2;
    }

    public static boolean isVirtualKeyType(int carKeyType) {
        // A type of exactly 1 counts as virtual outright. Any other value is left to
        // CarKeyTypeUtils.isNetType.
        return carKeyType == 1 || CarKeyTypeUtils.isNetType(carKeyType);
    }

    /** An NFC key of the brand's own instance that is not bound to a car yet (no VIN). */
    public static boolean isBlankNfcCarKey(CarKeyItem item) {
        // A null item is false. An empty vehicle identifier counts as unbound, just like null.
        return item != null && item.isNfcCard() && TextUtils.isEmpty(item.getVehicleIdentifier());
    }

    /** Car models that have only Bluetooth keys. */
    public static boolean isBleOnlyModel(String carModel) {
        // Searches every brand by model name and takes the first match, so a name shared by two
        // brands resolves to the earlier record.
        DKVehicleOem.Brand.Model model = findModelByName(carModel);
        // Tests for equality, not for a bit, so a protocol with Bluetooth plus any other bit is
        // not Bluetooth-only.
        return model != null && parseHex(model.protocolType) == CarKeyTypeUtils.TYPE_BT;
    }

    public static boolean supportsCarKeyInfo(int brandId) {
        return isSpecialBrand(brandId) || isServiceProxyBrand(brandId);
    }

    public static boolean supportsFindCar(CarKeyItem item) {
        if (item == null) return false;
        DKVehicleOem.Brand.Model model = findModel(item, getOemModels(item.getBrandId()));
        // Needs three things: the model found by id or name, an authServer section, and its
        // findCar flag set.
        return model != null && model.authServer != null && model.authServer.findCar;
    }

    /** Whether the key screen shows the brand's introduction (a brand with a record). */
    public static boolean shouldShowContent(int brandId) {
        return findBrand(brandId) != null;
    }

    public static boolean hasContentInfo(int brandId) {
        DKVehicleOem.Brand brand = findBrand(brandId);
        return brand != null && !TextUtils.isEmpty(brand.addCardDesc);
    }

    /** The extra hint on the pairing screen for phones with UWB. */
    public static boolean shouldShowExtraTip() {
        // Depends only on the app config, not on any brand.
        return AppConfig.isUwbEnabled();
    }

    public static boolean hasCarBackgroundImage(int brandId) {
        return !isSpecialBrand(brandId);
    }

    public static boolean useDefaultCarBackground(int brandId) {
        return TextUtils.isEmpty(getBrandLogoUrl(brandId));
    }

    public static String getDescription(int brandId, boolean shortForm) {
        DKVehicleOem.Brand brand = findBrand(brandId);
        // Returns an empty string, not null, when there is no description, so callers can show it
        // directly.
        if (brand == null || TextUtils.isEmpty(brand.addCardDesc)) return "";
        if (!shortForm) return brand.addCardDesc;
        // The short form is the first line: "A\nB" gives "A". Text without a newline is returned
        // whole.
        int end = brand.addCardDesc.indexOf('\n');
        return end < 0 ? brand.addCardDesc : brand.addCardDesc.substring(0, end);
    }

    public static String getBrandName(Context context, int brandId) {
        DKVehicleOem.Brand brand = findBrand(brandId);
        // The server's display name wins. Otherwise the enum's brand name is used, which for an
        // unknown id comes from VehicleBrand.Unknown.
        if (brand != null && !TextUtils.isEmpty(brand.brandDisplayName)) return brand.brandDisplayName;
        return getVehicleBrand(brandId).getBrand();
    }

    public static String getBrandIconUrl(int brandId) {
        DKVehicleOem.Brand brand = findBrand(brandId);
        // Null when the brand has no record. hasRemoteCardImage treats null and empty alike.
        return brand == null ? null : brand.brandIcon;
    }

    public static String getBrandLogoUrl(int brandId) {
        DKVehicleOem.Brand brand = findBrand(brandId);
        // The same lookup as the icon. useDefaultCarBackground and getUnavailableImageUrl treat
        // null and empty as no logo.
        return brand == null ? null : brand.brandLogo;
    }

    public static String getBrandBadgeUrl(int brandId) {
        return getBrandLogoUrl(brandId);
    }

    public static String getServiceUrl(int brandId) {
        DKVehicleOem.Brand brand = findBrand(brandId);
        return brand == null ? null : brand.faqUrl;
    }

    public static String getServiceTitle(int brandId) {
        DKVehicleOem.Brand brand = findBrand(brandId);
        return brand == null ? null : brand.faqTitle;
    }

    // ---------------------------------------------------------------- models and pictures

    /** The brand's record in the stored car maker records, or null. */
    private static DKVehicleOem.Brand findBrand(int brandId) {
        // Every call runs a fresh DAO query over all records, so a caller that asks several
        // questions reads the store several times.
        DKVehicleOem[] oems = queryOems();
        if (oems == null) return null;
        for (DKVehicleOem oem : oems) {
            // Null entries in the record array are skipped, and the first record carrying the
            // brand wins.
            DKVehicleOem.Brand brand = oem == null ? null : oem.getBrand(brandId);
            if (brand != null) return brand;
        }
        return null;
    }

    private static DKVehicleOem[] queryOems() {
        // A runtime failure of the DAO is treated as no records, so lookups answer null or their
        // defaults instead of throwing.
        try {
            return new DKVehicleOemDao(MeizuPayApp.getInstance()).queryAllOems();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static DKVehicleOem.Brand.Model findModelByName(String carModel) {
        if (TextUtils.isEmpty(carModel)) return null;
        DKVehicleOem[] oems = queryOems();
        if (oems == null) return null;
        for (DKVehicleOem oem : oems) {
            // Records without a brand list and null brands are skipped, and the search goes on.
            if (oem == null || oem.brandList == null) continue;
            for (DKVehicleOem.Brand brand : oem.brandList) {
                DKVehicleOem.Brand.Model model = brand == null ? null : brand.getModel(carModel);
                if (model != null) return model;
            }
        }
        return null;
    }

    private static int parseHex(String value) {
        // Empty, null or non-hex text parses to 0, which shares no bit with any key type.
        // Surrounding spaces are trimmed, so " 2 " gives 2.
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Integer.parseInt(value.trim(), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean hasModels(int brandId) {
        DKVehicleOem.Brand.Model[] models = getModels(brandId);
        return models != null && models.length > 0;
    }

    /** The brand's models that are not hidden. */
    public static DKVehicleOem.Brand.Model[] getModels(int brandId) {
        DKVehicleOem.Brand brand = findBrand(brandId);
        // Null, not an empty array, when there is no brand record or model list. A list of only
        // hidden models gives an empty array, and hasModels then answers false.
        if (brand == null || brand.vehicleModelsList == null) return null;
        List<DKVehicleOem.Brand.Model> shown = new ArrayList<>();
        for (DKVehicleOem.Brand.Model model : brand.vehicleModelsList) {
            // Only needHide == 1 hides a model. Any other value, such as 0 or 2, shows it.
            if (model != null && model.needHide != 1) shown.add(model);
        }
        return shown.toArray(new DKVehicleOem.Brand.Model[0]);
    }

    public static DKVehicleOem.Brand.Model[] getOemModels(int brandId) {
        DKVehicleOem.Brand brand = findBrand(brandId);
        // Unlike getModels, this returns the raw list, with hidden models and null entries
        // included. findModel can therefore match a hidden model.
        return brand == null ? null : brand.vehicleModelsList;
    }

    /** The key's model among the brand's models (by model id, then by name). */
    public static DKVehicleOem.Brand.Model findModel(CarKeyItem item, DKVehicleOem.Brand.Model[] models) {
        // A key without a car model never matches.
        if (item == null || models == null || TextUtils.isEmpty(item.getCarModel())) return null;
        for (DKVehicleOem.Brand.Model model : models) {
            // Each model is tested on its id, then on its name, and the first model in list order
            // that matches either one wins.
            if (model != null && (TextUtils.equals(model.modelId, item.getCarModel())
                    || TextUtils.equals(model.modelName, item.getCarModel()))) {
                return model;
            }
        }
        return null;
    }

    /** A model in the model picker: its name, with "(NFC)" for a model that has only NFC keys. */
    public static String getModelLabel(int brandId, String modelName, int protocol) {
        // Only a protocol that is exactly NFC gets the suffix. NFC combined with Bluetooth does
        // not.
        return protocol == CarKeyTypeUtils.TYPE_NFC ? modelName + "(NFC)" : modelName;
    }

    /** The model's display name for the key's card, with the suffix for the key kind. */
    public static String getCarModelName(int brandId, String carModel, int carKeyType, String vin) {
        DKVehicleOem.Brand brand = findBrand(brandId);
        DKVehicleOem.Brand.Model model = brand == null ? null : brand.getModel(carModel);
        // Falls back from the record's model name to the raw car model. An empty car model falls
        // back to the enum brand name.
        String name = model != null && !TextUtils.isEmpty(model.modelName) ? model.modelName
                : (TextUtils.isEmpty(carModel) ? getVehicleBrand(brandId).getBrand() : carModel);
        return name + getKeyNameSuffix(brandId, carModel, carKeyType, vin);
    }

    /** "(1234)" from the last four VIN characters, so two keys of one model tell apart; else "". */
    public static String getKeyNameSuffix(int brandId, String carModel, int carKeyType, String vin) {
        if (TextUtils.isEmpty(vin) || vin.length() < 4) return "";
        // Takes the last four characters: "ABCDE12345" gives "(2345)". Shorter VINs got "" just
        // above.
        return "(" + vin.substring(vin.length() - 4) + ")";
    }

    public static String getCarImageUrl(int brandId, String carModel, String vehicleColor) {
        return getCarIconUrl(brandId, carModel, vehicleColor);
    }

    public static String getCardImageUrl(int brandId, String carModel, String vehicleColor) {
        DKVehicleOem.Brand brand = findBrand(brandId);
        DKVehicleOem.Brand.Model model = brand == null ? null : brand.getModel(carModel);
        // The model logo is preferred for the card face. Without one, the car icon lookup decides,
        // and it may return null.
        if (model != null && !TextUtils.isEmpty(model.modelLogo)) return model.modelLogo;
        return getCarIconUrl(brandId, carModel, vehicleColor);
    }

    public static String getCardIconUrl(int brandId, String carModel, String vehicleColor) {
        return getCardImageUrl(brandId, carModel, vehicleColor);
    }

    public static String getCarBackgroundUrl(int brandId, String carModel, String vehicleColor) {
        return getCarIconUrl(brandId, carModel, vehicleColor);
    }

    /** The grey picture for a switched-off brand: the brand's logo. */
    public static String getUnavailableImageUrl(int brandId, String carModel, String vehicleColor) {
        String logo = getBrandLogoUrl(brandId);
        // The brand logo is preferred. Without one, the car icon is used instead.
        return TextUtils.isEmpty(logo) ? getCarIconUrl(brandId, carModel, vehicleColor) : logo;
    }

    /** The key's introduction text (JSON of brand and model) for the NFC key screens. */
    public static String getCarKeyInfo(int brandId, String carModel, String vin) {
        // A null car model or VIN becomes an empty string, so the JSON always carries all four
        // keys. A JSON exception would only leave out the fields not yet put.
        JSONObject jo = new JSONObject();
        try {
            jo.put("brandId", brandId);
            jo.put("brandName", getVehicleBrand(brandId).getBrand());
            jo.put("carModel", carModel == null ? "" : carModel);
            jo.put("vin", vin == null ? "" : vin);
        } catch (org.json.JSONException ignored) {
        }
        return jo.toString();
    }

    // ---------------------------------------------------------------- car control

    /** The buttons of the key: the given ones where the car offers them, else the model's. */
    public static ArrayList<CarOperateType.OperateBean> getSupportedOperations(
            List<CarOperateType.OperateBean> operations, CarKeyItem item) {
        ArrayList<CarOperateType.OperateBean> result = new ArrayList<>();
        // A non-empty given list wins whole and is copied into a new list. The model's abilities
        // are used only when no list is given.
        if (operations != null && !operations.isEmpty()) {
            result.addAll(operations);
            return result;
        }
        if (item == null) return result;
        // Looks in the brand's raw model list, so a hidden model's abilities are still used.
        DKVehicleOem.Brand.Model model = findModel(item, getOemModels(item.getBrandId()));
        if (model != null) result.addAll(getCarOperateBeans(model.abilityConfig));
        return result;
    }

    /** The model's abilities from the brand's record, else the defaults. */
    public static DKVehicleOem.Brand.AbilityConfig[] buildAbilityConfigs(CarKeyItem item, DKVehicleOem oem) {
        // Uses the record passed in, not the stored ones. A null record, an unknown brand or
        // model, or a model without abilities all give the three defaults.
        DKVehicleOem.Brand brand = oem == null ? null : oem.getBrand(item.getBrandId());
        DKVehicleOem.Brand.Model model = brand == null ? null : brand.getModel(item.getCarModel());
        if (model != null && model.abilityConfig != null) return model.abilityConfig;
        return buildDefaultAbilities(item);
    }

    /** Lock, unlock and trunk over RKE: what every CCC key can do. */
    public static DKVehicleOem.Brand.AbilityConfig[] buildDefaultAbilities(CarKeyItem item) {
        // Each default has type "1", which toOperateBean parses as hex 1, and the command id of
        // button 100, 200 or 500.
        return new DKVehicleOem.Brand.AbilityConfig[]{
                new DKVehicleOem.Brand.AbilityConfig("1", CarOperateType.OperateBean.getCmdId(100)),
                new DKVehicleOem.Brand.AbilityConfig("1", CarOperateType.OperateBean.getCmdId(200)),
                new DKVehicleOem.Brand.AbilityConfig("1", CarOperateType.OperateBean.getCmdId(500)),
        };
    }

    /** The capabilities the phone reports to the maker's app for a protocol type. */
    public static String getDeviceCapabilities(int protocolType) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("nfc", (protocolType & CarKeyTypeUtils.TYPE_NFC) != 0);
            jo.put("ble", (protocolType & CarKeyTypeUtils.TYPE_BT) != 0);
            // UWB is reported only when the protocol has the bit and the phone's UWB is enabled.
            // NFC and Bluetooth follow the bits alone.
            jo.put("uwb", (protocolType & CarKeyTypeUtils.TYPE_UWB) != 0 && AppConfig.isUwbEnabled());
        } catch (org.json.JSONException ignored) {
        }
        return jo.toString();
    }

    public static String getDefaultCapabilities(int brandId) {
        // Uses the no-record fallback masks even when records exist for the brand.
        return getDeviceCapabilities(getDefaultKeyTypes(brandId));
    }

    /** A key whose car status is known only on the phone (no server report). */
    public static boolean isLocalOnly(CarKeyItem item) {
        // False for null, for network keys, and for USP brands, whose status comes in the USP
        // shape.
        return item != null && !item.isNet() && !isUspBrand(item.getBrandId());
    }

    // ---------------------------------------------------------------- the makers' apps

    private static final String[][] OEM_APPS = {
            {"98", "com.lynkco.customer", "领克"},
            {"97", "com.geely.consumer", "吉利汽车"},
            {"128", "com.polestar.app", "Polestar"},
            {"99", "com.lotus.app", "路特斯"},
            {"4097", "com.xiaopeng.mycarinfo", "小鹏汽车"},
            {"4098", "com.teslamotors.tesla", "Tesla"},
            {"4099", "com.geely.galaxy", "吉利银河"},
            {"73", "com.byd.bydautolink", "比亚迪汽车"},
    };

    private static String[] oemApp(int brandId) {
        for (String[] app : OEM_APPS) {
            // The first column is parsed as a decimal brand id, so "98" matches brand 98, which is
            // 0x62. A brand missing from the table gives null.
            if (Integer.parseInt(app[0]) == brandId) return app;
        }
        return null;
    }

    public static String getOemPackage(Context context, int brandId) {
        String[] app = oemApp(brandId);
        // Null means no maker app is known for the brand. The install check and the launcher both
        // treat null as not available.
        return app == null ? null : app[1];
    }

    public static String getServicePackage(Context context, int brandId) {
        return getOemPackage(context, brandId);
    }

    public static String getCarAppPackageName(Context context, int brandId) {
        return getOemPackage(context, brandId);
    }

    public static String getOemAppName(Context context, int brandId) {
        String[] app = oemApp(brandId);
        // Falls back to the enum brand name when the table has no entry for the brand.
        return app == null ? getVehicleBrand(brandId).getBrand() : app[2];
    }

    public static String getAppName(Context context, int brandId) {
        return getOemAppName(context, brandId);
    }

    /** The maker's app is installed and new enough for the key kind. */
    public static boolean isOemAppCompatible(Context context, String packageName, int brandId, int carKeyType) {
        // Only installation is checked. The key kind and the brand do not change the answer.
        return isAppVersionOk(context, packageName, brandId);
    }

    public static boolean isAppVersionOk(Context context, String packageName, int brandId) {
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            // Flag 0 asks for no extra package details. A missing package throws
            // NameNotFoundException, which counts as not OK.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getUpdateTip(Context context, int brandId) {
        // Builds the user-facing update hint around the maker app's name, taken from the table or
        // from the brand fallback.
        return "请将" + getOemAppName(context, brandId) + "更新到最新版本";
    }

    public static String getUpgradeMessage(Context context, int brandId) {
        return getUpdateTip(context, brandId);
    }

    /**
     * Whether the maker's app is missing for a key that needs it; then the user is told (a
     * toast) and the caller stops.
     */
    public static boolean checkAppUnavailable(Context context, int brandId, int carKeyType) {
        // Non-proxy brands never block. For a proxy brand, a missing package shows the toast on
        // the given context and returns true.
        if (!isServiceProxyBrand(brandId)) return false;
        String pkg = getOemPackage(context, brandId);
        if (isAppVersionOk(context, pkg, brandId)) return false;
        android.widget.Toast.makeText(context, getUpdateTip(context, brandId), android.widget.Toast.LENGTH_SHORT).show();
        return true;
    }

    /** Opens the maker's app at its launcher screen; false when it is not installed. */
    public static boolean handleGotoCarApp(Context context, int brandId, int carKeyType) {
        String pkg = getOemPackage(context, brandId);
        if (TextUtils.isEmpty(pkg)) return false;
        // Null when the package is missing or has no launcher activity. In that case nothing is
        // started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) return false;
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** The unbind parameters the server takes for a key bound through the maker's app. */
    public static String getUnbindParam(int brandId, String carKeyId) {
        // A null carKeyId is left out of the JSON instead of written as null.
        JSONObject jo = new JSONObject();
        try {
            jo.put("brandId", brandId);
            jo.put("carKeyId", carKeyId);
        } catch (org.json.JSONException ignored) {
        }
        return jo.toString();
    }

    // ---------------------------------------------------------------- stored flags

    private static SharedPreferences prefs() {
        // Opened by name in private mode on every call. All the flags below share this one file.
        return MeizuPayApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keys of this brand and kind that the user has opened (a key bound, a list fetched). */
    public static void setBrandState(int brandId, int carKeyType, boolean opened) {
        // The key joins brand and kind, so brand 97 with kind 2 gives "brand_state_97_2" and each
        // pair has its own flag. The three setters all write this same flag.
        prefs().edit().putBoolean("brand_state_" + brandId + "_" + carKeyType, opened).apply();
    }

    public static void setCarKeyListFetched(int brandId, int carKeyType, boolean fetched) {
        setBrandState(brandId, carKeyType, fetched);
    }

    public static void updateCarKeyState(int brandId, int carKeyType, boolean opened) {
        setBrandState(brandId, carKeyType, opened);
    }

    public static boolean hasOpenedKey(int brandId, int carKeyType) {
        // The stored flag answers first. Otherwise any stored key of the brand with exactly this
        // kind counts, active or not.
        if (prefs().getBoolean("brand_state_" + brandId + "_" + carKeyType, false)) return true;
        for (CarKeyItem item : getCarKeysByBrand(brandId, false)) {
            if (item.getCarKeyType() == carKeyType) return true;
        }
        return false;
    }

    public static boolean requiresAuthorization(int brandId) {
        return isSpecialBrand(brandId) || isServiceProxyBrand(brandId);
    }

    public static void setCarKeyBindFlag(boolean bound) {
        prefs().edit().putBoolean("car_key_bind", bound).apply();
    }

    /** The pairing parameters a car maker's link handed over, kept for the pairing screen. */
    public static void setPairingParam(int brandId, String pairingParam) {
        // One value per brand, so a newer link replaces the older one. Null is returned when none
        // was kept.
        prefs().edit().putString("pairing_param_" + brandId, pairingParam).apply();
    }

    public static String getPairingParam(int brandId) {
        return prefs().getString("pairing_param_" + brandId, null);
    }

    public static boolean isCarKeyInfoLoaded(String cardId) {
        // Each card id has its own flag, and it reads false until written.
        return prefs().getBoolean("info_loaded_" + cardId, false);
    }

    /** Binds the Lynk & Co NFC key's instance to the card aid it is shown under. */
    public static void bindAid(String instanceAid, String cardAid) {
        // Keyed by instance AID, so binding the same instance again replaces its card aid.
        prefs().edit().putString("aid_" + instanceAid, cardAid).apply();
    }

    /** The instance AID that a brand's NFC key is installed under. */
    public static String toInstanceId(int brandId) {
        if (isBydBrand(brandId)) {
            // Appends the brand id as four upper-case hex digits: 0x49 becomes "0049".
            return CardAids.BYD_CAP + String.format("%04X", brandId);
        }
        // Every other brand, unknown ids included, gets this single fixed instance AID.
        return CardAids.CAR_KEY_LYNKCO_NFC;
    }

    public static void setBlePassiveUnlockEnabled(CarKeyItem item, boolean enabled) {
        if (item == null) return;
        // Sets the flag on the item, then writes the whole item back, which also refreshes the
        // status.
        item.setBlePassiveUnlockEnabled(enabled);
        updateCarKeyItem(item);
    }

    // ---------------------------------------------------------------- stored keys

    /** Every car key card (type 53) that is stored. */
    public static List<CarKeyItem> getCarKeyItems() {
        List<CarKeyItem> keys = new ArrayList<>();
        // Type 53 rows that are not CarKeyItem instances are left out.
        for (BaseCardItem item : CardStore.getCardsByTypes(53)) {
            if (item instanceof CarKeyItem) keys.add((CarKeyItem) item);
        }
        return keys;
    }

    public static List<BaseCardItem> getCarKeyCards() {
        // A new list on each call, widened to the base card type.
        return new ArrayList<>(getCarKeyItems());
    }

    public static List<BaseCardItem> getCarKeyCardList() {
        return getCarKeyCards();
    }

    /** The brand's keys; activeOnly keeps only the opened ones (activate status 0). */
    public static List<CarKeyItem> getCarKeyItems(int brandId, boolean activeOnly) {
        List<CarKeyItem> keys = new ArrayList<>();
        for (CarKeyItem item : getCarKeyItems()) {
            if (item.getBrandId() != brandId) continue;
            // activeOnly keeps only status 0. Any other status is skipped.
            if (activeOnly && item.getActivateStatus() != 0) continue;
            keys.add(item);
        }
        return keys;
    }

    public static List<CarKeyItem> getCarKeyItemsByBrand(int brandId, boolean activeOnly) {
        return getCarKeyItems(brandId, activeOnly);
    }

    public static List<CarKeyItem> getCarKeysByBrand(int brandId, boolean activeOnly) {
        return getCarKeyItems(brandId, activeOnly);
    }

    public static List<CarKeyItem> getCarKeys(int brandId, boolean activeOnly) {
        return getCarKeyItems(brandId, activeOnly);
    }

    /** The CCC keys: the ones on the digital key applet. */
    public static List<CarKeyItem> getCccItems() {
        List<CarKeyItem> keys = new ArrayList<>();
        for (CarKeyItem item : getCarKeyItems()) {
            // Compares AIDs ignoring case. A key with a null AID never matches.
            if (CardAids.DK_AID.equalsIgnoreCase(item.getCardAid())) keys.add(item);
        }
        return keys;
    }

    /** The stored key with this card aid and virtual ref id (either may be empty). */
    public static CarKeyItem findCarKeyItem(String cardAid, String virtualCardRefId) {
        for (CarKeyItem item : getCarKeyItems()) {
            // An empty filter matches everything, so with both filters empty the first stored key
            // is returned. The ref id is compared exactly, while the AID ignores case.
            if (!TextUtils.isEmpty(virtualCardRefId) && !TextUtils.equals(virtualCardRefId, item.getVirtualCardRefId())) continue;
            if (!TextUtils.isEmpty(cardAid) && !cardAid.equalsIgnoreCase(item.getCardAid())) continue;
            return item;
        }
        return null;
    }

    public static CarKeyItem refreshCarKeyItem(String cardAid, String virtualCardRefId) {
        return findCarKeyItem(cardAid, virtualCardRefId);
    }

    /** The stored key of the car with this vehicle id. */
    public static CarKeyItem findCarKeyByVid(String vehicleId) {
        if (TextUtils.isEmpty(vehicleId)) return null;
        for (CarKeyItem item : getCarKeyItems()) {
            // The id may match either the vehicle id or the car key id. The first stored key
            // matching either one wins.
            if (TextUtils.equals(vehicleId, item.getVehicleId()) || TextUtils.equals(vehicleId, item.getCarKeyId())) return item;
        }
        return null;
    }

    /** Another (Bluetooth) key of the same car (VIN) that the NFC key is bound with. */
    public static CarKeyItem findBindingCarKey(String vin) {
        if (TextUtils.isEmpty(vin)) return null;
        for (CarKeyItem item : getCarKeyItems()) {
            // NFC keys are skipped, so an NFC key never finds itself.
            if (!item.isNfcCard() && TextUtils.equals(vin, item.getVehicleIdentifier())) return item;
        }
        return null;
    }

    /** Stores a new key, or the key's new values when it is stored. */
    public static void saveCarKey(CarKeyItem item) {
        if (item == null) return;
        new BaseCardItemStore(MeizuPayApp.getInstance()).save(item);
        // The status refresh runs after every save, so screens see the stored values.
        CarKeyStatusRefresher.refresh();
    }

    public static void saveCarKeyItem(CarKeyItem item) {
        saveCarKey(item);
    }

    /** Writes the key's values (its row, by virtual ref id) and tells the screens. */
    public static void updateCarKeyItem(CarKeyItem item) {
        if (item == null) return;
        ContentValues cv = item.toContentValues();
        // cv.put replaces any ext_data value already present, so the column holds the item's
        // current extras.
        cv.put("ext_data", item.buildExtraData());
        // Rows are matched by virtual ref id only. When no row matches, nothing changes, but the
        // refresh still runs.
        MeizuPayApp.getInstance().getContentResolver().update(Provider.cardUri, cv,
                "virtual_card_ref_id = ?", new String[]{item.getVirtualCardRefId()});
        CarKeyStatusRefresher.refresh();
    }

    public static void updateCarKey(CarKeyItem item) {
        updateCarKeyItem(item);
    }

    // ---------------------------------------------------------------- widget views

    public static void setViewText(Context context, RemoteViews views, int viewId, CharSequence text) {
        // Null text becomes an empty string, which clears the view.
        views.setTextViewText(viewId, text == null ? "" : text);
    }

    public static void bindText(Context context, RemoteViews views, int viewId, CharSequence text) {
        setViewText(context, views, viewId, text);
    }
}
