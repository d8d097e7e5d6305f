/*
 * Enumerates the supported car brands, each bound to an OEM group, display brand, OEM id, brand
 * name, numeric brand id and lowercase abbreviation. Values are fixed at declaration and exposed
 * only through getters, with Unknown (brand id -100) as the catch-all entry.
 */
package com.meizu.mznfcpay.carkey;

public enum VehicleBrand {
    /**
     * Arguments follow the constructor order oem, brand, oemId, brandName, brandId, abbr; each
     * brandId differs from every other, but abbr does not ("bydwc" and "bydfcb" each appear
     * twice), so a lookup by abbr can match more than one constant.
     */
    Geely("Geely","Geely", "GELY", "GLY1", 0x61, "geely")
    , LynkCo("Geely","Lynk&Co", "LYCO", "LYC1", 0x62, "lynkco")
    , Lotus("Geely","Lotus", "LTUS", "LOT1", 0x63, "lutos")
    , ZEEKR("Geely","ZEEKR", "ZEKR", "ZKR1", 0x64, "zeekr")
    , GeelyCommercial("Geely","Geely Commercial Vehicles", "GLCV", "GCV1", 0x65, "glcv")
    , GeelyPassanger("Geely","Geely Passanger Vehicles", "GLPC", "GPC1", 0x66, "glpc")
    , Smart("Geely","Smart", "SMART", "SMT1", 0x67,"smart")
    , LEVC("Geely","LEVC", "LEVC", "LVC1", 0x68, "levc")
    , GeelyVolvo("Geely","Geely Volvo Vehicles", "GVLV", "GVV1", 0x79, "gvolvo")
    , GeelyPolestar("Geely","Geely Polestar Vehicles", "GPSV", "GPV1", 0x80, "polestar")
    , CCCTest1("CCC","Test", "TEST", "TST1", 0x76, "ccctest1")
    , CCCTest2("CCC","Test", "TEST", "TST2", 0x77, "ccctest2")
    , CCCTest3("CCC","Test", "TEST", "TST3", 0x78,"ccctest3")
    , XiaoPeng("XiaoPeng","XiaoPeng", "XiaoPeng", "XiaoPeng", 0x1001, "xp")
    , Tesla("Tesla","Tesla", "Tesla", "Tesla", 0x1002, "tesla")
    , GeelyGalaxy("Geely","Geely Galaxy", "GLGLX", "GLGL1", 0x1003, "galaxy")
    , HongQi("FAW","Hongqi", "FAW1", "HONG", 0x99,"hq")
    , BYD("BYDCAR","BYD", "BYD1", "BYD1", 0x49, "bydwc")
    , BYD_TS("BYDCAR","TS", "TS01", "TS01", 0x81, "bydts")
    , BYD_YW("BYDCAR","YW", "YW01", "YW01", 0x86, "bydyw")
    , BYD_GC_CCC("BYDCAR","GC", "GC01", "GC01", 0x102, "bydfcb")
    , BYD_HY_NFC("BYDCAR","HY", "HY01", "HY01", 0x9001, "bydhy")
    , BYD_WC_NFC("BYDCAR","WC", "WC01", "WC01", 0x9002, "bydwc")
    , BYD_FCB_NFC("BYDCAR","FCB", "FCB01", "FCB01", 0x9003, "bydfcb")
    , Unknown("Unknown","Unknown", "Unknown", "Unknown", -100, "unknown");
    /**
     * Set once in the constructor and never changed, since the enum has no setters.
     */
    private String oem;
    private String brand;
    private String oemId;
    private String brandName;
    private int brandId;
    private String abbr;

    /**
     * Stores the six arguments as given, with no checks or normalisation.
     */
    VehicleBrand(String oem, String brand, String oemId, String brandName, int brandId, String abbr) {
        this.oem = oem;
        this.brand = brand;
        this.oemId = oemId;
        this.brandName = brandName;
        this.brandId = brandId;
        this.abbr = abbr;
    }

    public String getBrand() {
        return brand;
    }

    public String getOem() {
        return oem;
    }

    public String getOemId() {
        return oemId;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getAbbr() {
        return abbr;
    }
}
