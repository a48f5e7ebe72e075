package com.xm.ddz.utils;

import android.content.Context;

import com.xm.ddz.xiaomi.mi.DDZApplication;

/**
 * Looks resource ids up by name in the app's own package, which differs per channel build, so
 * shared code does not name one channel's R class.
 */
public class PackageNameChange {

	private static int getIdentifier(String name, String type) {
		Context context = DDZApplication.getInstance();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getString(String name) {
		return getIdentifier(name, "string");
	}

	public static int getDrawable(String name) {
		return getIdentifier(name, "drawable");
	}

	public static int getLayout(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getId(String name) {
		return getIdentifier(name, "id");
	}

	public static int getAnim(String name) {
		return getIdentifier(name, "anim");
	}
}
