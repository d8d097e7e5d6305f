/*
 * Holds one public static, non-final text default that any caller may reassign.
 */
package com.meizu.business.constants;

public class DefaultValues {
    public static String emptyText = "";
}
