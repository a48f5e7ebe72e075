/*
 * Stand-in for the analytics service's client (no analytics service here): each call logs what
 * it is given under the tag "MobclickAgent".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String value) {
		Log.i(TAG, "onEvent " + eventId + " " + value);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void flush(Context context) {
		Log.i(TAG, "flush");
	}

	public static void onKillProcess(Context context) {
		Log.i(TAG, "onKillProcess");
	}
}
