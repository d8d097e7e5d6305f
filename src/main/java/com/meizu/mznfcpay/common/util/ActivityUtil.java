package com.meizu.mznfcpay.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Activity helpers.
 */
public class ActivityUtil {

    /**
     * True when the top activity of the app's current task has the given class name.
     */
    public static boolean isTopActivity(Activity activity, String className) {
        // A null activity or class name gives false rather than throwing.
        if (activity == null || className == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // getSystemService may return null; that counts as "not on top".
        if (am == null) {
            return false;
        }
        // Only this app's own tasks are listed. Only the first one is looked at, so with several
        // tasks the answer concerns that one alone.
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        // getClassName is the fully qualified name, so className must be the full name, not the
        // simple one.
        ComponentName top = tasks.get(0).getTaskInfo().topActivity;
        return top != null && className.equals(top.getClassName());
    }

    /** True while the activity exists and is neither finishing nor destroyed. */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** The map as a JSON object's text (JsonUtil.mapToJson). */
    public static String toJson(java.util.Map<String, String> map) {
        return JsonUtil.mapToJson(map);
    }

    /** An amount in yuan as whole cents, rounded to the nearest cent. */
    public static long toCents(float yuan) {
        // The product is taken in double, so 12.34f (12.340000152…) becomes 1234.0000152 and
        // rounds to 1234. A float keeps whole cents only up to about 167,772 yuan.
        return Math.round(yuan * 100d);
    }

    /** A price in cents as yuan, with no trailing zeros (1230 gives "12.3"). */
    public static String formatPrice(int cents) {
        return com.meizu.mznfcpay.util.MapEncoder.formatCentsAsYuan(cents);
    }

    /**
     * A recharge amount in cents as yuan followed by its unit, the unit at half the amount's text
     * size.
     */
    public static CharSequence formatAmountText(int cents, float textSize) {
        // The unit text comes from resources, so it follows the app's language.
        String unit = com.meizu.mznfcpay.MeizuPayApp.getAppContext().getString(com.meizu.mznfcpay.R.string.recharge_amount_unit);
        String yuan = formatPrice(cents);
        android.text.SpannableString text = new android.text.SpannableString(yuan + unit);
        // The span covers only the unit, from the end of the digits to the end of the text.
        // AbsoluteSizeSpan(int) is in pixels, so textSize must be pixels too: 45 gives 23.
        text.setSpan(new android.text.style.AbsoluteSizeSpan(Math.round(textSize / 2)), yuan.length(), text.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** Starts the screen from any context: a new task when the context is no activity. */
    public static void startActivity(android.content.Context context, android.content.Intent intent) {
        // Starting an activity from a non-activity context without NEW_TASK throws. The flag is
        // added to the caller's own intent.
        if (!(context instanceof Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Hands an intent to another app's component: its service when it has one, else a broadcast. */
    public static void sendIntent(android.content.Context context, android.content.Intent intent) {
        try {
            // null means no service matched. A returned component means the service took the
            // intent, so no broadcast follows.
            if (context.startService(intent) != null) {
                return;
            }
        } catch (RuntimeException e) {
            // not allowed to start it now (background) or no such service: broadcast instead
        }
        // Reached on null or after an exception; the same intent goes out unchanged.
        context.sendBroadcast(intent);
    }

    /**
     * Grows a view that stands beside text (a logo, an icon) with the user's font scale, so it
     * keeps its size relative to the text; a scale of 1 or less leaves it as laid out.
     */
    public static void adjustForFontScale(android.view.View view) {
        if (view == null) return;
        float scale = view.getResources().getConfiguration().fontScale;
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A scale of 1 or less, or a view not yet in a layout, is left alone.
        if (scale <= 1f || lp == null) return;
        // Only fixed sizes are scaled; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 stay. A width of
        // 40 at scale 1.3 becomes 52. Each call multiplies again, so call it once per view.
        if (lp.width > 0) lp.width = Math.round(lp.width * scale);
        if (lp.height > 0) lp.height = Math.round(lp.height * scale);
        // Setting the params again makes the view lay out anew with the new sizes.
        view.setLayoutParams(lp);
    }

    /** The time of a trade as the trade table keeps it (yyyyMMddHHmmss). */
    public static String generateTradeNo(long timeMillis) {
        // Locale.ROOT keeps the digits ASCII whatever the user's locale; the default time zone
        // applies. A new formatter each call, as SimpleDateFormat is not thread-safe.
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.ROOT).format(new java.util.Date(timeMillis));
    }

    /** The card was opened under another account than the one signed in now: the user is told so. */
    public static void showUidMismatch(Activity activity) {
        // A dialog on a finishing or destroyed activity can fail for lack of a window, so nothing
        // is shown then.
        if (isActivityValid(activity)) {
            com.meizu.mznfcpay.util.DialogUtils.showMessage(activity,
                    activity.getString(com.meizu.mznfcpay.R.string.card_uid_mismatch));
        }
    }

    /**
     * PendingIntent flags with the mutability Android 12 on requires: mutable, since a widget's
     * click template takes its item's fill-in extras.
     */
    public static int getPendingIntentFlags(int flags) {
        // The caller's flags are kept and FLAG_MUTABLE is added, so callers should not pass
        // FLAG_IMMUTABLE as well.
        return flags | android.app.PendingIntent.FLAG_MUTABLE;
    }

    /** Finishes the screen unless it is already finishing. */
    public static void finishActivity(Activity activity) {
        // The isFinishing check keeps a second call from finishing the screen again.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** The colour of a page header's shadow: a light translucent black. */
    public static int getShadowColor(android.content.Context context) {
        // Alpha 0x1A is 26 of 255, about 10 % black.
        return 0x1A000000;
    }

    /** A brand badge keeps its aspect ratio inside the height it is given. */
    public static void applyBadgeStyle(android.widget.ImageView badge) {
        badge.setAdjustViewBounds(true);
        // FIT_START puts the image at the top left of its bounds.
        badge.setScaleType(android.widget.ImageView.ScaleType.FIT_START);
    }

    /** A control that is busy (its command runs) is not shown as switched on. */
    public static void applyLoadingEffect(android.view.View view) {
        view.setActivated(false);
    }

    /** A control's icon in its plain state is not shown as switched on. */
    public static void applyIconEffect(android.widget.ImageView icon) {
        icon.setActivated(false);
    }

    /** A control whose command went through (or failed) stands out as switched on. */
    public static void applyActiveEffect(android.view.View view) {
        view.setActivated(true);
    }

    /** An input box's contents are clipped to its rounded background. */
    public static void applyViewStyle(android.view.View view) {
        // The clip follows the outline the view's background gives.
        view.setClipToOutline(true);
    }
}
