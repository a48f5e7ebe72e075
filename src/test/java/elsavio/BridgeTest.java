/*
 * Tests of the third-party bridge: ThirdXmPayMessage.sendThirdMessgae takes a type and a JSON
 * body, and the tests wait for the engine call string that the account SDK's reply produces.
 * AccountService answers on the main looper, so each check waits rather than asserting at once.
 * ThirdXmUtils config tests show values in the download root's data folder taking precedence over
 * the built-in ones.
 */
package elsavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.xm.ddz.AppHarness;
import com.xm.ddz.load.UpgradeUtils;
import com.xm.ddz.utils.Constant;
import com.xm.ddz.xiaomi.mi.XMDdz;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import accountservice.AccountService;

public class BridgeTest extends AppHarness {

	/**
	 * ClassName picks the SDK class to handle the request; OrderId, Fee and ProductNum are echoed
	 * into the replies checked below.
	 */
	static final String PAY = "{\"ClassName\":\"%s\",\"OrderId\":\"o1\",\"Fee\":\"100\",\"ProductNum\":\"p9\"}";

	@After
	public void reset() {
		AccountService.setAccount(null, null);
		AccountService.setPaid(false);
		ThirdXmPay.mThirdXmPay.payChannelType = 0;
	}

	private void send(int type, String json, String expected) throws Exception {
		ThirdXmPayMessage.sendThirdMessgae(type, json);
		waitFor(() -> engine().contains(expected));
	}

	@Test
	public void startInitsSdksAndDestroyEndsThem() throws Exception {
		Constant.bInitMobile = false;
		XMDdz game = launch(XMDdz.class);
		waitFor(() -> engine().contains("SendMessageToNativeThirdMiCanLogin(0)"));
		shadowOf(game.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		XMDdz.initSdkMessage();
		idleFor(10);
		// With a subscriber id set, initSdkMessage marks mobile as initialised and sets pay
		// channel type 1.
		assertTrue(Constant.bInitMobile);
		assertEquals(1, ThirdXmPayMessage.getPayChannelType());
		ThirdXmSdk sdk = ThirdXmPay.mThirdXmPay.getCurThirdXmSdk(ThirdXmPay.XIAOMI_SDK);
		try {
			game.destroyAll();
			fail();
		} catch (SecurityException e) {
		}
		assertNotSame(sdk, ThirdXmPay.mThirdXmPay.getCurThirdXmSdk(ThirdXmPay.XIAOMI_SDK));
	}

	@Test
	public void loginAlwaysThroughAccountSdk() throws Exception {
		launch(XMDdz.class);
		// Login ignores ClassName: with no account it reports 0 and empty fields, and with one it
		// reports 1 and the uid and session.
		send(0, "{}", "SendMessageToNativeThirdLogin(0, , )");
		AccountService.setAccount("u1", "s1");
		send(0, String.format(PAY, "elsavio.ThirdXmSdk"), "SendMessageToNativeThirdLogin(1, u1, s1)");
		ThirdXmPayMessage.SendThirdMessageLogin(1, "u2", "s2"); // queued with another: each keeps its values
		ThirdXmPayMessage.SendThirdMessageThirdPayFail(2, "o2");
		waitFor(() -> engine().contains("SendMessageToNativeThirdPayFail(2, o2)"));
		assertTrue(engine().contains("SendMessageToNativeThirdLogin(1, u2, s2)"));
	}

	@Test
	public void payThroughNamedSdk() throws Exception {
		launch(XMDdz.class);
		ThirdXmPay.mThirdXmPay.payChannelType = 2;
		String json = String.format(PAY, ThirdXmPay.XIAOMI_SDK);
		// The reply carries the pay channel type (2) and order o1; once paid, success adds the
		// value 8001.
		send(4, json, "SendMessageToNativeThirdPayFail(2, o1)");
		AccountService.setPaid(true);
		send(4, json, "SendMessageToNativeThirdPayNew(2, o1, 8001)");
	}

	@Test
	public void unicomParamOfNamedSdk() throws Exception {
		launch(XMDdz.class);
		// Type 8 answers with ProductNum p9 for a known SDK class.
		send(8, String.format(PAY, ThirdXmPay.XIAOMI_SDK), "SendMessageToNativePhoneUnicomPay(0, p9)");
	}

	@Test
	public void unknownClassPayFailsAndUnicomIsOnlyLogged() throws Exception {
		launch(XMDdz.class);
		AccountService.setPaid(true);
		// An unknown class fails the payment even when paid is set, reporting channel type 0.
		send(4, String.format(PAY, "elsavio.NoSdk"), "SendMessageToNativeThirdPayFail(0, o1)");
		int calls = engine().size();
		ThirdXmPayMessage.sendThirdMessgae(8, String.format(PAY, "elsavio.NoSdk"));
		idleFor(100);
		// For an unknown class, type 8 makes no engine call within 100 ms.
		assertEquals(calls, engine().size());
	}

	@Test
	public void configFromDownloadRootOrAssets() throws Exception {
		File root = new File(UpgradeUtils.getDownloadResRoot(), "data");
		root.mkdirs();
		Files.write(new File(root, "xiguachannel.json").toPath(), "{\"dangbeitv\": 9001}".getBytes());
		Files.write(new File(root, "operator.json").toPath(), "{\"46011\": 1}".getBytes());
		try {
			assertEquals(9001, ThirdXmUtils.getChannelId("dangbeitv"));
			// Only the first five characters of the IMSI are looked up, so "460110" matches key
			// "46011".
			assertEquals(1, ThirdXmUtils.getOperFormImsi("460110"));
		} finally {
			new File(root, "xiguachannel.json").delete();
			new File(root, "operator.json").delete();
		}
		// With the files gone, the built-in config answers 8001 and 3.
		assertEquals(8001, ThirdXmUtils.getChannelId("dangbeitv"));
		assertEquals(3, ThirdXmUtils.getOperFormImsi("460110"));
	}

	@Test
	public void shortPlmnAndUnknownChannel() {
		assertEquals(2, ThirdXmUtils.getOperFormImsi("46001"));
		assertEquals(4, ThirdXmUtils.getOperFormImsi("99999"));
		// Short or unknown codes give 4, and an unknown channel gives 8000.
		assertEquals(4, ThirdXmUtils.getOperFormImsi("4600"));
		assertEquals(8000, ThirdXmUtils.getChannelId("other"));
	}
}
