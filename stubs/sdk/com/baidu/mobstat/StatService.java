/*
 * Stand-in for Baidu Mobstat's StatService (page and event statistics), whose SDK no registry
 * serves. It logs what it is told and sends nothing anywhere.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		Log.i(TAG, "onEvent " + eventId + " " + label + " " + acc);
	}
}
