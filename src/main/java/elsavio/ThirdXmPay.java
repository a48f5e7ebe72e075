package elsavio;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the channel SDK by its class name (sClassname, from the engine's JSON) and runs its
 * login and pay.
 */
public class ThirdXmPay {

	private static final String TAG = "ThirdXmPay";
	public static final String XIAOMI_SDK = "elsavio.phone.ThirdSdkXiaoMi";

	public static ThirdXmPay mThirdXmPay = new ThirdXmPay();
	public static String sClassname = "";

	// the SIM's operator, set by initxmThirdSdk: 1, 2, 3, or 4 when unknown
	public int payChannelType = 0;

	private final Map<String, ThirdXmSdk> mThirdSdks = new HashMap<String, ThirdXmSdk>();

	public void initxmSdk(Activity activity, Context context, int appNameId, int iconId, String channelId,
			boolean debug) {
		ThirdXmSdk.mThirdXmSdk.setActivity(activity);
		ThirdXmSdk.mThirdXmSdk.setContext(context);
		Log.i(TAG, "initxmSdk channel " + channelId);
	}

	public void initxmMiSdk() {
		getCurThirdXmSdk(XIAOMI_SDK).init();
	}

	public void initxmThirdSdk() {
		payChannelType = ThirdXmSdk.mThirdXmSdk.getImsiCard();
	}

	public void thirdLogin() {
		ThirdXmSdk sdk = getCurThirdXmSdk(sClassname);
		(sdk == null ? ThirdXmSdk.mThirdXmSdk : sdk).login();
	}

	public void thirdPay(String json) {
		ThirdXmSdk sdk = getCurThirdXmSdk(sClassname);
		(sdk == null ? ThirdXmSdk.mThirdXmSdk : sdk).pay();
	}

	public void thirdDestroy() {
		for (ThirdXmSdk sdk : mThirdSdks.values()) {
			sdk.destroy();
		}
		mThirdSdks.clear();
	}

	/** The SDK of that class, made once; null when there is no such SDK class. */
	public ThirdXmSdk getCurThirdXmSdk(String className) {
		ThirdXmSdk sdk = mThirdSdks.get(className);
		if (sdk == null) {
			try {
				sdk = (ThirdXmSdk) Class.forName(className).newInstance();
				mThirdSdks.put(className, sdk);
			} catch (Exception e) {
				Log.i(TAG, "no sdk " + className + ": " + e);
			}
		}
		return sdk;
	}
}
