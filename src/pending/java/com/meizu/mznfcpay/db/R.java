package com.meizu.mznfcpay.db;

public final class R {
    public static final class string {
        public static final int app_name = 2131428292;
    }
}
