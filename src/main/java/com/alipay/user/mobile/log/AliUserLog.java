/*
 * Static logging helpers that add the "LoginInside_" prefix to every tag and forward to the shared
 * trace logger. The e and w variants taking only a message both go through print(), and those
 * taking only a Throwable both go through warn(). Only e(tag, msg, throwable) reaches error().
 * getExceptionMsg turns a throwable into its printed stack trace.
 */
package com.alipay.user.mobile.log;

import com.alipay.android.phone.inside.log.api.LoggerFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志类，tag统一加 LoginInside_ 前缀
 */
public class AliUserLog {

    public static void e(String tag, String msg) {
        LoggerFactory.getTraceLogger().print("LoginInside_" + tag, msg);
    }

    public static void w(String tag, String msg) {
        LoggerFactory.getTraceLogger().print("LoginInside_" + tag, msg);
    }

    public static void e(String tag, Throwable throwable) {
        LoggerFactory.getTraceLogger().warn("LoginInside_" + tag, throwable);
    }

    public static void w(String tag, Throwable throwable) {
        LoggerFactory.getTraceLogger().warn("LoginInside_" + tag, throwable);
    }

    public static void e(String tag, String msg, Throwable e) {
        LoggerFactory.getTraceLogger().error("LoginInside_" + tag, msg, e);
    }

    public static void w(String tag, String msg, Throwable e) {
        LoggerFactory.getTraceLogger().warn("LoginInside_" + tag, msg, e);
    }

    public static void d(String tag, String msg) {
        LoggerFactory.getTraceLogger().debug("LoginInside_" + tag, msg);
    }

    public static void i(String tag, String msg) {
        LoggerFactory.getTraceLogger().info("LoginInside_" + tag, msg);
    }

    /**
     * Returns "" for a null throwable or if printing the trace throws; otherwise returns the full
     * printStackTrace text, which includes the "Caused by" sections.
     */
    public static String getExceptionMsg(Throwable e) {
        String rt = "";
        PrintWriter writer = null;
        if (e == null) {
            return rt;
        }
        try {
            StringWriter sw = new StringWriter();
            writer = new PrintWriter(sw);
            e.printStackTrace(writer);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause = cause.getCause();
            }
            writer.close();
            rt = sw.toString();
        } catch (Throwable ex1) {
        }
        return rt;
    }
}
