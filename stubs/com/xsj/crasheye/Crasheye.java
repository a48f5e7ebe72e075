/*
 * Stand-in for the crash-reporting client (no crash-report service here): each call logs what it
 * is given under the tag "Crasheye".
 */
package com.xsj.crasheye;

import android.content.Context;
import android.util.Log;

public class Crasheye {

	private static final String TAG = "Crasheye";

	public static void setAppVersion(String version) {
		Log.i(TAG, "setAppVersion " + version);
	}

	public static void setUserIdentifier(String userId) {
		Log.i(TAG, "setUserIdentifier " + userId);
	}

	public static void setChannelID(String channelId) {
		Log.i(TAG, "setChannelID " + channelId);
	}

	public static void setLogging(int lines) {
		Log.i(TAG, "setLogging " + lines);
	}

	public static void initWithNativeHandle(Context context, String appKey) {
		Log.i(TAG, "initWithNativeHandle " + appKey);
	}
}
