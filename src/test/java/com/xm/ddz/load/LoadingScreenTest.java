/*
 * Drives the loading screen against the test GameServer, whose channel config ddz/8001 and
 * version.properties each test rewrites through cfg and version; AppHarness copies the files back
 * after every test. A changed config takes effect only after reinit, and after freshProcess when
 * earlier parsed values must go. The checks cover the version check request, the network,
 * maintenance and download dialogs, exit through System.exit(0), and how CheckVersion decodes the
 * reply.
 */
package com.xm.ddz.load;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.xm.ddz.AppHarness;
import com.xm.ddz.log.XMLog;
import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.utils.Utils;
import com.xm.ddz.xiaomi.mi.XMDdz;
import com.xm.version.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class LoadingScreenTest extends AppHarness {

	@Test
	public void upToDateCheckStartsGame() throws Exception {
		launch(LogoXMActivity.class);
		assertEquals(XMDdz.class.getName(), started());
		// Exactly one request reached the server for this start: the version check.
		assertEquals(Arrays.asList("CHECK 8001 1 0 0"), server.requests);
	}

	@Test
	public void configWithoutAuthAddressShowsNetworkErrorAndDetail() throws Exception {
		// Clears the values parsed at start-up, so the config without authip is the only one seen.
		freshProcess();
		cfg("authip", null);
		reinit();
		// Cleared so the detail dialog below shows only this run's log.
		XMLog.Clear();
		launch(LogoXMActivity.class);
		AlertDialog error = dialog();
		assertEquals(text("str_net_error"), message(error));
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onEvent 1000AlertNetwrokFailed1011")));
		// OK opens a second dialog with the log, naming the failed config fetch, while the error
		// dialog stays shown; no screen is started.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(error, log);
		assertTrue(message(log).contains("ConnectCfg Fail!"));
		assertTrue(error.getWindow().getDecorView().isAttachedToWindow());
		assertNull(nextStartedActivity());
	}

	@Test
	public void maintenanceFlagOpensMaintainPage() throws Exception {
		String page = text("connecturl") + "maintain.html?flag";
		// extkey0 = 1 with a page in extkey1: the loading screen finishes and opens
		// MaintainActivity on that page, and no version check is sent.
		cfg("extkey0", "1");
		cfg("extkey1", page);
		reinit();
		LogoXMActivity loading = launch(LogoXMActivity.class);
		waitFor(loading::isFinishing);
		MaintainActivity maintain = launch(MaintainActivity.class, nextStartedActivity());
		assertEquals(page, shadowOf(maintain.webView).getLastLoadedUrl());
		assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("CHECK")));
	}

	@Test
	public void maintenanceNoticeDialogExits() throws Exception {
		version("notice=-1");
		launch(LogoXMActivity.class);
		AlertDialog notice = dialog();
		assertEquals(text("str_maintain1"), message(notice));
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		exits();
		assertNull(nextStartedActivity());
	}

	@Test
	public void brokenCheckConnectionShowsNetworkError() throws Exception {
		// A port that accepts one connection and closes it at once; pointing dnsport at it breaks
		// the version check right after connecting.
		try (ServerSocket closing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					closing.accept().close();
				} catch (Exception e) {
				}
			}).start();
			cfg("dnsport", "" + closing.getLocalPort());
			reinit();
			launch(LogoXMActivity.class);
			assertEquals(text("str_net_error"), message(dialog()));
		}
	}

	@Test
	public void downloadFailedDetailShowsLog() throws Exception {
		// The library must be fetched from a file the server does not have; the failure dialog's
		// OK shows a log naming that file.
		version("lib.min=1", "lib.newest=1", "lib.url=" + text("connecturl") + "missing.so");
		launch(LogoXMActivity.class);
		AlertDialog failed = dialog();
		assertEquals(text("str_download_fail"), message(failed));
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("missing.so"));
		assertTrue(failed.getWindow().getDecorView().isAttachedToWindow());
	}

	@Test
	public void backAsksToExit() throws Exception {
		LogoXMActivity loading = launch(LogoXMActivity.class);
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(loading.isFinishing()); // the dialog decides
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text("str_exit_tip"), message(ask));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		exits();
	}

	@Test
	public void configAddressesAnswerDeviceInfo() throws Exception {
		String base = text("connecturl");
		cfg("matchurl", base + "m2/");
		cfg("cfgBaseUrlPath", base + "c2/");
		cfg("cfgZipUrl", base + "c2.zip");
		cfg("taskUrl", base + "t2/");
		reinit();
		assertEquals(base + "m2/", Utils.getDeviceInfo(Utils.DIT_CHANNEL_MATCHURL));
		assertEquals(base + "c2/", Utils.getDeviceInfo(Utils.DIT_CHANNEL_CFG_BASE_URL));
		assertEquals(base + "c2.zip", Utils.getDeviceInfo(Utils.DIT_CHANNEL_CFG_ZIP_URL));
		assertEquals(base + "t2/", Utils.getDeviceInfo(Utils.DIT_CHANNEL_CFG_TASK_URL));
	}

	@Test
	public void configMissingAnAddressKeyFails() throws Exception {
		String full = read("ddz/8001");
		// Each round restores the full config, removes one address key, clears the parsed values
		// and parses again; any one of the four keys missing fails the fetch.
		for (String key : new String[] { "dnsip", "dnsport", "authip", "authport" }) {
			serverFile("ddz/8001", full);
			cfg(key, null);
			freshProcess();
			reinit();
			assertFalse(key, ConnectCfg.isSuccess());
		}
		serverFile("ddz/8001", "[]"); // no JSON object: the init still ends, unfetched
		reinit();
		assertFalse(ConnectCfg.isSuccess());
	}

	@Test
	public void maintenanceFlagWithoutAddressChecksVersion() throws Exception {
		// extkey0 = 1 without extkey1: no maintenance page; the version check runs and the game
		// starts.
		cfg("extkey0", "1");
		cfg("extkey1", null);
		reinit();
		launch(LogoXMActivity.class);
		assertEquals(XMDdz.class.getName(), started());
	}

	@Test
	public void replyDecoding() throws Exception {
		// apk minimum and newest 3, lib newest 4: the apk result decodes to 90 with target 3 and
		// the apk URL, the lib to 89 with target 4, the resources to 0, and GetIsUpGrade to 0;
		// notice=-1 alone turns it to -1.
		version("apk.min=3", "apk.newest=3", "lib.newest=4");
		CheckVersion chv = new CheckVersion();
		assertEquals(0, check(chv));
		assertEquals(0, chv.GetIsUpGrade());
		assertEquals(90, CheckVersion.m_ApkUpGrade.m_shVersionCheckRes);
		assertEquals(3, CheckVersion.m_ApkUpGrade.m_uiTargetVersion);
		assertEquals(text("connecturl") + "ddz.apk", CheckVersion.m_ApkUpGrade.m_szDownloadURL);
		assertEquals(89, CheckVersion.m_SoUpGrade.m_shVersionCheckRes);
		assertEquals(4, CheckVersion.m_SoUpGrade.m_uiTargetVersion);
		assertEquals(0, CheckVersion.m_ResUpGrade.m_shVersionCheckRes);
		version("notice=-1");
		assertEquals(0, check(chv));
		assertEquals(-1, chv.GetIsUpGrade());
	}

	@Test
	public void refusedConnectionReportsConnectError() throws Exception {
		// Bound then closed, so nothing listens on the port and the connect is refused.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		free.close();
		cfg("dnsport", "" + free.getLocalPort());
		reinit();
		assertEquals(XmSocketClient.ERR_CONNECT, check(new CheckVersion()));
	}

	/** One version check to the config's dns address: 0 when decoded into chv, else SocketErro's code. */
	private static int check(CheckVersion chv) throws Exception {
		assertTrue(chv.DecodeCheckVersionJNI());
		// 1 means no answer yet; the callback sets 0 or the socket error's code, and waitFor polls
		// until it changes.
		AtomicInteger result = new AtomicInteger(1);
		// An array so the callback, made before the client exists, can reach it.
		XmSocketClient[] socket = new XmSocketClient[1];
		socket[0] = new XmSocketClient(new CheckVersionCallBack() {
			public void ReceivDataFinishCallBack() {
				Nets reply = socket[0].GetRecVec().firstElement();
				// The first received message is the reply; the thread is stopped and the socket
				// closed before it is decoded.
				socket[0].StopThread();
				socket[0].CloseSocket();
				chv.SetDecodeNotifyCheckVerJNI(reply.data, reply.length);
				result.set(0);
			}

			public void SocketErro(int code) {
				result.set(code);
			}
		});
		socket[0].StartThread();
		socket[0].SendMsg(CheckVersion.nets.data, CheckVersion.nets.length);
		waitFor(() -> result.get() != 1);
		return result.get();
	}

	/** ConnectCfg as a new process has it: nothing parsed yet. */
	private static void freshProcess() throws Exception {
		// Nulls every non-final String field of ConnectCfg, set as static fields.
		for (Field f : ConnectCfg.class.getDeclaredFields()) {
			if (f.getType() == String.class && !Modifier.isFinal(f.getModifiers())) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	/** Sets one key of the channel's connect config on the server, or removes it (null). */
	private static void cfg(String key, String value) throws Exception {
		// Removing before put makes a null value delete the key; the whole file is written back.
		JSONObject json = new JSONObject(read("ddz/8001"));
		json.remove(key);
		if (value != null) {
			json.put(key, value);
		}
		serverFile("ddz/8001", json.toString());
	}

	/** Sets lines "key=value" of the server's version.properties. */
	private static void version(String... lines) throws Exception {
		String text = read("version.properties");
		for (String line : lines) {
			// Multi-line regex: each whole line starting with the key and = is replaced, so
			// apk.min=3 replaces the apk.min line; a key not in the file adds no line.
			text = text.replaceAll("(?m)^" + line.split("=")[0] + "=.*$", line);
		}
		serverFile("version.properties", text);
	}

	private static String read(String name) throws Exception {
		return Files.readString(new File(SERVER_DATA, name).toPath());
	}

	private String text(String name) {
		return app.getString(PackageNameChange.getString(name));
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static AlertDialog dialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String started() throws Exception {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return nextStartedActivity().getComponent().getClassName();
	}

	/**
	 * AppHarness's security manager turns System.exit into a SecurityException, thrown here from
	 * the looper's next run; the status must be 0.
	 */
	private static void exits() {
		try {
			idleFor(100);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		}
	}
}
