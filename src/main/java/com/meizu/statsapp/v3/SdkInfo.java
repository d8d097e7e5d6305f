/*
 * Static SDK version and build number; the bound service reports the version.
 */
package com.meizu.statsapp.v3;

public class SdkInfo {
	public static String version = "3.2.0";
	public static int buildNumber = 26;

}
