// Stand-in for the cashier SDK's com.alipay.android.app.ui.quickpay.util.DateUtil: the time stamps the
// statistics record (yyyyMMddHHmmssSSS, local time).
package com.alipay.android.app.ui.quickpay.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
