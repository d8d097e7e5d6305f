package cartype;

/**
 * The kinds of a car key. A key's type is a bit mask (a search for keys of several kinds ANDs it
 * with a mask), one bit per way the key reaches the car: 0x02 NFC, 0x04 Bluetooth, 0x08 network
 * (remote control through the server), 0x10 CCC digital key (3C), 0x20 CCC key with the extended
 * (maker) functions, 0x40 UWB.
 */
public class CarKeyTypeUtils {
    public static final int TYPE_NFC = 0x02;
    public static final int TYPE_BT = 0x04;
    public static final int TYPE_NET = 0x08;
    public static final int TYPE_3C = 0x10;
    public static final int TYPE_3C_EXTENDED = 0x20;
    public static final int TYPE_UWB = 0x40;

    public static boolean isBtType(int carKeyType) {
        // Bit tests: type 0x06 (NFC and Bluetooth) is a BT key, and so is 0x14.
        return (carKeyType & TYPE_BT) != 0;
    }

    public static boolean isNetType(int carKeyType) {
        return (carKeyType & TYPE_NET) != 0;
    }

    public static boolean is3CType(int carKeyType) {
        return (carKeyType & TYPE_3C) != 0;
    }

    public static boolean is3CExtendedType(int carKeyType) {
        return (carKeyType & TYPE_3C_EXTENDED) != 0;
    }

    public static boolean isUwbType(int carKeyType) {
        return (carKeyType & TYPE_UWB) != 0;
    }

    /** Keys of this type (family) are paired with the car through a pairing link or code: digital (BT) keys. */
    public static boolean supportsPairing(int carKeyType) {
        // The same Bluetooth bit test as needsListener, so the two always agree.
        return isBtType(carKeyType);
    }

    /** Opening a key of this type waits for the car maker's app to answer with a pairing link: digital (BT) keys. */
    public static boolean needsListener(int carKeyType) {
        return isBtType(carKeyType);
    }

    /**
     * Keys that a car maker's app keeps (bound through its car key service, CarKeyServiceProxy):
     * the owner's key (type 1) and a key shared through that app (type 64).
     */
    public static boolean isServiceManaged(int carKeyType) {
        // An exact match, not a bit test: 0x03 is not 1.
        return carKeyType == 1;
    }

    public static boolean isServiceManagedShared(int carKeyType) {
        // Also an exact match; 64 is the same value as TYPE_UWB.
        return carKeyType == 64;
    }
}
