/*
 * Makes an activity's status bar transparent and switches its icons between dark and light, trying
 * the platform light-status-bar flag and two reflection paths chosen by ROM flags. initRomFlags
 * should run first, because it fills isMiUi and isFlyMe, which setDarkIconMode and isSpecialMiUi
 * read; the OS checks behind those flags persist their answers through SpUtils.
 * applyStatusBarStyle drives the flow: it calls makeStatusBarTransparent, then setDarkIconMode,
 * and only when that reports failure does it fall back to a StatusBarConfig kept as the decor
 * view's tag. Static fields cache results for the life of the process.
 */
package com.ixlelor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixlelor.base.SdkLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {
    /**
     * Both flags stay false until initRomFlags runs, and no other method here assigns them.
     */
    private static boolean isMiUi = false;
    private static boolean isFlyMe = false;
    private static final int TRANSLUCENT_COLOR = 0x33000000;
    /**
     * Starts true and becomes false once setDarkIconMode fails or finds an API level below 19.
     * After that, every call returns false without trying again.
     */
    private static boolean darkIconEnabled = true;          // 初始化时为是否可改灰的标志位

    public static void initRomFlags(Context context) {
        isMiUi = isMiUiOs(context);
        // The second check runs only when the first is false, so isMiUi and isFlyMe are never both
        // true.
        if (isMiUi) {
            isFlyMe = false;
        } else {
            isFlyMe = isFlymeOs(context);
        }

        if (isMiUi) {
            SdkLogger.info("FqlPaySDK-Core", "isMiUi=true");
        }

        if (isFlyMe) {
            SdkLogger.info("FqlPaySDK-Core", "isFlyMe=true");
        }
    }

    /**
     * 系统是否支持全屏设置。Android 4.4 以上支持全屏/透明状态栏/ActionBar。
     * @return
     */
    public static boolean isKitKatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 设置状态栏样式。统一 4.4 以上时透明状态栏和不限制 WindowContent。
     * @param darkMode true: 深色；false: 浅色
     */
    public static void applyStatusBarStyle(Activity activity, boolean darkMode) {
        if (!isKitKatOrAbove() || activity == null) {
            return;
        }
        makeStatusBarTransparent(activity);

        // A false result, whether because no method worked now or because an earlier failure
        // cleared darkIconEnabled, sends the activity to the tint fallback.
        if (!setDarkIconMode(activity, darkMode)) {
            // 对于不支持的显示效果，使用 SystemBarTint 兼容

            StatusBarConfig config = null;
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            if (null != window && null != decorView) {
                // Reuses a StatusBarConfig left on the decor view by an earlier call, so repeated
                // calls do not build a new one each time.
                Object tag = window.getDecorView().getTag();
                if (tag != null && tag instanceof StatusBarConfig) {
                    config = (StatusBarConfig) tag;
                }
            }

            if (null == config) {
                config = new StatusBarConfig(activity);
            }
            // 使用沉浸式
            config.setStatusBarTintEnabled(true);
            config.setNavigationBarTintEnabled(false);
            // On API 19, or when darkMode is false, the tint is fully transparent. For example,
            // API 23 with darkMode true gets TRANSLUCENT_COLOR instead.
            if (Build.VERSION.SDK_INT != 19 && darkMode) {
                config.setStatusBarTintColor(TRANSLUCENT_COLOR);
            } else {
                config.setStatusBarTintColor(Color.TRANSPARENT);
            }

            // The config is stored only when the tag slot is empty, so a tag of another type is
            // left in place and the config just built is not kept.
            if (null != decorView && null == decorView.getTag()) {
                decorView.setTag(config);
            }
        }
    }

    public static void makeStatusBarTransparent(Activity activity) {
        if (!isKitKatOrAbove()) {
            return;
        }

        Window window = activity.getWindow();
        if (null == window) {
            return;
        }

        // On API 21 and 22 both this block and the next run, giving the layout flags, a
        // transparent color and the translucent flag. API 19 and 20 get only the translucent flag,
        // and API 23 and above only this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isMarshmallowOrAbove()) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
        }
    }

    /**
     * 当状态栏背景为浅色时，是否应该显示状态栏文字灰色
     * @param activity
     * @param isLightBackground true 浅色，false 深色
     * @return 如果支持
     */
    public static boolean setDarkIconMode(Activity activity, boolean isLightBackground) {
        boolean statusBarDarkIcon = false;
        // 仅 Android 6.0 及以上允许 native 设置
        if (darkIconEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                darkIconEnabled = false;
            } else {
                Window window = activity.getWindow();
                if (null != window) {
                    // On API 23 and above, the flag path below always sets statusBarDarkIcon to
                    // true. The setMiuiDarkIcon and setFlymeDarkIcon fallbacks after it therefore
                    // only take effect on API 19 to 22.
                    if (isMarshmallowOrAbove()) {
                        // Builds for which isSpecialMiUi holds use the reflective call first. If
                        // that throws, it returns false and the platform flag path still runs.
                        if (isSpecialMiUi()) {
                            // 尝试使用 MIUI 特殊处理
                            statusBarDarkIcon = setMiuiDarkIcon(window, isLightBackground);
                        }

                        if (!statusBarDarkIcon) {
                            // Reads the current flags and toggles only the light-status-bar bit,
                            // so the layout flags set by makeStatusBarTransparent survive. A light
                            // background sets the bit, which draws dark icons.
                            int currentSysFlags = window.getDecorView().getSystemUiVisibility();
                            if (isLightBackground)
                                currentSysFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                            else
                                currentSysFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

                            window.getDecorView().setSystemUiVisibility(currentSysFlags);
                            statusBarDarkIcon = true;
                        }
                    }
                    // 若未成功设置，尝试使用 MIUI 方式
                    if (!statusBarDarkIcon && isMiUi) {
                        statusBarDarkIcon = setMiuiDarkIcon(window, isLightBackground);
                    }
                    // 若未成功设置，尝试使用 Flyme 方式
                    if (!statusBarDarkIcon && isFlyMe) {
                        statusBarDarkIcon = setFlymeDarkIcon(window, isLightBackground);
                    }

                    // Saves the outcome, so one failure disables all later attempts. A null window
                    // leaves darkIconEnabled unchanged and returns false.
                    darkIconEnabled = statusBarDarkIcon;
                }
            }
        }
        return statusBarDarkIcon;
    }


    private static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Reads a static int flag from a platform-internal layout-params class and passes it to the
     * window's setExtraFlags as the mask. The value is either the flag itself or 0, so only that
     * bit is set or cleared. Any reflection failure, such as the class being absent, is logged and
     * returns false.
     */
    private static boolean setMiuiDarkIcon(Window window, boolean darkFont) {
        boolean result = false;
        Class windowClzz = window.getClass();
        try {
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = windowClzz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(window, darkFont ? darkModeFlag : 0, darkModeFlag);
            result = true;
        } catch (Exception e) {
            SdkLogger.error("FqlPaySDK-Core", "MiUi setStatusBarDarkIcon: failed");
        }
        return result;
    }

    /**
     * Reads a static bit and an instance flags field from WindowManager.LayoutParams by
     * reflection, then sets or clears the bit in the window's current attributes. The attributes
     * are written back with setAttributes. A missing field throws, which is caught, logged and
     * reported as false.
     */
    private static boolean setFlymeDarkIcon(Window window, boolean darkFont) {
        boolean result = false;
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (darkFont) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);

            result = true;
        } catch (Exception e) {
            SdkLogger.error("FqlPaySDK-Core", "FlyMe setStatusBarDarkIcon: failed");
        }
        return result;
    }

    /**
     * Three-state cache for isSpecialMiUi: -1 means not yet worked out, 0 means false and 1 means
     * true.
     */
    private static int specialMiUiUnused = -1;

    /**
     * 一些早期开发版本无法使用正常方式设置状态栏深色，需要走特殊接口
     *
     * @return true 代表需要走 MIUI 特殊接口
     */
    public static boolean isSpecialMiUi() {
        boolean result;
        if (specialMiUiUnused >= 0) {
            result = specialMiUiUnused == 1;
        } else {
            // Depends on isMiUi, so calling this before initRomFlags caches false for the rest of
            // the process.
            if (isMiUi) {
                // Android M ~ O_MR1
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                    try {
                        Class clazz = Class.forName("android.os.SystemProperties");
                        Method getMethod = clazz.getDeclaredMethod("get", String.class);
                        // Reads a system property through SystemProperties.get by reflection. An
                        // empty value gives false, and a value Long.valueOf cannot parse throws
                        // and is caught as false. Only values below the fixed constant count as
                        // special.
                        String codeTime = (String) getMethod.invoke(clazz, "ro.miui.version.code_time");
                        SdkLogger.info("FqlPaySDK-Core", "MiUi codeTime = " + codeTime);
                        result = !TextUtils.isEmpty(codeTime)
                                && Long.valueOf(codeTime) < 1499875200L;
                    } catch (Throwable throwable) {
                        result = false;
                        SdkLogger.errorWithThrowable("FqlPaySDK-Core", "isSpecialMiUi----->", throwable);
                    }
                } else {
                    // 小于M或者大于O的都不改变
                    result = false;
                }
            } else {
                result = false;
            }

            SdkLogger.info("FqlPaySDK-Core", "isSpecialMiUi = " + result);
            specialMiUiUnused = result ? 1 : 0;
        }

        return result;
    }

    /**
     * check if phone's operating system is miui, build by xiaomi.
     * @param context
     * @return true if phone's operating system is miui
     */
    public static boolean isMiUiOs(Context context) {
        boolean result = false;
        try {
            // An answer cached by an earlier run is reused, so the property is read only once
            // until the preferences are cleared.
            if (SpUtils.contains(context, "isMiUiOS")) {
                result = (boolean) SpUtils.get(context, "isMiUiOS", false);
            } else {
                Class clazz = Class.forName("android.os.SystemProperties");
                Method getMethod = clazz.getDeclaredMethod("get", String.class);
                String miuiVersion = (String) getMethod.invoke(clazz, "ro.miui.ui.version.name");
                SdkLogger.info("FqlPaySDK-Core", "MiUi version = " + miuiVersion);
                // Any non-empty property value counts as a match. If reflection throws, result
                // stays false and nothing is stored, so the next call tries again.
                result = !TextUtils.isEmpty(miuiVersion);
                SpUtils.put(context, "isMiUiOS", result);
            }
        } catch (Throwable throwable) {
            SdkLogger.errorWithThrowable("FqlPaySDK-Core", "isMiUiOS----->", throwable);
        }

        return result;
    }

    /**
     * check if phone's operating system is flyme,
     * build by meizu.
     *
     * @return true if phone's operating system is flyme.
     */
    public static boolean isFlymeOs(Context context) {
        boolean result = false;

        try {
            if (SpUtils.contains(context, "isFlyMeOS")) {
                result = (boolean) SpUtils.get(context, "isFlyMeOS", false);
            } else {
                // Build.DISPLAY is lower-cased first, so the substring test ignores case. The
                // answer is then cached the same way as in isMiUiOs.
                result = Build.DISPLAY.toLowerCase().contains("flyme");
                SpUtils.put(context, "isFlyMeOS", result);
            }
        } catch (Throwable throwable) {
            SdkLogger.errorWithThrowable("FqlPaySDK-Core", "isFlyMeOS----->", throwable);
        }
        return result;
    }

    // 系统可以使用沉浸状态栏
    public static boolean isKitKatAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    private static int statusBarHeight = 0;

    public static int getStatusBarHeight(Activity activity) {
        // Caches the first positive height. If the lookup yields 0, it is tried again on every
        // call.
        if (statusBarHeight <= 0) {
            statusBarHeight = getDimensionByName(activity.getResources(), "status_bar_height");
        }
        return statusBarHeight;
    }

    public static int getDimensionByName(Resources res, String name) {
        int result = 0;
        // Looks the dimen up in the "android" package. An id of 0 means not found, and the method
        // then returns 0 instead of throwing.
        int id = res.getIdentifier(name, "dimen", "android");
        if (id > 0) {
            result = res.getDimensionPixelSize(id);
        }
        return result;
    }

}
