/*
 * Stateless static helpers used across the app. They cover network prompts; money, date and number
 * formatting; JSON building; phone and card-number handling; keyboard and link-span setup; and
 * starting and finding activities. The methods share no state. Each call builds its own formatters
 * and intents, and some defer to DeviceUtils or DefaultCardUtils.
 */
package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.common.app.ToastNotice;
import com.meizu.common.widget.ToastView;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.log.Logger;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MapEncoder {
    /**
     * Always uses the dialog style. Returns true when the network was down and a prompt was shown,
     * and false with no prompt when it is up.
     */
    public static boolean promptWifiSetting(Context context) {
        return promptWifiSettingOrToast(context, false);
    }

    /**
     * 网络不可用时弹框或Toast.
     */
    private static boolean promptWifiSettingOrToast(Context context, boolean preferToastStyle) {
        if (isNetworkAvailable(context)) {
            return false;
        }
        if (preferToastStyle) {
            showWifiSettingToast(context);
        } else {
            showWifiSettingDialog(context);
        }
        return true;
    }

    private static void showWifiSettingDialog(final Context context) {
        // The positive button opens the system Settings screen in a new task. A launch failure is
        // only printed. The cancel button just dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(R.string.mz_wif_setting_dialog_message)
                .setPositiveButton(R.string.mz_wif_setting_dialog_set, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        try {
                            final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private static void showWifiSettingToast(Context context) {
        buildWifiSettingToast(context).showNotice();
    }

    /**
     * The notice shows the same message as the dialog. Tapping it opens Settings and then cancels
     * the notice, even if the launch failed.
     */
    private static ToastNotice buildWifiSettingToast(final Context context) {
        final ToastNotice builder = new ToastNotice(context);
        final ToastView toast = new ToastView(context);
        toast.setToastType(0);
        toast.setText(context.getString(R.string.mz_wif_setting_dialog_message));
        builder.setCustomView(toast);
        builder.setOnClickNoticeListener(new ToastNotice.OnClickNoticeListener() {
            @Override
            public void onClick(final ToastNotice dialog) {
                try {
                    final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                dialog.cancelNotice();
            }
        });
        return builder;
    }

    /**
     * The key of the card that pays in an NFC field: the default card's aid; null when none is set.
     */
    public static String getCardKey(Context context) {
        return DefaultCardUtils.getDefaultCardAid();
    }

    /**
     * A plain integer string parses directly. Anything else is read as a float and truncated
     * toward zero: "12.9" gives 12 and "-3.7" gives -3. Text that neither parser accepts, null
     * included, throws from parseFloat.
     */
    public static int parseIntSafe(String intString) {
        int num;
        try {
            num = Integer.parseInt(intString);
        } catch (NumberFormatException e) {
            float floatNum = Float.parseFloat(intString);
            num = (int) floatNum;
            Logger.warn("Format str: " + intString + " to int Exception try float get " + num);
        }
        return num;
    }


    /**
     * Divides cents by 100, formats with two decimals, then strips trailing zeros and a bare
     * point. For example, 1250 gives "12.50" and then "12.5", 1200 goes from "12.00" down to "12",
     * and 5 gives "0.05".
     */
    public static String formatCentsAsYuan(int centAmount) {
        final DecimalFormat moneyFormat = new DecimalFormat("#0.00");
        BigDecimal cent = BigDecimal.valueOf(centAmount);
        BigDecimal yuan = cent.divide(new BigDecimal(100.0));
        String formatMoneyStr = moneyFormat.format(yuan);
        if (formatMoneyStr != null) {
            while ((formatMoneyStr.contains(".") && formatMoneyStr.endsWith("0")) || formatMoneyStr.endsWith(".")) {
                formatMoneyStr = formatMoneyStr.substring(0, formatMoneyStr.length() - 1);
            }
        }
        return formatMoneyStr;
    }

    /**
     * Formats as "yyyy-MM-dd HH:mm:ss" on a 24-hour clock, in the device's default time zone and
     * locale.
     */
    public static String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Formatting the parsed date back and comparing it with the input yields null for text the
     * lenient parser accepted but rewrote, such as a day past the month's end or unpadded fields.
     * Unparsable text also gives null.
     */
    public static Date parseDate(String dateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date = null;
        try {
            date = formatter.parse(dateStr);
            if (!dateStr.equals(formatter.format(new Date(date.getTime())))) {
                date = null;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Entries with a null or empty key are skipped. org.json removes a key whose value is null, so
     * null values never appear either. A JSONException on one entry is printed, and the remaining
     * entries still go in.
     */
    public static String mapToJson(Map<String, String> params) {
        Iterator<Map.Entry<String, String>> paramsIter = ((HashMap<String, String>) params).entrySet().iterator();
        JSONObject json = new JSONObject();
        while (paramsIter.hasNext()) {
            Map.Entry<String, String> entry = paramsIter.next();
            if (!TextUtils.isEmpty(entry.getKey())) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        return DeviceUtils.isNetworkAvailable(context);
    }

    /**
     * The whole string must be "1" followed by exactly ten digits, 11 characters in all.
     */
    public static boolean isValidPhoneNumber(String phone) {
        Pattern p = Pattern.compile("^1\\d{10}$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * get edit text focus and soft input keyboard
     */
    public static void focusAndShowKeyboard(final Context context, final EditText editText) {
        // Focus is requested now and again inside a posted runnable, which runs after the view's
        // current UI work. The second request comes right before showSoftInput, which acts on a
        // focused view.
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * mzIconUrl不为空时使用mzIconUrl, 否则使用iconUrl.
     */
    public static String chooseIconUrl(String iconUrl, String mzIconUrl) {
        String url;
        Logger.debug("getIconUrl: iconUrl = " + iconUrl + ", mzIconUrl = " + mzIconUrl);
        url = TextUtils.isEmpty(mzIconUrl) ? iconUrl : mzIconUrl;
        return url;
    }

    /**
     * The card number as it is kept on the phone: every character but the last four replaced by
     * '*', e.g. "************1234". Null or empty gives "".
     */
    public static String encodeCardNumber(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber)) {
            return "";
        }
        // A number of four characters or fewer keeps them all, so "123" gives "123" with no stars.
        int keep = Math.min(4, cardNumber.length());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cardNumber.length() - keep; i++) {
            sb.append('*');
        }
        return sb.append(cardNumber.substring(cardNumber.length() - keep)).toString();
    }

    public static String getLastFourChars(String actualCardNo) {
        // Returns the input unchanged when it is null, empty or at most four characters long.
        if (!TextUtils.isEmpty(actualCardNo) && actualCardNo.length() > 4)
            return actualCardNo.substring(actualCardNo.length() - 4);
        return actualCardNo;
    }

    /**
     * The listener is itself the span, and it covers only clickText. For prefix "Read " and link
     * "terms" it spans characters 5 to 10. LinkMovementMethod delivers taps on that range to its
     * onClick. A null text is treated as "".
     */
    public static void setClickableSpanText(TextView textView, String prefixText, String clickText,
                                            int linkColor, OnLinkClickListener onLinkClickListener) {
        if (null == prefixText) prefixText = "";
        if (null == clickText) clickText = "";
        int prefixLen = prefixText.length();
        int openaccoutLen = clickText.length();
        SpannableString spanText = new SpannableString(prefixText + clickText);
        spanText.setSpan(onLinkClickListener, prefixLen, prefixLen + openaccoutLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanText);
        textView.setLinkTextColor(linkColor);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setLongClickable(false);
    }

    /**
     * Returns the milliseconds from now until the given "yyyy-MM-dd HH:mm:ss" time, read in the
     * default time zone. A parse failure, or a time already past, gives 60000 (one minute). A time
     * 90 seconds ahead gives about 90000.
     */
    public static long getExpireDuration(String expiretime) {
        long result = 1000 * 60;
        Logger.info("AppUtils getExpireDuration expireTime = " + expiretime);
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date expireDate = dateFormat.parse(expiretime);
            long expireMs = expireDate.getTime();
            long currentMs = System.currentTimeMillis();
            Logger.info("AppUtils getExpireDuration date = " + expireDate + ", currentTime = " + currentMs);
            result = expireMs - currentMs;
            if (result <= 0) {
                result = 1000 * 60;
            }
        } catch (Exception e) {
            Logger.info("AppUtils getExpireDuration e = " + e);
        }
        return result;

    }

    /**
     * Tries the account-center action first, then the second action. When neither resolves,
     * nothing is started. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context launch it.
     */
    public static void openMeizuAccount(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.meizu.account.ACCOUNTCENTER");
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            Log.w("AppUtils", "Can not find meizu account intent.");
            intent = new Intent();
            intent.setAction("android.meizu.account.MEIZUACCOUNT");
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                Log.w("AppUtils", "Can not find meizu account intent.");
                intent = null;
            }
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("source", "com.meizu.mznfcpay");
            context.startActivity(intent);
        }
    }

    /**
     * Starts from the framework's config_showNavigationBar value, then reads
     * persist.sys.mz_mainkeys. That property falls back to qemu.hw.mainkeys and then to "1", so
     * with neither property set the result is false. "1" means no bar and "0" means a bar. Any
     * other value, or a reflection failure, keeps the resource value.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int NavigationBarId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;
        if (NavigationBarId > 0) {
            hasNavigationBar = resources.getBoolean(NavigationBarId);
        }

        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method get = systemPropertiesClass.getMethod("get", String.class, String.class);
            String sKeys = (String) get.invoke(systemPropertiesClass, "persist.sys.mz_mainkeys",
                    (String) get.invoke(systemPropertiesClass, "qemu.hw.mainkeys",
                            "1"));
            if ("1".equals(sKeys)) {
                hasNavigationBar = false;
            } else if ("0".equals(sKeys)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            Log.w("AppUtils", "checkDeviceHasNavigationBar exception : " + e);
        }

        return hasNavigationBar;
    }

    /**
     * 如果是application的context，添加{@link Intent#FLAG_ACTIVITY_NEW_TASK}
     *
     * @param context 可以为application的context也可以为activity的context
     * @param intent  待打开的Activity相应的Intent
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        // The flag is added to the caller's own intent object. Any exception, such as having no
        // matching activity, is printed and returns false.
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return  the component of the top most activity; null if not found
     */
    public static ComponentName getTopActivity(Context context) {
        // Asks for one running task and returns its top activity. Returns null when the list is
        // empty or its first entry is null.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
            if (taskInfo != null) {
                return taskInfo.topActivity;
            }
        }
        return null;
    }

    public static String getTopClassName(Context context) {
        ComponentName componentName = getTopActivity(context);
        return componentName != null ? componentName.getClassName() : null;
    }

    public static String getTopPackageName(Context context) {
        ComponentName componentName = getTopActivity(context);
        return componentName != null ? componentName.getPackageName() : null;
    }

    /**
     * @return true if top activity is the given class name; false otherwise.
     */
    public static boolean isTopClass(Context context, String className) {
        // TextUtils.equals treats two nulls as equal, so a null className matches when no top
        // activity is found.
        return TextUtils.equals(className, getTopClassName(context));
    }

    /**
     * Subclasses supply onClick. Drawing keeps the TextView's link color and drops the underline.
     */
    public static abstract class OnLinkClickListener extends ClickableSpan {
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
