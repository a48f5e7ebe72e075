package com.xm.ddz.third.talkdata;

import android.content.Context;

import com.tendcloud.tenddata.TalkingDataGA;
import com.xm.ddz.utils.Utils;

/**
 * TalkingData统计: starts the client with the channel and hands each event to it.
 */
public class TalkDataSdk {

	private static final String TALKDATA_APP_ID = "YOUR_TALKINGDATA_APP_ID";

	public static void initTalkDataSdk(Context context) {
		TalkingDataGA.init(context, TALKDATA_APP_ID, Utils.getDeviceInfo(Utils.DIT_CHANNEL_NAME));
	}

	public static void sendTalkdataMessgae(int type, String message) {
		TalkingDataGA.onEvent(message);
	}
}
