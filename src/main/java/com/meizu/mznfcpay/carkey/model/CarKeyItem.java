/*
 * Models one car key as a wallet card: the base card's fields plus key-specific state such as key
 * id, type, status, VIN, digital key data, vehicle status and seat-position support. Most of that
 * state is saved by flattening it into an extra-data JSON map in buildExtraData and read back by
 * parseSpecialExtraData, so both must use the same keys. The ability and auth-server JSON strings
 * travel only through the parcel. Getters re-parse the stored JSON with Gson on every call. The
 * predicates combine key type, key and card status, ability config and DebugFlags to decide
 * availability, authorization and which control buttons show.
 */
package com.meizu.mznfcpay.carkey.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meizu.mznfcpay.R;
import com.velnevio.digitalkey.DigitalKeyData;
import com.google.gson.Gson;
import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.sp.bean.RemoteCtrlCapability;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;
import com.meizu.mznfcpay.carkey.utils.CarKeyStatusRefresher;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.ResourceUtils;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DateUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.StringUtils;
import com.meizu.mznfcpay.dk.DKVehicleOemDao;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.nfcpay.cardaid.CardAids;

import codec.ByteDecoder;

import com.meizu.mznfcpay.db.BaseCardItemStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

import config.AbilityFlags;

import log.Logger2;

import cartype.CarKeyTypeUtils;

import androidx.annotation.Keep;

@Keep
public final class CarKeyItem extends BaseCardItem implements Parcelable {
    /**
     * Required by Parcelable; each instance is rebuilt through the Parcel constructor, which reads
     * fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<CarKeyItem> CREATOR = new Parcelable.Creator<CarKeyItem>() {
        @Override
        public CarKeyItem createFromParcel(Parcel source) {
            return new CarKeyItem(source);
        }

        @Override
        public CarKeyItem[] newArray(int size) {
            return new CarKeyItem[size];
        }
    };
    /**
     * Marker VIN stored for a key without a real VIN; getVehicleIdentifier turns it into an empty
     * string, so checks for a missing VIN treat it as absent.
     */
    public static final String INVALID_VIN = "NULL";
    private static final String TAG = "CarKeyItem";
    private String mAuthedOemOpenUid;
    private String mBTKeyId;
    private String mBleIdentifier;
    private String mBleIdentifierName;
    /**
     * Stored as 1 for enabled and 0 for disabled by setBlePassiveUnlockEnabled;
     * isBlePassiveUnlockEnabled tests only for exactly 1.
     */
    private int mBlePassiveUnlockStatus;
    /**
     * Compared with fixed codes: 1 counts as active, 4 as logged out (still active for USP
     * brands), 5 as not the current car and 6 as not the current user.
     */
    private int mCarKeyStatus;
    /**
     * Type code passed to CarKeyTypeUtils for the 3C, extended 3C, Bluetooth, network, UWB and NFC
     * checks; getTechType also returns it.
     */
    private int mCarKeyType;
    private String mCn;
    /**
     * JSON form of DigitalKeyData; the owner, verification and expiry checks each parse it again
     * with Gson.
     */
    private String mDigitalKeyData;
    private String mExternalAuthStatusJson;
    /**
     * Bit set checked against AbilityFlags; setFunctionArea replaces values of zero or below with
     * the default area.
     */
    private int mFunctionArea;
    private boolean mIsCurrSelectCarKey;
    private int mKeyIndex;
    private String mLastTemp;
    private String mManufacturerData;
    private String mManufacturerDataMask;
    private String mManufacturerId;
    private String mSessionId;
    private String mToken;
    private String mUserId;
    private String mVehicleColor;
    /**
     * Raw vehicle status JSON, parsed as VehicleStatus or, for 3C keys of USP brands, as
     * UspVehicleStatus.
     */
    private String mVehicleStatus;
    private String mVin;

    /** The card id of a car key is its key id. */
    public void setCardId(String cardId) {
        setCarKeyId(cardId);
    }

    /** What the add-a-key list says under the brand (not stored). */
    public transient String description;

    /** A row of the add-a-key list: a key of this brand and key type (family) that is not opened yet. */
    public static CarKeyItem forBrand(int brandId, int carKeyType) {
        CarKeyItem item = new CarKeyItem(brandId);
        item.setCarKeyType(carKeyType);
        return item;
    }

    /**
     * The brand id is kept as the card's sub type, which getBrandId, getVehicleBrandId and the
     * brand checks read back.
     */
    public CarKeyItem(int brandId) {
        setCardType(53);
        setSubType(brandId);
        setCardName("车钥匙");
    }

    /**
     * The base reads its own fields first, then the two ability strings in the same order
     * writeToParcel writes them. All other car-key fields are restored by parsing the inherited
     * extra-data string, not read from the parcel.
     */
    public CarKeyItem(Parcel source) {
        super(source);
        mCarCtrlAbilities = source.readString();
        mExtraAuthAbilities = source.readString();
        parseSpecialExtraData(mExtraData);
    }

    // ======================= 扩展信息 extra data 定义开始
    private static final String EXT_DATA_TOKEN = "token";
    /**
     * Keys of the extra-data map; buildExtraData writes and parseSpecialExtraData reads the same
     * key per field, so renaming one stops older stored values from loading.
     */
    private static final String EXT_DATA_USER_ID = "userId";
    private static final String EXT_DATA_AUTHED_OEM_OPEN_UID = "authedOemOpenUid";
    private static final String EXT_DATA_CARKEYID = "carKeyId";
    // 车钥匙类型
    private static final String EXT_DATA_CAR_KEY_TYPE = "car_key_type";
    // 车钥匙状态
    private static final String EXT_DATA_CAR_KEY_STATUS = "carKeyStatus";
    // 卡面图片
    private static final String EXT_DATA_DISPLAY_IMG = "displayImg";
    // 卡面名称
    private static final String EXT_DATA_DISPLAY_NAME = "displayName";
    // 车型
    private static final String EXT_DATA_CAR_MODEL = "carModel";
    // 车辆识别码
    private static final String EXT_DATA_VIN = "vin";
    private static final String EXT_DATA_BLE_PASSIVE_UNLOCK_ENABLED = "BlePassiveUnlockStatus";
    private static final String EXT_DATA_BT_KEY_ID = "btKeyId";
    /**
     * Despite its name, this key stores mBleIdentifier.
     */
    private static final String EXT_DATA_BTMAC_ADDRESS = "btMac";
    private static final String EXT_DATA_BLE_IDENTIFIER_NAME = "bleIdentifierName";
    private static final String EXT_DATA_START_DATE = "EXT_DATA_START_DATE";
    private static final String EXT_DATA_VALIDITY = "EXT_DATA_VALIDITY";
    // 车辆状态
    private static final String EXT_DATA_VEHICLE_STATUS = "vehicleStatus";
    // 该车是否是当前的选择的车
    private static final String EXT_DATA_IS_CURR_SELECT_CAR_KEY = "isCurrSelectCarKey";
    // 数字车钥匙凭证信息
    private static final String EXT_DATA_DIGITAL_KEY_DATA = "digitalKeyData";
    private static final String EXT_DATA_CN = "cn";
    // 功能区
    private static final String EXT_DATA_FUNCTION_AREA = "functionArea";
    private static final String EXT_DATA_SESSION_ID = "sessionId";
    private static final String EXT_DATA_LAST_TEMP = "lastTemp";
    private static final String EXT_DATA_MANUFACTURER_ID = "manufacturerId";
    private static final String EXT_DATA_MANUFACTURER_DATA = "manufacturerData";
    private static final String EXT_DATA_MANUFACTURER_DATA_MASK = "manufacturerDataMask";
    private static final String EXT_DATA_VEHICLE_COLOR = "vehicleColor";
    private static final String EXT_DATA_EXTERNAL_AUTH_STATUS = "externalAuthStatus";
    private static final String EXT_DATA_KEY_INDEX = "keyIndex";
    /**
     * Values are position lists as strings; getCarCtrlBtn treats an empty string or "[]" as no
     * supported seat position.
     */
    private static final String SUPPORTS_VENT_POSITIONS = "ventPosition";// 座椅通风
    private static final String SUPPORTS_HEAT_POSITIONS = "heatPosition";// 座椅加热
    // ======================= 扩展信息 extra data 定义结束

    /**
     * 车控能力配置（JSON）
     */
    private String mCarCtrlAbilities;
    /**
     * Gson JSON of the brand's AuthServer. Like mCarCtrlAbilities it is written to the parcel but
     * not to the extra data, so saving through buildExtraData does not keep it.
     */
    private String mExtraAuthAbilities;
    private String mCarKeyId;
    private String mCarModel;
    /**
     * Seat-position strings read by the RemoteCtrlCapability position checks in getCarCtrlBtn.
     */
    private String supportsVentPositions;
    private String supportsHeatPositions;

    @Override
    public String buildExtraData() {
        // The base return value is ignored; this method adds car-key entries to the shared
        // mExtraDataMap and serializes that map.
        super.buildExtraData();
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_TOKEN, mToken);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_USER_ID, mUserId);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_AUTHED_OEM_OPEN_UID, mAuthedOemOpenUid);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_CARKEYID, mCarKeyId);
        // Integer fields are turned into strings with + "", so a zero value is stored as "0"
        // rather than an empty value.
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_CAR_KEY_TYPE, mCarKeyType + "");
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_CAR_KEY_STATUS, mCarKeyStatus + "");
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_DISPLAY_IMG, getDisplayImg());
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_DISPLAY_NAME, getDisplayName());
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_CAR_MODEL, getCarModel());
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_VIN, mVin);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_BLE_PASSIVE_UNLOCK_ENABLED, mBlePassiveUnlockStatus + "");
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_BT_KEY_ID, mBTKeyId);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_BTMAC_ADDRESS, mBleIdentifier);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_BLE_IDENTIFIER_NAME, mBleIdentifierName);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_START_DATE, getStartDate());
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_VALIDITY, getValidity());
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_VEHICLE_STATUS, mVehicleStatus);
        // The boolean is stored as "1" or "0"; parseSpecialExtraData treats only "1" as selected.
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_IS_CURR_SELECT_CAR_KEY, mIsCurrSelectCarKey ? "1" : "0");
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_DIGITAL_KEY_DATA, mDigitalKeyData);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_CN, mCn);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_FUNCTION_AREA, mFunctionArea + "");
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_SESSION_ID, mSessionId);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_LAST_TEMP, mLastTemp);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_MANUFACTURER_ID, mManufacturerId);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_MANUFACTURER_DATA, mManufacturerData);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_MANUFACTURER_DATA_MASK, mManufacturerDataMask);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_VEHICLE_COLOR, mVehicleColor);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_EXTERNAL_AUTH_STATUS, mExternalAuthStatusJson);
        putNonEmptyEntry(mExtraDataMap, EXT_DATA_KEY_INDEX, mKeyIndex + "");
        putNonEmptyEntry(mExtraDataMap, SUPPORTS_VENT_POSITIONS, supportsVentPositions);
        putNonEmptyEntry(mExtraDataMap, SUPPORTS_HEAT_POSITIONS, supportsHeatPositions);
        return ActivityUtil.toJson(mExtraDataMap);
    }

    @Override
    public boolean equals(Object o) {
        // Only equal base items are compared further; if the base says equal but the other object
        // is not a CarKeyItem, the base result is returned.
        boolean equals = super.equals(o);
        if (equals && o instanceof CarKeyItem) {
            CarKeyItem other = (CarKeyItem) o;
            // Covers a subset of the fields. BLE identifier, function area, vehicle colour, seat
            // positions and current selection are not compared. The abilities are compared through
            // their regenerated capability JSON.
            return TextUtils.equals(getCardName(), other.getCardName())
                    && mCarKeyType == other.mCarKeyType
                    && mCarKeyStatus == other.mCarKeyStatus
                    && TextUtils.equals(mToken, other.mToken)
                    && TextUtils.equals(mUserId, other.mUserId)
                    && TextUtils.equals(mAuthedOemOpenUid, other.mAuthedOemOpenUid)
                    && TextUtils.equals(mCarKeyId, other.mCarKeyId)
                    && TextUtils.equals(mCarModel, other.mCarModel)
                    && TextUtils.equals(mVehicleStatus, other.mVehicleStatus)
                    && TextUtils.equals(mDigitalKeyData, other.mDigitalKeyData)
                    && TextUtils.equals(mSessionId, other.mSessionId)
                    && TextUtils.equals(mVin, other.mVin)
                    && TextUtils.equals(getRemoteCtrlCapabilitiesStr(), other.getRemoteCtrlCapabilitiesStr())
                    && TextUtils.equals(mLastTemp, other.mLastTemp)
                    && TextUtils.equals(mManufacturerId, other.mManufacturerId)
                    && TextUtils.equals(mManufacturerData, other.mManufacturerData)
                    && TextUtils.equals(mManufacturerDataMask, other.mManufacturerDataMask)
                    && TextUtils.equals(mExternalAuthStatusJson, other.mExternalAuthStatusJson)
                    && mKeyIndex == other.mKeyIndex
                    && getSubType() == other.getSubType();
        }
        return equals;
    }

    public String getCarModel() {
        return mCarModel;
    }

    @Override
    public String getCardDesc() {
        return getCardName();
    }

    @Override
    public int getABF() {
        // Reads a code from the card name after the marker "_@_=". For "My car_@_=AB" the marker
        // is at index 6, the suffix is "AB" and the result is 6.
        int ret = -1;
        String cardName = getCardName();
        if (cardName != null) {
            int wcIndex = cardName.indexOf("_@_=");
            // The check is greater than zero, so a marker at the very start of the name is
            // ignored.
            if (wcIndex > 0) {
                String abf = cardName.substring(wcIndex + 4);
                if ("B".equals(abf)) {
                    ret = 2;
                } else if ("AB".equals(abf)) {
                    ret = 6;
                } else if ("AF".equals(abf)) {
                    ret = 5;
                } else if ("BF".equals(abf)) {
                    ret = 3;
                } else if ("ABF".equals(abf)) {
                    ret = 7;
                }
            }
        }
        // A missing marker or an unlisted suffix, such as "A" or "F", returns 4.
        return ret != -1 ? ret : 4;
    }

    public String getAuthedOemOpenUid() {
        return mAuthedOemOpenUid;
    }

    public String getBleIdentifier() {
        return mBleIdentifier;
    }

    public String getBleIdentifierName() {
        return mBleIdentifierName;
    }

    /**
     * 品牌id，即本卡的 subType
     */
    public int getBrandId() {
        return getSubType();
    }

    public String getBtKeyId() {
        return mBTKeyId;
    }

    public DKVehicleOem.Brand.AbilityConfig[] getCarCtrlAbilities() {
        // Each call builds a new array from the stored JSON, so changes to the returned objects
        // are kept only if passed back through setCarCtrlAbilities.
        if (null == mCarCtrlAbilities) return null;
        return new Gson().fromJson(mCarCtrlAbilities, DKVehicleOem.Brand.AbilityConfig[].class);
    }

    /**
     * 本方法根据brandId 和 车卡 的 各种状态，返回 可用的车控按钮
     */
    public List<CarOperateType.OperateBean> getCarCtrlBtn() {
        // A null ability list is only logged. The list is still built from
        // CarKeyUtils.getCarOperateBeans and then filtered by key capabilities.
        DKVehicleOem.Brand.AbilityConfig[] abilities = getCarCtrlAbilities();
        if (abilities == null) {
            Logger2.warn(TAG, "getCarCtrlBtn: abilities is null");
        }
        List<CarOperateType.OperateBean> data = CarKeyUtils.getCarOperateBeans(abilities);

        int size = data.size();

        // For 3C keys, buttons are filtered by the remote-control and RKE flags. Other keys keep
        // only buttons whose type has bit value 2 set.
        if (supports3C()) {
            if (!supportRemoteCtrl()) {
                // Without remote control, only types with bit value 1 set stay. For types 1, 2 and
                // 3, this keeps 1 and 3.
                data = data.stream()
                        .filter(item -> (item.getType() & 1) != 0)
                        .collect(Collectors.toList());
            }
            if (!supportRkeCtrl()) {
                // (type & ~1) == type holds only when bit value 1 is clear, so without RKE those
                // types are dropped. With neither remote control nor RKE, the two filters leave no
                // buttons.
                data = data.stream()
                        .filter(item -> (item.getType() & ~1) == item.getType())
                        .collect(Collectors.toList());
            }

            // Seat buttons are pruned only for authorized keys of brands that have seat positions;
            // otherwise ids 700 and 600 pass unchanged.
            if (hasBeenAuthorized() && CarKeyUtils.isBrandWithSeatPositions(getBrandId())) {
                data = data.stream().filter(item -> {
                    switch (item.getId()) {
                        case 700: // 座椅加热
                            // Heating (id 700) is removed outright when the brand reports no heat
                            // positions.
                            if (TextUtils.isEmpty(supportsHeatPositions) || "[]".equals(supportsHeatPositions)) {
                                Logger2.debug(TAG, "getCarCtrlBtn: supportsHeatPositions is empty");
                                return false;
                            }

                            // Each known sub-button id is kept only if its seat position appears
                            // in supportsHeatPositions. An unknown sub-id is kept. The parent is
                            // dropped if no sub-button survives.
                            if (item.hasSubOperate()) {
                                List<CarOperateType.OperateBean> heatBeans = item.getSubOperate().stream()
                                        .filter(heatItem -> {
                                            if (heatItem.getId() == 701) {
                                                return RemoteCtrlCapability.supportFrontLeft(supportsHeatPositions);
                                            } else if (heatItem.getId() == 702) {
                                                return RemoteCtrlCapability.supportFrontRight(supportsHeatPositions);
                                            } else if (heatItem.getId() == 711) {
                                                return RemoteCtrlCapability.supportRearLeft(supportsHeatPositions);
                                            } else if (heatItem.getId() == 712) {
                                                return RemoteCtrlCapability.supportRearRight(supportsHeatPositions);
                                            } else if (heatItem.getId() == 713) {
                                                return RemoteCtrlCapability.supportCenterLeft(supportsHeatPositions);
                                            } else if (heatItem.getId() == 714) {
                                                return RemoteCtrlCapability.supportCenterCenter(supportsHeatPositions);
                                            } else if (heatItem.getId() == 715) {
                                                return RemoteCtrlCapability.supportCenterRight(supportsHeatPositions);
                                            }

                                            return true;
                                        }).collect(Collectors.toList());
                                // This replaces the sub-list on the bean returned by CarKeyUtils;
                                // the bean itself is changed, not copied.
                                item.setSubOperate(heatBeans);
                                return !heatBeans.isEmpty();
                            }

                            // A heating button without sub-buttons falls through to the final
                            // return true and stays.
                            break;
                        case 600: // 座椅通风
                            if (TextUtils.isEmpty(supportsVentPositions) || "[]".equals(supportsVentPositions)) {
                                Logger2.debug(TAG, "getCarCtrlBtn: supportsVentPositions is empty");
                                return false;
                            }


                            // Ventilation (id 600) uses the same position checks as heating, with
                            // sub-ids 601 to 615 against supportsVentPositions.
                            if (item.hasSubOperate()) {
                                List<CarOperateType.OperateBean> ventBeans = item.getSubOperate().stream()
                                        .filter(ventItem -> {
                                            if (ventItem.getId() == 601) { // 主驾
                                                return RemoteCtrlCapability.supportFrontLeft(supportsVentPositions);
                                            } else if (ventItem.getId() == 602) { // 副驾
                                                return RemoteCtrlCapability.supportFrontRight(supportsVentPositions);
                                            } else if (ventItem.getId() == 611) { // 左后
                                                return RemoteCtrlCapability.supportRearLeft(supportsVentPositions);
                                            } else if (ventItem.getId() == 612) { // 右后
                                                return RemoteCtrlCapability.supportRearRight(supportsVentPositions);
                                            } else if (ventItem.getId() == 613) {
                                                return RemoteCtrlCapability.supportCenterLeft(supportsVentPositions);
                                            } else if (ventItem.getId() == 614) {
                                                return RemoteCtrlCapability.supportCenterCenter(supportsVentPositions);
                                            } else if (ventItem.getId() == 615) {
                                                return RemoteCtrlCapability.supportCenterRight(supportsVentPositions);
                                            }
                                            return true;
                                        }).collect(Collectors.toList());
                                item.setSubOperate(ventBeans);
                                return !ventBeans.isEmpty();

                            }

                            break;
                        default:
                            break;
                    }

                    return true;
                }).collect(Collectors.toList());
            }
        } else {
            data = data.stream()
                    .filter(item -> (item.getType() & 2) != 0)
                    .collect(Collectors.toList());
        }

        // Logs the count before and after filtering. Ten beans reduced to four logs "size(10->4)".
        Logger2.info(TAG, "getCarCtrlBtn: " + getCardName() + " size(" + size + "->" + data.size() + ") " + data.stream().map(CarOperateType.OperateBean::toShortString).collect(Collectors.joining(", ")));
        return data;
    }

    public String getCarKeyId() {
        return mCarKeyId;
    }

    public int getCarKeyStatus() {
        return mCarKeyStatus;
    }

    public int getCarKeyType() {
        return mCarKeyType;
    }

    public String getCn() {
        return mCn;
    }

    public DigitalKeyData getDigitalKey() {
        // Returns a new object parsed from JSON on each call, or null when no data is stored.
        if (mDigitalKeyData != null) {
            return new Gson().fromJson(mDigitalKeyData, DigitalKeyData.class);
        }

        return null;
    }

    public String getDigitalKeyData() {
        return mDigitalKeyData;
    }

    public String getExpiration() {
        return mCarKeyId;
    }

    public ExternalAuthStatus getExternalAuthStatus() {
        if (mExternalAuthStatusJson != null) {
            return new Gson().fromJson(mExternalAuthStatusJson, ExternalAuthStatus.class);
        }
        return null;
    }

    public String getExternalAuthStatusJson() {
        return mExternalAuthStatusJson;
    }

    public DKVehicleOem.Brand.AuthServer getExtraAuthAbilities() {
        if (null == mExtraAuthAbilities) return null;
        return new Gson().fromJson(mExtraAuthAbilities, DKVehicleOem.Brand.AuthServer.class);
    }

    /**
     * 功能区，调试开关可覆盖存储的值
     */
    public int getFunctionArea() {
        // The basic-area flag is checked first and wins over the full-area flag. Full area is the
        // default bits combined with the remote-control bit.
        if(DebugFlags.FORCE_BASIC_FUNCTION_AREA){
            return AbilityFlags.FUNCTION_AREA_DEFAULT;
        }else if(DebugFlags.FORCE_FULL_FUNCTION_AREA){
            return AbilityFlags.FUNCTION_AREA_DEFAULT | AbilityFlags.FUNCTION_AREA_REMOTE_CTRL;
        }else
        {
            return mFunctionArea;
        }
    }

    public final int getIconRes() {
        int subType = getSubType();

        // The seat-position brand check comes first, so a 3C key of such a brand gets a seat icon.
        // Models containing "DX11" get their own icon.
        if (CarKeyUtils.isBrandWithSeatPositions(subType)) {
            String carModel = getCarModel();
            if (!TextUtils.isEmpty(carModel) && carModel.contains("DX11")) {
                return R.mipmap.car_key_icon_seat_model_dx11;
            }
            return R.mipmap.car_key_icon_seat_model;
        } else if (is3C()) {
            return R.mipmap.car_key_icon_3c;
        }

        return R.drawable.car_key_icon_default;
    }

    public int getKeyIndex() {
        return mKeyIndex;
    }

    public String getLastTemp() {
        return mLastTemp;
    }

    public String getManufacturerData() {
        return mManufacturerData;
    }

    public String getManufacturerDataMask() {
        return mManufacturerDataMask;
    }

    public String getManufacturerId() {
        return mManufacturerId;
    }

    @Override
    public String getMzCardIconUrl() {
        // Also a setter: an empty URL is filled from brand, model and colour, and the result is
        // stored for later calls.
        if (TextUtils.isEmpty(super.getMzCardIconUrl())) {
            setMzCardIconUrl(CarKeyUtils.getCarIconUrl(getSubType(), getCarModel(), getVehicleColor()));
        }
        // If CarKeyUtils gives no URL, the URI of the local icon resource from getIconRes is used,
        // so a non-empty value is stored.
        if (TextUtils.isEmpty(super.getMzCardIconUrl())) {
            setMzCardIconUrl(ResourceUtils.getResUri(getIconRes()));
        }
        return super.getMzCardIconUrl();
    }

    /** A key that reaches the car over Bluetooth (a Bluetooth card or a key with the Bluetooth bit). */
    public boolean isBleCarKey() {
        return isBTCard() || CarKeyTypeUtils.isBtType(mCarKeyType);
    }

    /** A car key's card id is its key id (the digital key framework's id of a 3C key). */
    @Override
    public String getCardId() {
        return getCarKeyId();
    }

    @Override
    public String getQuickPayCardRefId() {
        // 3C keys and keys matched by isBYDNfc use the virtual card ref id instead of the base
        // choice.
        if (supports3C() || isBYDNfc()) {
            return getVirtualCardRefId();
        }
        return super.getQuickPayCardRefId();
    }

    /**
     * 如果能力数据为null，就是无远控能力
     */
    public ArrayList<RemoteCtrlCapability> getRemoteCtrlCapabilities() {
        DKVehicleOem.Brand.AbilityConfig[] abilities = getCarCtrlAbilities();
        // Null, not an empty list, marks "no ability data"; getRemoteCtrlCapabilitiesStr turns it
        // into "".
        if (null == abilities) return null;
        ArrayList<RemoteCtrlCapability> list = new ArrayList<>();
        // Only abilities with supportRc and one of the eight listed command ids produce an entry.
        // Others are skipped, and the order follows the ability array.
        for (DKVehicleOem.Brand.AbilityConfig ability : abilities)
            if (ability.supportRc()) switch (ability.commandId) {
                case "ac_car_lock":
                    list.add(new RemoteCtrlCapability("远程车锁", "ac_car_lock"));
                    break;
                case "ac_trunk_lock":
                    list.add(new RemoteCtrlCapability("行李箱", "ac_trunk_lock"));
                    break;
                case "ac_window":
                    list.add(new RemoteCtrlCapability("车窗控制", "ac_window"));
                    break;
                case "ac_light_horn":
                    list.add(new RemoteCtrlCapability("寻车", "ac_light_horn"));
                    break;
                case "ac_seat_heat":
                    list.add(new RemoteCtrlCapability("座椅加热", "ac_seat_heat"));
                    break;
                case "ac_steering_heat":
                    list.add(new RemoteCtrlCapability("方向盘加热", "ac_steering_heat"));
                    break;
                case "ac_seat_ventilate":
                    list.add(new RemoteCtrlCapability("座椅通风", "ac_seat_ventilate"));
                    break;
                case "ac_conditioner":
                    list.add(new RemoteCtrlCapability("空调管理", "ac_conditioner"));
                    break;
                default:
                    break;
            }
        return list;
    }

    public String getRemoteCtrlCapabilitiesStr() {
        // Capabilities are rebuilt twice here, once for the null test and once for the JSON.
        return getRemoteCtrlCapabilities() == null ? "" : new Gson().toJson(getRemoteCtrlCapabilities());
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getSupportsHeatPositions() {
        return supportsHeatPositions;
    }

    public String getSupportsVentPositions() {
        return supportsVentPositions;
    }

    @Override
    public int getTechType() {
        return mCarKeyType;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * 获取车卡对应的车厂品牌数据
     *
     * @see CarKeyItem#getVehicleBrandName
     */
    public DKVehicleOem.Brand getVehicleBrand() {
        // Every lookup step can fail: missing digital key data, unknown OEM id in the DAO, or
        // unknown brand. Each failure is logged and returns null.
        if (getDigitalKey() == null) {
            Logger2.debug(TAG, "getBrand() no DK found");
            return null;
        }
        // The OEM id comes from the digital key data, while the brand id comes from the sub type,
        // so both must be present.
        DKVehicleOem oem = new DKVehicleOemDao(MeizuPayApp.getInstance()).queryOem(getVehicleOemId());
        if (oem == null) {
            Logger2.debug(TAG, "getBrand() no oem found");
            return null;
        }
        DKVehicleOem.Brand brand = oem.getBrand(getVehicleBrandId());
        if (brand == null) {
            Logger2.debug(TAG, "getBrand() no brand found");
            return null;
        }
        return brand;
    }

    public String getVehicleBrandId() {
        // The sub type as four lowercase hex digits, zero-padded; sub type 26 gives "001a".
        return String.format("%04x", getSubType());
    }

    public String getVehicleBrandName() {
        DKVehicleOem.Brand brand = getVehicleBrand();
        return brand == null ? null : brand.brandName;
    }

    public String getVehicleColor() {
        return mVehicleColor;
    }

    public String getVehicleId() {
        DigitalKeyData dk = getDigitalKey();
        if (dk == null) {
            Logger2.debug(TAG, "getVehicleId() no DK found");
            return null;
        }
        return dk.getVehicleId();
    }

    public String getVehicleIdentifier() {
        if (DebugFlags.FAKE_VIN) {
            // 调试用测试车
            return "LXXTEST0000000001";
        }
        // A null VIN is returned as null, while the marker "NULL" becomes "". Callers use
        // TextUtils.isEmpty to cover both.
        return INVALID_VIN.equals(mVin) ? "" : mVin;
    }

    public String getVehicleOemId() {
        DigitalKeyData dk = getDigitalKey();
        if (dk == null) {
            Logger2.debug(TAG, "getVehicleOemId() no DK found");
            return null;
        }
        // The OEM id is stored encoded; decoded bytes become a String using the platform default
        // charset.
        String base64 = dk.getVehicleOemId();
        if (TextUtils.isEmpty(base64)) {
            Logger2.debug(TAG, "getVehicleOemId() get empty string");
            return null;
        }
        return new String(ByteDecoder.decode(base64));
    }

    public String getVehicleStatus() {
        return mVehicleStatus;
    }

    public boolean hasBeenAuthorized() {
        return !needAuthOemToken();
    }

    public boolean hasRemoteCtrlCapability(String commandId) {
        // Remote control must be supported first. After that, only the first ability whose command
        // id matches decides, through its supportRc.
        if (!supportRemoteCtrl()) return false;
        DKVehicleOem.Brand.AbilityConfig[] abilities = getCarCtrlAbilities();
        if (abilities == null) return false;
        List<DKVehicleOem.Brand.AbilityConfig> data =
                Arrays.stream(abilities)
                        .filter(ability -> ability.hasCommandId(commandId))
                        .collect(Collectors.toList());
        if (data.isEmpty()) return false;
        return data.get(0).supportRc();
    }

    public boolean is3C() {
        return CarKeyTypeUtils.is3CType(mCarKeyType);
    }

    public boolean is3cAvailable() {
        return supports3C() && is3cCardActive();
    }

    /**
     * 当前卡是否已激活，即3C卡鉴权是否通过
     */
    public boolean is3cCardActive() {
        // Checks run in order: debug flag, owner key (always active), and keys still opening
        // (never active). Only after that is the friend-verified status read.
        if (DebugFlags.FORCE_3C_ACTIVE)  return true;
        if (isOwnerKey()) return true;
        if (is3cOpening()) return false;

        try {
            // Missing or unparsable digital key data fails here, is caught, and gives false.
            String verifiedStatus = new Gson().fromJson(mDigitalKeyData, DigitalKeyData.class).getFriendVerifiedStatus();
            Logger2.debug(TAG, "is3cCardActive = " + verifiedStatus);
            return "success".equals(verifiedStatus);
        } catch (Exception e) {
            Logger2.error(TAG, "is3cCardActive :" + e.getMessage());
        }

        // Any status other than "success", including a status for a pending check, means not
        // active.
        return false;
    }

    /**
     * 3C卡鉴权失败
     */
    public boolean is3cCardActiveFailed() {
        if (isOwnerKey()) return false;
        if (is3cOpening()) return false;

        try {
            String verifiedStatus = new Gson().fromJson(mDigitalKeyData, DigitalKeyData.class).getFriendVerifiedStatus();
            Logger2.debug(TAG, "is3cCardActiveFailed = " + verifiedStatus);
            // Only the exact status "failed" counts, so a key can be neither active nor failed.
            return "failed".equals(verifiedStatus);
        } catch (Exception e) {
            Logger2.error(TAG, "is3cCardActiveFailed :" + e.getMessage());
        }

        return false;
    }

    /**
     * 当前时间戳不小于过期时间，
     * 即过期
     */
    public boolean is3cCardOverdue() {
        if (isOwnerKey()) return false;
        if (is3cOpening()) return false;

        // Key ids containing "fake" skip the date check and count as overdue only with card status
        // 27.
        if (null != mCarKeyId && mCarKeyId.contains("fake")) {
            return getCardStatus() == 27;
        }

        // A null parse gives an empty expiry string for DateUtils.parseToMillis. The expiry moment
        // itself already counts as overdue because of the <= below.
        DigitalKeyData dk = new Gson().fromJson(mDigitalKeyData, DigitalKeyData.class);
        String expiryDate = dk != null ? dk.getNotAfterTime() : "";
        long validUntil = DateUtils.parseToMillis(expiryDate);
        Logger2.verbose(TAG, "is3cCardOverdue: " + validUntil);
        return validUntil <= System.currentTimeMillis();
    }

    public boolean is3cOpening() {
        if (!supports3C()) return false;

        // Only 3C keys can be opening, and only with card status 21, 22, 23 or 24.
        return getCardStatus() == 21
                || getCardStatus() == 23
                || getCardStatus() == 22
                || getCardStatus() == 24;
    }

    public boolean isActive() {
        // && binds before ||, so this reads status 1, or status 4 together with a USP brand.
        return getCarKeyStatus() == 1
                || getCarKeyStatus() == 4 && CarKeyUtils.isUspBrand(getBrandId());
    }

    @Override
    public boolean isAvailable() {
        // For 3C keys, a failed verification or card status 25 or 26 also counts as available, in
        // addition to the base rule.
        if (supports3C()) {
            return super.isAvailable()
                    || is3cCardActiveFailed()
                    || getCardStatus() == 26
                    || getCardStatus() == 25;
        } else {
            return super.isAvailable();
        }
    }

    @Override
    public boolean isBTCard() {
        return CarKeyTypeUtils.isBtType(mCarKeyType);
    }

    public boolean isBYDNfc() {
        // True only for the NFC type on brands that CarKeyUtils lists as NFC-instance brands.
        return CarKeyUtils.isNfcInstanceBrand(getBrandId()) && mCarKeyType == CarKeyTypeUtils.TYPE_NFC;
    }

    /**
     * 数字钥匙在BT通道上是否有效
     */
    public boolean isBleActive() {
        return getCarKeyStatus() == 1;
    }

    public boolean isBleConnected() {
        Gson gson = new Gson();
        VehicleStatus status = gson.fromJson(mVehicleStatus, VehicleStatus.class);
        // A null status string parses to null, and null counts as connected.
        return status == null || status.isBleConnected();
    }

    /**
     * 无感解锁是否已开启
     */
    public boolean isBlePassiveUnlockEnabled() {
        return 1 == mBlePassiveUnlockStatus;
    }

    public boolean isCurrSelectCarKey() {
        return mIsCurrSelectCarKey;
    }

    @Override
    public boolean isDefaultCard() {
        // For digital key AID cards and keys matched by isBYDNfc, default status is the card id
        // (the car key id) equal to DefaultCardManager's default id.
        if (StringUtils.equals(CardAids.DK_AID, getCardAid()) || isBYDNfc()) {
            return StringUtils.equals(getCardId(), DefaultCardManager.getDefaultCardId());
        }
        return super.isDefaultCard();
    }

    public boolean isNet() {
        return CarKeyTypeUtils.isNetType(mCarKeyType);
    }

    @Override
    public boolean isNfcCard() {
        // Any one of the three is enough: the NFC type, any 3C type, or the base rule.
        return mCarKeyType == CarKeyTypeUtils.TYPE_NFC
                || supports3C()
                || super.isNfcCard();
    }

    /**
     * 不是当前车
     */
    public boolean isNotCurrentCar() {
        return getCarKeyStatus() == 5;
    }

    /**
     * 不是当前用户
     */
    public boolean isNotCurrentUser() {
        return getCarKeyStatus() == 6;
    }

    public boolean isOwnerKey() {
        if (DebugFlags.FORCE_OWNER_KEY) {
            return true;
        }
        // Non-3C keys are never owner keys unless the debug flag forces it.
        if (!supports3C()) return false;

        try {
            // Missing or unparsable digital key data throws, is caught, and gives false.
            DigitalKeyData dk = new Gson().fromJson(mDigitalKeyData, DigitalKeyData.class);
            return dk.isOwnerDigitalKey();
        } catch (Exception e) {
            Logger2.error(TAG, "isOwnerKey :" + e.getMessage());
        }

        return false;
    }

    @Override
    public synchronized boolean isSecure() {
        // Every 3C key reports false here whatever the base would say.
        if(this.supports3C()){
            return false;
        }else {
            return super.isSecure();
        }
    }

    public boolean isUserLoginOut() {
        return getCarKeyStatus() == 4;
    }

    /**
     * 本车卡是否需要补充第三方的鉴权过程
     */
    public boolean needAuthOemToken() {
        // Order matters: the debug skip, then key ids containing "fake" (need auth only without a
        // VIN), then keys without remote control or exempt keys never need auth.
        if (DebugFlags.SKIP_OEM_AUTH) return false;

        if (null != mCarKeyId && mCarKeyId.contains("fake")) {
            return TextUtils.isEmpty(getVehicleIdentifier());
        }
        if (!supportRemoteCtrl()) return false;
        if (CarKeyUtils.isOemAuthExempt(this)) return false;
        // For USP brands that are not extended-3C or have no VIN, the result is owner-key status.
        // Others need auth only when the VIN is empty. A USP extended-3C key with a VIN set
        // therefore returns false.
        if (CarKeyUtils.isUspBrand(getBrandId())
                && (!CarKeyTypeUtils.is3CExtendedType(mCarKeyType)
                || TextUtils.isEmpty(getVehicleIdentifier())
        )) {
            return isOwnerKey();
        } else {
            return TextUtils.isEmpty(getVehicleIdentifier());
        }
    }

    @Override
    public boolean okToSetDefaultCard() {
        // The ternary applies to the whole || expression: either AID gives true, otherwise the
        // base decides.
        return CardAids.CAR_KEY_LYNKCO_NFC.equals(getCardAid()) || CardAids.isBydInstanceAid(getCardAid()) ? true : super.okToSetDefaultCard();
    }

    public long overdueMillis() {
        // -1 marks owner keys and keys still opening, which have no expiry.
        if (isOwnerKey() || is3cOpening()) return -1;

        if (null != mCarKeyId && mCarKeyId.contains("fake")) {
            // Key ids containing "fake" always expire 5 seconds from now, so the value moves on
            // with each call.
            return System.currentTimeMillis() + 5 * 1000;
        }

        DigitalKeyData dk = new Gson().fromJson(mDigitalKeyData, DigitalKeyData.class);
        String expiryDate = dk != null ? dk.getNotAfterTime() : "";
        long validUntil = DateUtils.parseToMillis(expiryDate);
        Logger2.verbose(TAG, "overdueMillis: " + validUntil);
        // The parsed not-after time in epoch milliseconds, the same value is3cCardOverdue compares
        // with now.
        return validUntil;
    }

    @Override
    public final void parseSpecialExtraData(String jsonStr) {
        try {
            // Unparsable input throws here, is logged, and leaves every field unchanged. The
            // summary log below runs in any case.
            JSONObject jo = new JSONObject(jsonStr);
            // With a fallback, a missing key keeps the current value. This lets the parcel path
            // call this method after fields have been set.
            this.mToken = jo.optString(EXT_DATA_TOKEN, this.mToken);
            this.mUserId = jo.optString(EXT_DATA_USER_ID, this.mUserId);
            this.mAuthedOemOpenUid = jo.optString(EXT_DATA_AUTHED_OEM_OPEN_UID, this.mAuthedOemOpenUid);
            this.mVin = jo.optString(EXT_DATA_VIN, this.mVin);
            this.mBlePassiveUnlockStatus = jo.optInt(EXT_DATA_BLE_PASSIVE_UNLOCK_ENABLED, this.mBlePassiveUnlockStatus);
            this.mBleIdentifierName = jo.optString(EXT_DATA_BLE_IDENTIFIER_NAME, this.mBleIdentifierName);
            this.mBleIdentifier = jo.optString(EXT_DATA_BTMAC_ADDRESS, this.mBleIdentifier);
            this.mBTKeyId = jo.optString(EXT_DATA_BT_KEY_ID, this.mBTKeyId);
            this.mCarKeyId = jo.optString(EXT_DATA_CARKEYID, this.mCarKeyId);
            this.mCarKeyType = jo.optInt(EXT_DATA_CAR_KEY_TYPE, this.mCarKeyType);
            this.mCarKeyStatus = jo.optInt(EXT_DATA_CAR_KEY_STATUS, this.mCarKeyStatus);
            // Display image, display name, car model, start date and validity have no fallback, so
            // a missing key resets them to "".
            this.setDisplayImg(jo.optString(EXT_DATA_DISPLAY_IMG));
            this.setDisplayName(jo.optString(EXT_DATA_DISPLAY_NAME));
            this.mCarModel = jo.optString(EXT_DATA_CAR_MODEL);
            this.setStartDate(jo.optString(EXT_DATA_START_DATE));
            this.setValidity(jo.optString(EXT_DATA_VALIDITY));
            this.mVehicleStatus = jo.optString(EXT_DATA_VEHICLE_STATUS, this.mVehicleStatus);
            this.mDigitalKeyData = jo.optString(EXT_DATA_DIGITAL_KEY_DATA, this.mDigitalKeyData);
            this.mCn = jo.optString(EXT_DATA_CN, this.mCn);
            this.mFunctionArea = jo.optInt(EXT_DATA_FUNCTION_AREA, this.mFunctionArea);
            this.mSessionId = jo.optString(EXT_DATA_SESSION_ID, this.mSessionId);
            this.mLastTemp = jo.optString(EXT_DATA_LAST_TEMP, this.mLastTemp);
            this.mManufacturerId = jo.optString(EXT_DATA_MANUFACTURER_ID, this.mManufacturerId);
            this.mManufacturerData = jo.optString(EXT_DATA_MANUFACTURER_DATA, this.mManufacturerData);
            this.mManufacturerDataMask = jo.optString(EXT_DATA_MANUFACTURER_DATA_MASK, this.mManufacturerDataMask);
            this.mExternalAuthStatusJson = jo.optString(EXT_DATA_EXTERNAL_AUTH_STATUS, this.mExternalAuthStatusJson);
            this.supportsVentPositions = jo.optString(SUPPORTS_VENT_POSITIONS, this.supportsVentPositions);
            this.supportsHeatPositions = jo.optString(SUPPORTS_HEAT_POSITIONS, this.supportsHeatPositions);
            this.mVehicleColor = jo.optString(EXT_DATA_VEHICLE_COLOR, this.mVehicleColor);
            // The selection flag is not given a fallback either: a missing key clears it to false.
            this.setCurrSelectCarKey("1".equals(jo.optString(EXT_DATA_IS_CURR_SELECT_CAR_KEY)));
            this.mKeyIndex = jo.optInt(EXT_DATA_KEY_INDEX, this.mKeyIndex);
        } catch (Exception e) {
            Logger2.verbose(TAG, "parseExtraData excp: " + e.getMessage());
        }
        Logger2.info(TAG, "parseExtraData : " + extraDataToLogStr(jsonStr));
    }

    public void setAcDisplayTempByVehicleStatus() {
        VehicleStatus vs = new VehicleStatus();

        // 3C keys of USP brands are parsed as UspVehicleStatus and converted into a fresh
        // VehicleStatus. Other keys parse VehicleStatus directly, which can give null.
        if (CarKeyUtils.isUspBrand(getBrandId()) && supports3C()) { // usp
            Gson gson = new Gson();
            UspVehicleStatus res = gson.fromJson(mVehicleStatus, UspVehicleStatus.class);
            vs.transUspToRemoteBean(res);
        } else { // default
            vs = new Gson().fromJson(mVehicleStatus, VehicleStatus.class);
        }

        // The temperature changes only for network-type keys whose status carries a VIN.
        if (vs != null && !TextUtils.isEmpty(vs.getVin()) && isNet()) {
            float temperature = vs.getAcTemperature();
            // A reading of exactly 0 keeps the previous value; 22.5 is stored as "22.5".
            setLastTemp(Float.compare(temperature, 0) != 0 ? String.valueOf(temperature) : getLastTemp());
            Logger2.debug(TAG, " setAcDisplayTempByVehicleStatus getLastTemp ：" + getLastTemp());
        }
    }

    public void setAuthedOemOpenUid(String authedOemOpenUid) {
        mAuthedOemOpenUid = authedOemOpenUid;
    }

    public void setBleIdentifier(String bleIdentifier) {
        mBleIdentifier = bleIdentifier;
    }

    public void setBleIdentifierName(String bleIdentifierName) {
        mBleIdentifierName = bleIdentifierName;
    }

    public void setBlePassiveUnlockEnabled(boolean defKeylessEnable) {
        mBlePassiveUnlockStatus = defKeylessEnable ? 1 : 0;
    }

    public void setBtKeyId(String bTKeyId) {
        mBTKeyId = bTKeyId;
    }

    /**
     * @return true if carCtrlAbilities has updated, need to save to db.
     */
    public boolean setCarCtrlAbilities(DKVehicleOem.Brand.AbilityConfig[] abilities) {
        Logger2.debug(TAG, "setCarCtrlAbilities: " + Arrays.toString(abilities));

        // skip save db if serialization not changed
        DKVehicleOem.Brand.AbilityConfig[] oldAbilities = getCarCtrlAbilities();
        // Both null means nothing changed, so the caller need not save.
        if (oldAbilities == null && abilities == null) {
            Logger2.debug(TAG, "setCarCtrlAbilities: null, skip save db");
            return false;
        }
        // When exactly one side is null, the lists are not compared and the new value is always
        // stored. Gson writes a null array as the text null, which getCarCtrlAbilities reads back
        // as null.
        if (oldAbilities == null || abilities == null) {
        } else {
            boolean noNeedUpdate = CollectionUtils.isSameList(
                    Arrays.stream(oldAbilities).collect(Collectors.toList()),
                    Arrays.stream(abilities).collect(Collectors.toList()));
            if (noNeedUpdate) {
                Logger2.debug(TAG, "setCarCtrlAbilities: no needUpdate, skip save db");
                return false;
            }
        }

        // The true return tells the caller to persist. This field is not part of buildExtraData.
        mCarCtrlAbilities = new Gson().toJson(abilities);
        return true;
    }

    public void setCarKeyId(String carKeyId) {
        mCarKeyId = carKeyId;
    }

    /**
     * Returns this so calls such as setCarKeyType can be chained.
     */
    public CarKeyItem setCarKeyStatus(int carKeyStatus) {
        mCarKeyStatus = carKeyStatus;
        return this;
    }

    public CarKeyItem setCarKeyType(int carKeyType) {
        mCarKeyType = carKeyType;
        return this;
    }

    public void setCarModel(String carModel) {
        mCarModel = carModel;
    }

    public void setCn(String cn) {
        this.mCn = cn;
    }

    public void setCurrSelectCarKey(boolean isCurrSelectCarKey) {
        mIsCurrSelectCarKey = isCurrSelectCarKey;
    }

    public void setDigitalKeyData(String digitalKeyData) {
        this.mDigitalKeyData = digitalKeyData;
    }

    public void setExternalAuthStatus(String externalAuthStatusJson) {
        this.mExternalAuthStatusJson = externalAuthStatusJson;
    }

    public void setExtraAuthAbilities(DKVehicleOem.Brand.AuthServer res) {
        this.mExtraAuthAbilities = new Gson().toJson(res);
    }

    /**
     * 功能区，小于等于0时使用默认值
     */
    public void setFunctionArea(int functionArea) {
        // Zero or negative input is replaced by the default area, so -1 is stored as
        // FUNCTION_AREA_DEFAULT.
        if(functionArea <= 0){
            this.mFunctionArea = AbilityFlags.FUNCTION_AREA_DEFAULT;
        }else {
            this.mFunctionArea = functionArea;
        }
    }

    public void setKeyIndex(int index) {
        mKeyIndex = index;
    }

    public void setLastTemp(String lastTemp) {
        this.mLastTemp = lastTemp;
    }

    public void setManufacturerData(String manufacturerData) {
        this.mManufacturerData = manufacturerData;
    }

    public void setManufacturerDataMask(String manufacturerDataMask) {
        this.mManufacturerDataMask = manufacturerDataMask;
    }

    public void setManufacturerId(String manufacturerId) {
        this.mManufacturerId = manufacturerId;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    public void setSupportsHeatPositions(String supportsHeatPositions) {
        this.supportsHeatPositions = supportsHeatPositions;
    }

    public void setSupportsVentPositions(String supportsVentPositions) {
        this.supportsVentPositions = supportsVentPositions;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setVehicleColor(String vehicleColor) {
        this.mVehicleColor = vehicleColor;
    }

    public void setVehicleStatus(String vehicleStatus) {
        mVehicleStatus = vehicleStatus;
    }

    public void setVin(String vin) {
        mVin = vin;
    }

    public boolean supportBlePassiveUnlock() {
        return CarKeyUtils.supportBlePassiveUnlock(getBrandId());
    }

    /**
     * @return 本卡是否支持车辆远程控制功能
     */
    public boolean supportRemoteCtrl() {
        // _mz and _oem record whether any ability supports remote control of each kind. Both stay
        // false when there are no abilities.
        boolean _mz = false, _oem = false;
        DKVehicleOem.Brand.AbilityConfig[] abilities = getCarCtrlAbilities();
        if (null != abilities) {
            _mz = Arrays.stream(abilities).anyMatch(a -> a.supportRcMz());
            _oem = Arrays.stream(abilities).anyMatch(a -> a.supportRcOem());
        }

        // 3C keys that are not owner keys also need the remote-control bit in the function area.
        // Debug flags that override getFunctionArea change this result.
        if (supports3C()) {
            if (!isOwnerKey()) {
                return _mz && (getFunctionArea() & AbilityFlags.FUNCTION_AREA_REMOTE_CTRL) == AbilityFlags.FUNCTION_AREA_REMOTE_CTRL;
            } else {
                // Owner 3C keys use the OEM flag for USP brands and the other flag for all other
                // brands.
                return CarKeyUtils.isUspBrand(getBrandId()) ? _oem : _mz;
            }
        }

        // Non-3C keys depend only on the OEM flag.
        return _oem;
    }

    public boolean supportRkeCtrl() {
        // RKE needs a 3C key, a model not listed by CarKeyUtils as unsupported, and at least one
        // ability with supportRke.
        if (!supports3C()) return false;
        if (CarKeyUtils.isRkeUnsupportedModel(getCarModel())) return false;
        DKVehicleOem.Brand.AbilityConfig[] abilities = getCarCtrlAbilities();
        return null != abilities && Arrays.stream(abilities).anyMatch(a -> a.supportRke());
    }

    public boolean supports3C() {
        return CarKeyTypeUtils.is3CType(mCarKeyType)
                || CarKeyTypeUtils.is3CExtendedType(mCarKeyType);
    }

    /**
     * 判断是否需要把外部车控开关权限提供给当前用户
     */
    public boolean supportsExternalAuth() {
        // Any of the four auth-server features is enough. A null or unparsable auth-server value
        // turns the switch off.
        if (!isOwnerKey()) return false; // 非owner默认都是关闭的

        DKVehicleOem.Brand.AuthServer res = getExtraAuthAbilities();
        if (null == res) return false;
        return res.findCar || res.otaUpgrade || res.sceneAssistant || res.voiceControl;
    }

    public boolean supportsUwb() {
        // Needs all three: the UWB type, UWB enabled in AppConfig, and a brand id other than 99.
        return CarKeyTypeUtils.isUwbType(mCarKeyType) && AppConfig.isUwbEnabled() && getBrandId() != 99;
    }

    public void updateName(String name) {
        Logger2.infoObject(this, "updateNameAndType() " + name);
        // An unchanged name does nothing: no store write and no refresh.
        if (!TextUtils.equals(getCardName(), name)) {
            setCardName(name);
            // The rename is marked as not yet uploaded before it is saved locally.
            setInfoUploaded(false);
            ContentValues cv = new ContentValues();
            cv.put("card_name", name);
            // The extra data is rebuilt so the stored row matches the current fields along with
            // the new name.
            cv.put("ext_data", buildExtraData());
            // The row is found by the virtual card ref id, not the car key id; the status
            // refresher runs after the write.
            new BaseCardItemStore(MeizuPayApp.getInstance()).updateCard(getVirtualCardRefId(), cv);
            CarKeyStatusRefresher.refresh();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These two strings must follow the base fields in the same order the Parcel constructor
        // reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(mCarCtrlAbilities);
        dest.writeString(mExtraAuthAbilities);
    }
}
