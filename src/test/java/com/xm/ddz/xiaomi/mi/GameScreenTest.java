/*
 * Robolectric tests that drive the game activity XMDdz through the engine message bridge, mostly
 * by numbered messages from the engine side. The bridge's replies are read back as engine() call
 * strings, and its effects as render mode, started activities and services, views and static
 * fields. Static state such as the pay channel type, bInitMobile, share fields and the engine view
 * instance outlives each activity, so some tests reset it first. The send and battery helpers idle
 * the main looper so that posted work has run before any assertion.
 */
package com.xm.ddz.xiaomi.mi;

import static android.opengl.GLSurfaceView.RENDERMODE_CONTINUOUSLY;
import static android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.xm.ddz.AppHarness;
import com.xm.ddz.load.LogoXMActivity;
import com.xm.ddz.load.UpgradeUtils;
import com.xm.ddz.utils.Constant;
import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.utils.Utils;
import com.xm.ddz.utils.VideoView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxMessages;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.Collections;

import elsavio.ThirdXmPay;
import elsavio.ThirdXmSdk;

public class GameScreenTest extends AppHarness {

	/**
	 * Idling after the message lets handler posts and runOnGLThread work, which are queued on the
	 * main looper, run before the caller asserts.
	 */
	private static void send(int type, String content) {
		Cocos2dxMessages.GetMessageFromNativeHandle(type, content);
		idleFor(0);
	}

	/**
	 * The mode comes from the most recently made engine view, which XMDdz sets to WHEN_DIRTY while
	 * an overlay such as billing or a share is up and back to CONTINUOUSLY afterwards.
	 */
	private static int renderMode() {
		return Cocos2dxGLSurfaceView.getInstance().getRenderMode();
	}

	/**
	 * Sends level and scale as extras; the assertions below expect a percentage, so 45/50 gives 90
	 * and 1/2 gives 50.
	 */
	private void battery(int level, int scale) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
		idleFor(0);
	}

	/**
	 * Takes the next started service off the queue, so each call sees a different service intent.
	 */
	private Intent service() {
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void gameScreenStarts() throws Exception {
		ShadowBuild.setModel("MiBOX3");
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSubscriberId("460001234567890");
		// These two are static and stay set from earlier tests, so they are cleared before launch
		// to show that initSdkMessage sets them.
		ThirdXmPay.mThirdXmPay.payChannelType = 0;
		Constant.bInitMobile = false;
		ActivityController<XMDdz> c = Robolectric.buildActivity(XMDdz.class).setup();
		idleFor(0);
		assertSame(c.get(), Cocos2dxGLSurfaceView.getInstance().getContext());
		assertTrue(Cocos2dxGLSurfaceView.getInstance().isAttachedToWindow());
		// Engine message 18 with value 1 is expected once the activity is set up, together with a
		// keep-alive service start.
		assertTrue(engine().contains("SendMessageToNativeI(18, 1)"));
		assertEquals("SET_ALIVE", service().getStringExtra("start"));

		battery(45, 50);
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				Collections.<CellSignalStrength>singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-89).build())).build());
		idleFor(0);
		// 45 of 50 is 90 percent; an RSSI of -89 is expected to come back as level 4.
		assertEquals(90, Utils.getBatteryLevel());
		assertEquals(4, Utils.getMobileSignalLevel());

		XMDdz.initSdkMessage();
		idleFor(0);
		assertEquals(1, ThirdXmPay.mThirdXmPay.payChannelType);
		assertTrue(Constant.bInitMobile);

		ThirdXmPay.mThirdXmPay.payChannelType = 0;
		Constant.bInitMobile = false;
		c.pause();
		Cocos2dxMessages.pauseCocos2dx();
		// While paused, a 1-of-2 broadcast leaves the level at 90, so the battery value only
		// updates after resume, where the same broadcast yields 50.
		battery(1, 2);
		assertEquals(90, Utils.getBatteryLevel());
		assertEquals(RENDERMODE_WHEN_DIRTY, renderMode());
		c.resume();
		Cocos2dxMessages.resumeCocos2dx();
		assertEquals(RENDERMODE_CONTINUOUSLY, renderMode());
		battery(1, 2);
		assertEquals(50, Utils.getBatteryLevel());
	}

	@Test
	public void loginAnswersThisChannelAndResumes() throws Exception {
		launch(XMDdz.class);
		Cocos2dxMessages.pauseCocos2dx();
		// A login request (type 1) arriving while rendering is paused answers string message 3
		// with "error" and switches rendering back to continuous.
		send(1, "");
		assertTrue(engine().contains("SendMessageToNativeS(3, error)"));
		assertEquals(RENDERMODE_CONTINUOUSLY, renderMode());
	}

	@Test
	public void payOpensBillingForThePrice() throws Exception {
		XMDdz game = launch(XMDdz.class);
		// The content holds four fields joined by "_$_": field 2 is the order, sent as both order
		// and extra, and field 3 is the price, which selects the PID (10 gives 1160).
		Cocos2dxMessages.GetMessageFromNativeHandle(5, "u1_$_s1_$_order9_$_10");
		assertEquals(RENDERMODE_WHEN_DIRTY, renderMode());
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent pay = nextStartedActivity();
		assertEquals(DangBeiPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1160", pay.getStringExtra("PID"));
		assertEquals("order9", pay.getStringExtra("order"));
		assertEquals("order9", pay.getStringExtra("extra"));
		Activity billing = Robolectric.buildActivity(DangBeiPayActivity.class, pay).create().get();
		// The billing screen answers RESULT_CANCELED by default; passing that result back must
		// still restore continuous rendering.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
		Cocos2dxMessages.pauseCocos2dx();
		shadowOf(game).receiveResult(pay, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		assertEquals(RENDERMODE_CONTINUOUSLY, renderMode());
	}

	@Test
	public void priceToPid() throws Exception {
		launch(XMDdz.class);
		// A price missing from the table (7) falls through to the same PID as 500.
		String[][] table = { { "1", "1157" }, { "2", "1158" }, { "5", "1159" }, { "10", "1160" }, { "30", "1161" },
				{ "50", "1162" }, { "100", "1163" }, { "500", "1164" }, { "7", "1164" } };
		for (String[] row : table) {
			XMDdz.sUserInfo[3] = row[0];
			com.xm.ddz.third.ThirdSdkCode.thirdSdkPay();
			assertEquals(row[0], row[1], nextStartedActivity().getStringExtra("PID"));
		}
	}

	@Test
	public void shares() throws Exception {
		launch(XMDdz.class);
		// Types 12 to 16 each set one static share field: channel id, shared flag, content, image
		// URL and page URL.
		send(12, "3");
		send(13, "1");
		send(14, "text");
		send(15, "img");
		send(16, "url");
		assertEquals(3, XMDdz.shareChannelId);
		assertEquals(1, XMDdz.isShared);
		assertEquals("text img url", XMDdz.shareContent + " " + XMDdz.shareUrlImg + " " + XMDdz.shareUrl);
		Cocos2dxMessages.GetMessageFromNativeHandleShare(0, 4, "c2", "i2", "u2");
		assertEquals(RENDERMODE_WHEN_DIRTY, renderMode());
		assertEquals("4 c2 i2 u2", XMDdz.shareChannelId + " " + XMDdz.shareContent + " " + XMDdz.shareUrlImg + " " + XMDdz.shareUrl);
		// The JSON share takes ShareWay as the shared flag and logs once under ThirdShareSdk; the
		// next test shows that without Title nothing is logged.
		send(60, "{\"ChannelId\":2,\"ShareWay\":5,\"Content\":\"c\",\"IconUrl\":\"i\",\"Url\":\"u\",\"Title\":\"t\"}");
		assertEquals(5, XMDdz.isShared);
		assertEquals(1, ShadowLog.getLogsForTag("ThirdShareSdk").size());
		send(43, "screen.png");
		send(44, "screen.png");
		// Types 43 and 44 with an image file end in an alert dialog whose title is checked here.
		assertEquals("微信分享", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void shareJsonMissingKeySharesNothing() throws Exception {
		launch(XMDdz.class);
		send(60, "{\"ChannelId\":2,\"ShareWay\":5,\"Content\":\"c\",\"IconUrl\":\"i\",\"Url\":\"u\"}");
		assertTrue(ShadowLog.getLogsForTag("ThirdShareSdk").isEmpty());
	}

	@Test
	public void introClipPlaysThenTellsEngine() throws Exception {
		// Every clip reports a 1000 ms duration, so the engine hears message 30 only after the
		// clip ends: not at 500 ms, and by 1100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		XMDdz game = launch(XMDdz.class);
		send(23, "");
		VideoView video = game.videoView;
		assertSame(game.getWindow().getDecorView(), video.getParent());
		// The fake surface is never created on its own, so the callbacks are fired by hand to
		// start playback.
		for (SurfaceHolder.Callback cb : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(video.getHolder());
		}
		idleFor(500);
		assertFalse(engine().contains("SendMessageToNativeI(30, 1)"));
		idleFor(600);
		assertTrue(engine().contains("SendMessageToNativeI(30, 1)"));
		assertNull(video.getParent());
	}

	@Test
	public void webPageOverTheGame() throws Exception {
		XMDdz game = launch(XMDdz.class);
		// Layout sizes are given for a 1280-wide design and scaled by the display width; for
		// example, a 640-wide display halves the 400 by 300 page to 200 by 150.
		float scale = game.getWindowManager().getDefaultDisplay().getWidth() / 1280f;
		send(40, "http://127.0.0.1/a");
		assertEquals((int) (400 * scale), game.m_webLayout.getLayoutParams().width);
		assertEquals((int) (300 * scale), game.m_webLayout.getLayoutParams().height);
		assertEquals((int) (40 * scale), ((BitmapDrawable) game.m_backButton.getBackground()).getBitmap().getWidth());
		assertEquals("http://127.0.0.1/a", shadowOf(game.m_webView).getLastLoadedUrl());
		game.m_backButton.performClick();
		idleFor(0);
		assertNull(game.m_webView);
		assertEquals(View.GONE, game.m_webLayout.getVisibility());
		assertTrue(engine().contains("SendMessageToNativeI(1000, 0)"));

		// Type 42 changes the page background image for every later page, so the finally block
		// puts the default back even if the open fails.
		try {
			send(42, "image/public/loading_bg.png");
			send(40, "http://127.0.0.1/b");
		} finally {
			send(42, "image/web/web_bg.png");
		}
		assertEquals(View.VISIBLE, game.m_webLayout.getVisibility());
		assertEquals(320, ((BitmapDrawable) game.m_imageView.getDrawable()).getBitmap().getWidth());
		shadowOf(game.m_webView).pushEntryToHistory("http://127.0.0.1/b");
		shadowOf(game.m_webView).pushEntryToHistory("http://127.0.0.1/c");
		// The log is cleared first, so the assertion below requires the whole back-key sequence to
		// send exactly one engine call.
		ShadowLog.clear();
		// With a history entry to go back to, the first back key only calls goBack; the second
		// closes the page and reports 1000 with value 0.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(0);
		assertEquals(1, shadowOf(game.m_webView).getGoBackInvocations());
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(0);
		assertNull(game.m_webView);
		assertEquals(Collections.singletonList("SendMessageToNativeI(1000, 0)"), engine());

		send(40, "http://127.0.0.1/d");
		ShadowLog.clear();
		// Type 41 closes an open page in the same way as the back button, with a single close
		// message.
		send(41, "");
		assertNull(game.m_webView);
		assertEquals(View.GONE, game.m_webLayout.getVisibility());
		assertEquals(Collections.singletonList("SendMessageToNativeI(1000, 0)"), engine());
	}

	@Test
	public void opensBrowserAppAndActivity() throws Exception {
		XMDdz game = launch(XMDdz.class);
		send(46, "http://127.0.0.1/more");
		Intent browser = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/more", browser.getDataString());

		// IsAppExist answers "" until the package has a launcher activity, and "1" after; type 47
		// starts nothing for a package it cannot launch.
		assertEquals("", Cocos2dxMessages.getStringByKey3("IsAppExist", "org.other.cards", ""));
		send(47, "org.other.cards");
		assertNull(nextStartedActivity());
		ComponentName main = new ComponentName("org.other.cards", "org.other.cards.Main");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, f);
		assertEquals("1", Cocos2dxMessages.getStringByKey3("IsAppExist", "org.other.cards", ""));
		send(47, "org.other.cards");
		assertEquals(main, nextStartedActivity().getComponent());

		// Type 48 expects "class,flags": the class is started with exactly those flags and a true
		// StartType extra; without flags nothing starts.
		send(48, "com.xm.ddz.load.MaintainActivity," + Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent act = nextStartedActivity();
		assertEquals("com.xm.ddz.load.MaintainActivity", act.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, act.getFlags());
		assertTrue(act.getBooleanExtra("StartType", false));
	}

	@Test
	public void classWithoutFlagsOpensNothing() throws Exception {
		launch(XMDdz.class);
		send(48, "com.xm.ddz.load.MaintainActivity");
		assertNull(nextStartedActivity());
	}

	@Test
	public void engineResourceDownload() throws Exception {
		launch(XMDdz.class);
		String url = app.getString(PackageNameChange.getString("connecturl")) + "ximi_res.zip";
		File got = new File(UpgradeUtils.getDownloadResRoot(), "image/public/thirdLogo.png");
		// Type 11 carries the resource version, which is stored as 7 once the download completes.
		send(10, "2");
		send(11, "7");
		Cocos2dxMessages.GetMessageFromNativeHandle(8, url);
		// After type 9, the first request produces neither a completion nor the file within a
		// second.
		send(9, "");
		Thread.sleep(1000);
		idleFor(0);
		assertFalse(engine().contains("SendMessageToNativeI(9, 1)"));
		assertFalse(got.exists());

		// A new type-8 request then completes: progress 100, completion 9 with value 1, the
		// extracted file and the stored version.
		send(8, url);
		waitFor(() -> engine().contains("SendMessageToNativeI(9, 1)"));
		assertTrue(engine().contains("SendMessageToNativeI(8, 100)"));
		assertTrue(got.exists());
		assertEquals(7, UpgradeUtils.getResVer());
	}

	@Test
	public void matchReminderSetAndCancelled() throws Exception {
		launch(XMDdz.class);
		// Removes the keep-alive start made at launch, so the next two intents are the reminder
		// ones.
		service();
		long time = System.currentTimeMillis() + 3600000;
		send(51, "" + time);
		send(52, "" + time);
		for (boolean set : new boolean[] { true, false }) {
			Intent in = service();
			assertEquals("SET_MATCH_PUSH", in.getStringExtra("start"));
			assertEquals(time, in.getLongExtra("time", 0));
			// The default is the opposite of the expected value, so a missing type extra fails: 51
			// sets the reminder (true) and 52 cancels it (false).
			assertEquals(set, in.getBooleanExtra("type", !set));
		}
	}

	@Test
	public void destroyAllClosesEverything() throws Exception {
		launch(XMDdz.class);
		ThirdXmSdk sdk = ThirdXmPay.mThirdXmPay.getCurThirdXmSdk(ThirdXmPay.XIAOMI_SDK);
		Activity logo = LogoXMActivity.me = Robolectric.buildActivity(Activity.class).create().get();
		// Type 24 ends in a process exit, which surfaces here as a SecurityException with the
		// message "System.exit(0)" when the looper runs.
		Cocos2dxMessages.GetMessageFromNativeHandle(24, "");
		try {
			idleFor(0);
			fail();
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		}
		assertTrue(logo.isFinishing());
		// The Xiaomi SDK object is replaced, so state from before destroyAll is not reused.
		assertNotSame(sdk, ThirdXmPay.mThirdXmPay.getCurThirdXmSdk(ThirdXmPay.XIAOMI_SDK));
	}

	@Test
	public void javaToEngine() throws Exception {
		launch(XMDdz.class);
		ShadowLog.clear();
		Cocos2dxMessages.SendMessgesS(3, "s");
		Cocos2dxMessages.SendMessgesI(7, 2);
		Cocos2dxMessages.SendMessageLogin("uid", "sess", 4);
		Cocos2dxMessages.SendMessageShareS(1, 2, 3);
		Cocos2dxMessages.SendMessgesAliyunPUrl("http://a/p.png");
		Cocos2dxMessages.SendMessagePay(1, "i", "u", "10", "p");
		Cocos2dxMessages.SendMessageJsJumpScene(6);
		idleFor(0);
		// Pay and jump-scene come first in the expected order, so those two reach the engine
		// before the other calls, which run only at idleFor.
		assertEquals(java.util.Arrays.asList("SendMessageToNativePay(1, i, u, 10, p)", "SendMessageToNativeJs(6)",
				"SendMessageToNativeS(3, s)", "SendMessageToNativeI(7, 2)", "SendMessageToNativeLogin(uid, sess, 4)",
				"SendMessageToNativeShare(1, 2, 3)", "SendMessageToNativeAliyunPUrl(http://a/p.png)"), engine());
	}
}
