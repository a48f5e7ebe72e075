package com.xm.ddz.xiaomi.mi;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.xm.ddz.load.UpgradeUtils;
import com.xm.ddz.third.talkdata.TalkDataSdk;
import com.xm.ddz.utils.SaveManager;
import com.xm.ddz.utils.Utils;
import com.xsj.crasheye.Crasheye;

import elsavio.ThirdXmSdk;

/**
 * Application subclass: onCreate runs before any activity, so the statics it sets are filled in
 * before screens start.
 */
public class DDZApplication extends Application {

	public static DDZApplication gDDZApplication = null;

	public static SaveManager saveManager = null;

	static int imsiCard = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() returns null until this assignment runs, so it must come before anything
		// that may call it.
		gDDZApplication = this;
		Log.i("XMDDZ", "Application created:" + gDDZApplication);

		initSaveManager();// Save the manager
		
		TalkDataSdk.initTalkDataSdk(gDDZApplication);
		
		String sVersionName = Utils.getAppVersionName(this);
		
		if (sVersionName != null) {
			Crasheye.setAppVersion(sVersionName);
		}
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String sIMEI = null;
		try {
			sIMEI = tm.getDeviceId();
		} catch (SecurityException e) {
			// no phone-state permission, or the device keeps its identifiers to itself
		}
		
		Crasheye.setUserIdentifier(sIMEI);
		Crasheye.setChannelID(Utils.getDeviceInfo(Utils.DIT_CHANNELID));
		Crasheye.setLogging(1000);
			
		Crasheye.initWithNativeHandle(this, "YOUR_CRASHEYE_APP_KEY");
				
		ThirdXmSdk.mThirdXmSdk.setContext(this.getApplicationContext());
		
		UpgradeUtils.startResInit();
	}

	public static DDZApplication getInstance() {
		return gDDZApplication;
	}

	private void initSaveManager() {
		saveManager = new SaveManager(this);
	}

	// Maps the SIM's PLMN to an operator: 1, 2 or 3 for known codes, 4 otherwise
	private int getImsiCard() {
		// The result is cached in imsiCard, where -1 means "not yet computed"; the check below
		// turns any value still -1 into 4, so the lookup runs once.
		if (imsiCard == -1) {
			TelephonyManager telManager = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			String imsi = null;
			try {
				imsi = telManager.getSubscriberId();
			} catch (SecurityException e) {
				// no phone-state permission: an unknown operator
			}
			Log.i("", "imsi = " + imsi);
			if (imsi != null && imsi.length() >= 5) {
				String plmn = imsi.substring(0, 5);
				if (plmn.equals("46000") || plmn.equals("46002")
						|| plmn.equals("46007")) {
					imsiCard = 1;
				} else if (plmn.equals("46001") || plmn.equals("46006")) {
					imsiCard = 2;
				} else if (plmn.equals("46003") || plmn.equals("46005")
						|| plmn.equals("46011")) {
					imsiCard = 3;
				}
			}
			else
			{
				imsiCard = 4;
			}
		}
		// An IMSI of five or more characters whose prefix matches none of the listed codes leaves
		// -1; it becomes 4 here.
		if (imsiCard == -1) {
			imsiCard = 4;
		}
		Log.i("", "imsiCard = " + imsiCard);
		return imsiCard;
	}
}
