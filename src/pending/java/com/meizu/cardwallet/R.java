package com.meizu.cardwallet;

/**
 * 自动生成的文件。请勿编辑。
 */
public final class R {
    public static final class string {
        public static final int app_name = 0x7f0b03c4;
    }

}
