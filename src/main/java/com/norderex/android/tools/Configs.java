/*
 * Static helpers that read the version code, version name and app name label, plus string
 * constants for the update and data endpoints. The version lookups query a fixed package name
 * rather than the context's own package, so they report whatever app is installed under that name.
 */
package com.norderex.android.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import net.bratabex.mobile.R;

public class Configs {
	private final static String TAG = "Config";
	



	/** 读取版本号 */
	public static int getVerCode(Context context) {
		// Stays -1 when no package with that name is installed.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					"net.bratabex.mobile", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verCode;
	}

	/** 读取版本名字 */
	public static String getVerName(Context context) { 
		// Stays empty when the lookup fails, so callers cannot tell a failure from a blank name.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"net.bratabex.mobile", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verName;
	}

	// 读取应用名字
	public static String getAppName(Context context) {
		// The label is resolved for the current configuration, so it follows the device locale;
		// toString drops any styling.
		return context.getResources().getText(R.string.app_name)
				.toString();
	}
	
	public static final String UPDATE_SERVER = "http://www.update-host.example/phone/";
	public static final String UPDATE_VERJSON = "norderex.json";
	public static final String UPDATE_VERJSON2 = "Norderex_Client.apk";
	public static final String UPDATE_DATA = "http://app.api-host.example/heart/api/appbanben/phone.php?do=getAppInfo&appid=7";
	
	/**
	 * SERVER1 to SERVER4, SERVER7, SERVER8 and SERVER9 end in an open query parameter, so callers
	 * must append its value; SERVER5, SERVER6, SERVER7s and SERVER10 are complete as they stand.
	 */
	public static final String NORDEREX_SERVER1 = "http://app.api-host.example/norderex/diseaseList.php?age_type=";
	public static final String NORDEREX_SERVER2 = "http://app.api-host.example/norderex/diseaseDetail.php?did="; 
	public static final String NORDEREX_SERVER3 = "http://app.api-host.example/norderex/diseaseArcDetail.php?did=";
	public static final String NORDEREX_SERVER4 = "http://app.api-host.example/norderex/doctorDetail.php?did=";
	public static final String NORDEREX_SERVER5 = "http://app.api-host.example/norderex/yuyue.php";
	
	public static final String NORDEREX_SERVER6 = "http://app.api-host.example/norderex/welfareList.php";
	
	public static final String NORDEREX_SERVER7 = "http://app.api-host.example/norderex/videoList.php?v_type=";
	
	public static final String NORDEREX_SERVER7s = "http://app.api-host.example/norderex/videoList.php";
	
	
	public static final String NORDEREX_SERVER8 = "http://app.api-host.example/norderex/techList.php?ks=";
	
	public static final String NORDEREX_SERVER9 = "http://app.api-host.example/norderex/techDetail.php?tid=";
	public static final String NORDEREX_SERVER10 = "http://app.api-host.example/norderex/eqipmentList.php";

}
