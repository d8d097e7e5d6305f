/*
 * Builds the view model for a car control panel from a CarKeyItem, deciding whether the key counts
 * as authorized and trimming its operation list to what can be shown. createByCarKeyItem filters
 * operations through isSelectable, keeps at most four normal ones and appends the special 900 and
 * 901 ones. getCtrlItems later drops those special ones again for the button grid. The bean is
 * Parcelable, with the Parcel constructor and writeToParcel sharing one field order.
 */
package com.meizu.mznfcpay.carkey.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import log.Logger2;

public class CarKeyCtrlBean implements Parcelable {
    public String carKeyId;
    public String cardName;
    public boolean authorized;
    public boolean remoteEnabled;
    public ArrayList<CarOperateType.OperateBean> operations;
    public CarKeyItem keyItem;
    public int keyType;
    public boolean selected;

    public CarKeyCtrlBean() {
    }

    /**
     * A null item is allowed: the id and name fall back to empty strings and keyType to 0, which
     * is how createDefault builds its bean.
     */
    public CarKeyCtrlBean(CarKeyItem carKeyItem, boolean authorized, ArrayList<CarOperateType.OperateBean> operations) {
        this.keyItem = carKeyItem;
        this.authorized = authorized;
        this.operations = operations;
        this.carKeyId = carKeyItem != null ? carKeyItem.getCarKeyId() : "";
        this.cardName = carKeyItem != null ? carKeyItem.getCardName() : "";
        this.keyType = carKeyItem != null ? carKeyItem.getCarKeyType() : 0;
    }

    public CarKeyCtrlBean(Parcel in) {
        this.carKeyId = in.readString();
        this.cardName = in.readString();
        this.authorized = in.readByte() != 0;
        this.remoteEnabled = in.readByte() != 0;
        this.operations = in.createTypedArrayList(CarOperateType.OperateBean.CREATOR);
        this.keyItem = in.readParcelable(CarKeyItem.class.getClassLoader());
        this.keyType = in.readInt();
        this.selected = in.readInt() != 0;
    }

    /**
     * Fallback used when there is no key item: four fixed operations, each built with status 1003,
     * and authorized set to false.
     */
    static public CarKeyCtrlBean createDefault() {
        ArrayList<CarOperateType.OperateBean> operateBeans = new ArrayList<>();
        operateBeans.add(CarOperateType.OperateBean.createByIdAndStatus(100, 1003));
        operateBeans.add(CarOperateType.OperateBean.createByIdAndStatus(200, 1003));
        operateBeans.add(CarOperateType.OperateBean.createByIdAndStatus(500, 1003));
        operateBeans.add(CarOperateType.OperateBean.createByIdAndStatus(1000, 1003));
        return new CarKeyCtrlBean(null, false, operateBeans);
    }

    // 是否可以选择车控操作
    public static boolean isSelectable(boolean isShared, boolean isBrandOwner, CarOperateType.OperateBean op) {
        boolean selectable = op.getId() != 700
                && op.getId() != 600
                && op.getId() != 703
                && op.getId() != 702
                && op.getId() != 701
                && op.getId() != 704
                && op.getId() != 602
                && op.getId() != 601
                && op.getId() != 603;
        if (isShared) {
            selectable &= op.getId() != 900 && op.getId() != 901;
        }
        if (isBrandOwner) {
            selectable &= op.getId() != 500;
        }
        return selectable;
    }

    /**
     * 操作是否为一般车控操作
     */
    public static boolean isNormalOperate(CarOperateType.OperateBean op) {
        return op.getId() != 900 && op.getId() != 901;
    }

    /**
     * 操作是否为特殊车控操作
     */
    public static boolean isSpecialOperate(CarOperateType.OperateBean op) {
        return op.getId() == 900 || op.getId() == 901;
    }

    /**
     * 根据CarKeyItem创建CarKeyCtrlBean
     * <p>
     * 过滤掉不可选择的车控操作，一般车控操作最多保留4个，其后追加特殊车控操作
     */
    static public CarKeyCtrlBean createByCarKeyItem(CarKeyItem carKeyItem) {
        if (carKeyItem == null) {
            return createDefault();
        }
        List<CarOperateType.OperateBean> operations;
        boolean isAuth = false;
        // getCarCtrlBtn must return a non-null list; its size before filtering is used only in the
        // log line.
        operations = carKeyItem.getCarCtrlBtn();
        int operationCount = operations.size();
        // For 3C keys with RKE support, authorization comes either from a live connection for this
        // key id or from remote control support plus prior authorization; other 3C keys rely on
        // prior authorization only.
        if (carKeyItem.supports3C()) {
            if (carKeyItem.supportRkeCtrl()) {
                isAuth = CCCCarKeyHelper.isKeyConnected(carKeyItem.getCarKeyId())
                        || (carKeyItem.supportRemoteCtrl() && carKeyItem.hasBeenAuthorized());
            } else {
                isAuth = carKeyItem.hasBeenAuthorized();
            }
        } else {
            // Non-3C keys count as authorized only when the stored vehicle status JSON parses and
            // reports a Bluetooth connection; a null or empty string makes Gson return null, so
            // isAuth stays false.
            VehicleStatus vehicleStatus = new Gson().fromJson(carKeyItem.getVehicleStatus(), VehicleStatus.class);
            isAuth = vehicleStatus != null && vehicleStatus.isBleConnected();
        }

        operations = CarKeyUtils.getSupportedOperations(operations, carKeyItem);
        // 共享车钥匙，过滤900、901操作
        boolean isShared = !CarKeyStateUtils.isOwnKey(carKeyItem)
                || CarKeyUtils.isSpecialBrand(carKeyItem.getBrandId()) && !carKeyItem.isOwnerKey();
        boolean isBrandOwner = CarKeyUtils.isSpecialBrand(carKeyItem.getBrandId()) && carKeyItem.isOwnerKey();
        List<CarOperateType.OperateBean> filter = operations.stream().filter(it -> {
            return isSelectable(isShared, isBrandOwner, it);
        }).collect(Collectors.toList());
        // Normal operations keep their order and are cut to the first four, and special ones are
        // appended after them with no cap. For example, the filtered list [100, 200, 900, 300,
        // 400, 500] yields [100, 200, 300, 400, 900].
        List<CarOperateType.OperateBean> normal = filter.stream().filter(it -> {
            return isNormalOperate(it);
        }).limit(4).collect(Collectors.toList());
        List<CarOperateType.OperateBean> special = filter.stream().filter(it -> {
            return isSpecialOperate(it);
        }).collect(Collectors.toList());

        ArrayList<CarOperateType.OperateBean> list = new ArrayList<>();
        list.addAll(normal);
        list.addAll(special);

        Logger2.log("CarKeyCtrlBean", "createByCarKeyItem: " + carKeyItem.getCardName() + " size(" + operationCount + "->" + list.size() + ") " + list.stream().map(it -> it.toShortString()).collect(Collectors.joining(", ")));

        return new CarKeyCtrlBean(carKeyItem, isAuth, list);
    }


    public String getCarKeyId() {
        return carKeyId;
    }

    public ArrayList<CarOperateType.OperateBean> getOperations() {
        return operations;
    }

    public boolean isAuthorized() {
        boolean isAuth = authorized;
        // Network keys report authorized whatever the stored flag says.
        if (keyItem != null && keyItem.isNet()) {
            isAuth = true;
        }
        return isAuth;
    }

    public CarKeyItem getCarKeyItem() {
        return keyItem;
    }

    public int getKeyType() {
        return keyType;
    }


    public String getCardName() {
        return cardName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * authorized and remoteEnabled are written as bytes but selected as an int; the Parcel
     * constructor reads each with the same width in the same order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.carKeyId);
        dest.writeString(this.cardName);
        dest.writeByte(this.authorized ? (byte) 1 : (byte) 0);
        dest.writeByte(this.remoteEnabled ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.operations);
        dest.writeParcelable(this.keyItem, flags);
        dest.writeInt(this.keyType);
        dest.writeInt(this.selected ? 1 : 0);
    }

    public static final Creator<CarKeyCtrlBean> CREATOR = new Creator<CarKeyCtrlBean>() {
        @Override
        public CarKeyCtrlBean createFromParcel(Parcel source) {
            return new CarKeyCtrlBean(source);
        }

        @Override
        public CarKeyCtrlBean[] newArray(int size) {
            return new CarKeyCtrlBean[size];
        }
    };

    /** The control buttons the widget grid shows (the air-conditioner ones are shown apart). */
    public List<CarOperateType.OperateBean> getCtrlItems() {
        // A null operations list yields a fresh empty list rather than null.
        if (operations == null) {
            return new ArrayList<>();
        }
        return operations.stream().filter(CarKeyCtrlBean::isNormalOperate).collect(Collectors.toList());
    }

    /** The name the key is shown under. */
    public String getDisplayName() {
        return cardName;
    }

    /** Whether the key's stored vehicle status says the car is connected over Bluetooth. */
    public boolean isBleConnected() {
        if (keyItem == null) {
            return false;
        }
        // Gson parse errors are RuntimeExceptions, so malformed status JSON yields false instead
        // of propagating to the caller.
        try {
            VehicleStatus status = new Gson().fromJson(keyItem.getVehicleStatus(), VehicleStatus.class);
            return status != null && status.isBleConnected();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
