// Stand-in for the device-data collector SDK's native bridge (cn.zenbedex.android.shell.fql.common.HelperJNI),
// a device library that is not in the tree. The native routine fills key material and ids into
// cn.zenbedex.android.core.fql.StringConstants; without the library nothing is filled, and the
// callers' null paths run (no key: nothing is encrypted, decrypted or stored).
package cn.zenbedex.android.shell.fql.common;

public final class HelperJNI {

    private HelperJNI() {
    }

    public static void exprot(int operation, int argument) {
    }
}
