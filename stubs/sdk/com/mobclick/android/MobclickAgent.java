package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (com.mobclick.android.MobclickAgent), which no registry
 * serves: it takes the calls the app makes and reports nothing. Online config has no values.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Installs nothing; Umeng's onError sets up reporting of uncaught exceptions.
	 */
	public static void onError(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
	}
}
