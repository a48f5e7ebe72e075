package elsavio;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * A channel SDK behind the elsavio bridge. mThirdXmSdk holds what they share (the context, the
 * game's activity); each SDK class named in the pay JSON extends this and does its own init,
 * login and pay. This base has no account: its login and pay fail.
 */
public class ThirdXmSdk {

	public static final int LOGIN_FAIL = 0;
	public static final int LOGIN_OK = 1;

	public static ThirdXmSdk mThirdXmSdk = new ThirdXmSdk();

	private static Context mContext;
	private static Activity mActivity;

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/** The SIM's operator from data/operator.json: 1, 2, 3, or 4 when unknown. */
	public int getImsiCard() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = null;
		try {
			imsi = tm.getSubscriberId();
		} catch (SecurityException e) {
			// no phone-state permission: an unknown operator
		}
		return ThirdXmUtils.getOperFormImsi(imsi == null ? "" : imsi);
	}

	/** The Unicom pay parameter: the product number of the current pay data. */
	public String getUnicomPayParam() {
		return ThirdPayData.mThirdPayData.getProductNum();
	}

	public void init() {
	}

	public void login() {
		ThirdXmPayMessage.SendThirdMessageLogin(LOGIN_FAIL, "", "");
	}

	public void pay() {
		ThirdXmPayMessage.SendThirdMessageThirdPayFail(ThirdXmPay.mThirdXmPay.payChannelType,
				ThirdPayData.mThirdPayData.getOrderId());
	}

	public void destroy() {
	}
}
