/*
 * Stand-in for the maker's usage-stats SDK enum com.meizu.statsapp.v3.PkgType (not served by any registry):
 * the kind of package that reports (an app, or a library inside an app), with its wire value.
 */
package com.meizu.statsapp.v3;

public enum PkgType {
    APP(1),
    LIB(2);

    private final int value;

    PkgType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
