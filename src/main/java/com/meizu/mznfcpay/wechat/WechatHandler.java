/*
 * Sends a scanned link to an app instead of writing a file. writeFile picks an intent from the
 * link's prefix, starts it from the held context as a new task, and reports whether an activity
 * was started.
 */
package com.meizu.mznfcpay.wechat;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meizu.mznfcpay.qrpay.FileWriter;

import java.io.File;

/**
 * Hands a scanned code to WeChat: a WeChat pay link opens WeChat's scanner, any other link is
 * opened as a web page.
 */
public class WechatHandler implements FileWriter {

    private final Context context;

    public WechatHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean writeFile(String qrLink, File f, boolean addWaterMark) {
        Intent intent;
        if (qrLink == null) {
            return false;
        }
        String link = qrLink.toLowerCase();
        if (link.startsWith("wxp://") || link.startsWith("https://u.wechat.com")) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrLink));
        }
        // NEW_TASK lets startActivity work from a context that need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "WechatHandler";
    }
}
