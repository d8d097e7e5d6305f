// Stand-in for the login SDK's com.ali.user.mobile.ui.widget.APPopClickTimeRecoder (older package):
// notes when a pop-up dialog was last shown; the same record as the newer package's stand-in.
package com.ali.user.mobile.ui.widget;

public class APPopClickTimeRecoder {
    public static void record() {
        com.alipay.user.mobile.ui.widget.APPopClickTimeRecoder.recoder();
    }
}
