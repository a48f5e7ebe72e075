package com.xm.ddz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xm.ddz.load.LogoXMActivity;
import com.xm.ddz.load.UpgradeUtils;
import com.xm.ddz.third.picture.PhotoActivity;
import com.xm.ddz.xiaomi.mi.XMDdz;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import server.GameServer;

/**
 * What the tests share: the game-server stand-in on 127.0.0.1, serving a copy of its data that a
 * test may change (put back after each test); System.exit stopped (it throws SecurityException);
 * the application's resource init finished before each test; the main looper idled while the
 * app's own threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected static final File SERVER_DATA = new File("target/test-server-data");
	protected static GameServer server;
	protected Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		if (server == null) {
			copyServerData();
			server = new GameServer(SERVER_DATA, new File("target/server"));
			server.start();
		}
	}

	@AfterClass
	public static void allowExit() {
		System.setSecurityManager(null);
	}

	@Before
	public void appStarted() throws Exception {
		app = RuntimeEnvironment.getApplication();
		LogoXMActivity.me = null;
		LogoXMActivity.m_Place = -1;
		XMDdz.mXMDdz = null;
		XMDdz.jnihandlerListener = null;
		PhotoActivity.me = null;
		PhotoActivity.bIsFinishPhotoActivity = true;
		PhotoActivity.bIsShowItem = false;
		waitFor(UpgradeUtils::isResInitFinish);
		server.requests.clear();
	}

	@After
	public void putServerDataBack() throws IOException {
		copyServerData();
	}

	private static void copyServerData() throws IOException {
		Path from = new File("stubs/server/data").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = SERVER_DATA.toPath().resolve(from.relativize(p));
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** Writes a file of the server's data (put back after the test). */
	protected static void serverFile(String name, String text) throws IOException {
		Files.write(new File(SERVER_DATA, name).toPath(), text.getBytes("UTF-8"));
	}

	/** Runs the application's resource init again, e.g. after a server file changed. */
	protected static void reinit() throws Exception {
		UpgradeUtils.startResInit();
		waitFor(UpgradeUtils::isResInitFinish);
	}

	/** Idles the main looper (the clock moves on by 10 ms a round) until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			if (condition.call()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Lets the clock move on by ms, idling the main looper. */
	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** What the engine stand-in has been given, in order. */
	protected static List<String> engine() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
			calls.add(item.msg);
		}
		return calls;
	}

	protected static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
