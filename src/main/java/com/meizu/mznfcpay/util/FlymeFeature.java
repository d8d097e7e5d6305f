/*
 * Reads boolean feature flags of the system's configuration class by reflection, once, in the
 * static initializer, and exposes them through the INSTANCE singleton. A getter returns false when
 * its field could not be found, so on a system without the class every flag reads false.
 */
package com.meizu.mznfcpay.util;

import java.lang.reflect.Field;

public final class FlymeFeature {

    private static Field shellFingerprintField = null;
    private static Field systemSupportSwitchField = null;
    private static Field shellFingerprintKeyField = null;
    private static Field shellUnderGlassFingerprintField = null;



    public static final FlymeFeature INSTANCE;
    static {
        FlymeFeature flymeFeature;
        flymeFeature = new FlymeFeature();
        INSTANCE = flymeFeature;
        // Fields are looked up in the order below; a missing one throws NoSuchFieldException,
        // which ends the block, so each field after it stays null and reads false; a missing class
        // leaves all four null.
        try {
            Class<?> flymeFeatures = Class.forName("flyme.config.FlymeFeature");

            shellFingerprintField = flymeFeatures != null ? flymeFeatures.getDeclaredField("SHELL_FINGERPRINT") : null;
            if (shellFingerprintField != null) {
                // setAccessible lets a non-public field be read.
                shellFingerprintField.setAccessible(true);
            }

            systemSupportSwitchField = flymeFeatures != null ? flymeFeatures.getDeclaredField("SYSTEM_SUPPORT_MEIZUPAY_SWITCH") : null;
            if (systemSupportSwitchField != null) {
                systemSupportSwitchField.setAccessible(true);
            }

            shellFingerprintKeyField = flymeFeatures != null ? flymeFeatures.getDeclaredField("SHELL_FINGERPRINT_KEY") : null;
            if (shellFingerprintKeyField != null) {
                shellFingerprintKeyField.setAccessible(true);
            }

            shellUnderGlassFingerprintField = flymeFeatures != null ? flymeFeatures.getDeclaredField("SHELL_UNDER_GLASS_FINGERPRINT") : null;
            if (shellUnderGlassFingerprintField != null) {
                shellUnderGlassFingerprintField.setAccessible(true);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private FlymeFeature() {
    }

    public final boolean isShellFingerprint() {
        try {
            // The fields are static, so getBoolean ignores the object passed to it.
            return shellFingerprintField != null ? shellFingerprintField.getBoolean(shellFingerprintField) : false;
        } catch (IllegalAccessException e) {
            // Passes the IllegalAccessException on unchanged, although the method declares no
            // checked exception.
            throw sneakyThrow(e);
        }
    }

    public final boolean isShellUnderGlassFingerprint() {
        try {
            return shellUnderGlassFingerprintField != null ? shellUnderGlassFingerprintField.getBoolean(shellUnderGlassFingerprintField) : false;
        } catch (IllegalAccessException e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean isShellFingerprintKey() {
        try {
            return shellFingerprintKeyField != null ? shellFingerprintKeyField.getBoolean(shellFingerprintKeyField) : false;
        } catch (IllegalAccessException e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows the checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
