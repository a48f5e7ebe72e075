/*
 * Thin static wrappers that pass game events, with or without a value, straight to the Umeng
 * analytics agent.
 */
package com.xm.ddz;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计: hands each event to MobclickAgent.
 */
public class UmengCount {

	public static void SC_Count(Context context, String key, String value) {
		MobclickAgent.onEvent(context, key, value);
	}

	public static void SC_CountData(Context context, String id) {
		MobclickAgent.onEvent(context, id);
	}
}
