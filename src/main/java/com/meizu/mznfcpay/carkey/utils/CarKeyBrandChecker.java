package com.meizu.mznfcpay.carkey.utils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.VehicleBrand;

/**
 * How a brand's marks are drawn: brands whose logo is a wide word mark get the taller logo
 * slot (the Geely group's wide marks: Lynk &amp; Co, Polestar, ZEEKR, Lotus).
 */
public class CarKeyBrandChecker {

    /**
     * These are compared with the VehicleBrand constants' ids, so a brand outside that enum never
     * gets the tall slot.
     */
    public static boolean isLargeLogoBrand(int brandId) {
        return brandId == VehicleBrand.LynkCo.getBrandId() || brandId == VehicleBrand.GeelyPolestar.getBrandId()
                || brandId == VehicleBrand.ZEEKR.getBrandId() || brandId == VehicleBrand.Lotus.getBrandId();
    }

    public static boolean isLargeBadge(int brandId) {
        return isLargeLogoBrand(brandId);
    }

    public static boolean needsLargeLogo(int brandId) {
        return isLargeLogoBrand(brandId);
    }

    public static boolean usesTallBrandIcon(int brandId) {
        return isLargeLogoBrand(brandId);
    }

    public static String getBrandName(int brandId) {
        return CarKeyUtils.getBrandName(MeizuPayApp.getAppContext(), brandId);
    }

    /** The status icon of the pairing screen for a brand: the car key icon. */
    public static int getBrandIcon(int brandId) {
        // The same drawable is returned for every brand.
        return com.meizu.mznfcpay.R.drawable.car_key_icon_default;
    }

    /** The car key banner picture of a banner position. */
    public static int getBannerRes(int position) {
        // The same drawable is returned for every position.
        return com.meizu.mznfcpay.R.drawable.car_key_icon_default;
    }
}
