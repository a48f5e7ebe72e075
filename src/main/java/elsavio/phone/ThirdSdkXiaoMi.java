/*
 * Channel SDK that ThirdXmPay makes by class name (its XIAOMI_SDK constant names this class) and
 * reaches through initxmMiSdk, thirdLogin and thirdPay. Each method passes through AccountService
 * and turns its callbacks into ThirdXmPayMessage calls to the engine. The shared context must be
 * set first (ThirdXmPay.initxmSdk), because init and pay read the app id and key from string
 * resources through it.
 */
package elsavio.phone;

import android.content.Context;

import com.xm.ddz.utils.PackageNameChange;

import accountservice.AccountService;
import elsavio.ThirdPayData;
import elsavio.ThirdXmPay;
import elsavio.ThirdXmPayMessage;
import elsavio.ThirdXmSdk;

/**
 * The channel's account SDK: sign-in and pay through the channel's account service.
 */
public class ThirdSdkXiaoMi extends ThirdXmSdk {

	@Override
	public void init() {
		Context context = getContext();
		AccountService.init(context, context.getString(PackageNameChange.getString("channel_appid")),
				context.getString(PackageNameChange.getString("channel_appkey")), new AccountService.ReadyListener() {
					public void onReady() {
						ThirdXmPayMessage.SendThirdMessageThirdMiCanLogin(0);
					}
				});
	}

	@Override
	public void login() {
		AccountService.login(new AccountService.LoginListener() {
			public void onLogin(String uid, String session) {
				ThirdXmPayMessage.SendThirdMessageLogin(LOGIN_OK, uid, session);
			}

			public void onLoginFail(int code) {
				ThirdXmPayMessage.SendThirdMessageLogin(LOGIN_FAIL, "", "");
			}
		});
	}

	@Override
	public void pay() {
		// Read before the pay call and kept final for the callback; a channel_appid string that is
		// not a decimal int makes pay throw before AccountService.pay runs.
		final int appId = Integer.parseInt(getContext().getString(PackageNameChange.getString("channel_appid")));
		ThirdPayData data = ThirdPayData.mThirdPayData;
		AccountService.pay(data.getOrderId(), data.getFee(), new AccountService.PayListener() {
			public void onPaid(String orderId) {
				ThirdXmPayMessage.SendThirdMessagePay(ThirdXmPay.mThirdXmPay.payChannelType, orderId, appId);
			}

			public void onPayFail(String orderId, int code) {
				ThirdXmPayMessage.SendThirdMessageThirdPayFail(ThirdXmPay.mThirdXmPay.payChannelType, orderId);
			}
		});
	}
}
