/*
 * Robolectric tests of the update flow. Each case rewrites version.properties on the test server,
 * launches the loading or download screen, and waits for one of three outcomes: the game activity,
 * the package installer intent or an error dialog. It then checks the server's request log and the
 * files and versions recorded on the device. The wait helpers share the started field, which
 * waitStart clears and then fills with the first queued activity intent that matches. Further
 * tests drive the downloader against a one-shot socket server and check the library-load rule and
 * zip extraction directly.
 */
package com.xm.ddz.load;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xm.ddz.AppHarness;
import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.utils.PkgDownloader;
import com.xm.ddz.utils.Utils;
import com.xm.ddz.utils.XZip;
import com.xm.ddz.xiaomi.mi.XMDdz;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateTest extends AppHarness {

	/**
	 * Intent accepted by the latest waitStart. waitInstaller reads its MIME type after the wait
	 * returns.
	 */
	private Intent started;

	/** Changes version.properties: key, value, ... ("~" in a value is the server's http address). */
	private void versions(String... kv) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(SERVER_DATA, "version.properties"))) {
			p.load(in);
		}
		// The base address is res.url with the zip name cut off, so "~missing.so" becomes the
		// server's address followed by missing.so. The file must therefore contain res.url.
		String base = p.getProperty("res.url").replace("ximi_res.zip", "");
		// Arguments come in key/value pairs; an odd count fails on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			p.setProperty(kv[i], kv[i + 1].replace("~", base));
		}
		try (OutputStream out = new FileOutputStream(new File(SERVER_DATA, "version.properties"))) {
			// The whole property set is written back, so keys set by earlier calls stay in force.
			// For example, res.newest 4 still holds when a later call changes only lib.newest.
			p.store(out, null);
		}
	}

	private void waitStart(Predicate<Intent> which) throws Exception {
		// Cleared first so that a match left over from an earlier wait cannot end this one.
		// Non-matching intents taken from the queue are dropped.
		started = null;
		waitFor(() -> {
			Intent i = nextStartedActivity();
			if (i != null && which.test(i)) {
				started = i;
			}
			return started != null;
		});
	}

	private void waitGame() throws Exception {
		waitStart(i -> i.getComponent() != null && i.getComponent().getClassName().equals(XMDdz.class.getName()));
	}

	private void waitInstaller() throws Exception {
		waitStart(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		// The installer is recognised by ACTION_VIEW plus the APK MIME type, checked after the
		// wait.
		assertEquals("application/vnd.android.package-archive", started.getType());
	}

	private AlertDialog waitDialog(String message) throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog is matched on its shown text, which is the string resource resolved from
			// the given name, not the raw name.
			return d != null && d.isShowing() && str(message).equals(shadowOf(d).getMessage().toString());
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String str(String name) {
		// Resource names are turned into ids at run time through PackageNameChange.
		return app.getString(PackageNameChange.getString(name));
	}

	private static byte[] bytes(String file) throws Exception {
		return Files.readAllBytes(new File(file).toPath());
	}

	@Test
	public void loadingScreenDownloadsUpdatesInTurnThenStartsGame() throws Exception {
		// Library 3 and resource 4 are both newer than what the device has, and res.min 4 makes
		// the resource update required.
		versions("lib.newest", "3", "res.newest", "4", "res.min", "4");
		LogoXMActivity a = launch(LogoXMActivity.class);
		waitGame();
		// The library is fetched before the resource archive.
		assertTrue(server.requests.indexOf("GET /libximiddz.so") < server.requests.indexOf("GET /ximi_res.zip"));
		// The label counts finished downloads: 2 of 2 at 100%.
		assertEquals(" 100% (2/2)", ((TextView) a.findViewById(PackageNameChange.getId("text_percent"))).getText().toString());
		assertEquals(100, ((XMProgressBar) a.findViewById(PackageNameChange.getId("progressBar"))).getPercent(), 0.1);

		// Now the library URL points to a file the server lacks and res.min is 0. The failing
		// library download must show the download-fail dialog and start no activity.
		versions("lib.newest", "9", "lib.url", "~missing.so", "res.min", "0");
		launch(LogoXMActivity.class);
		waitDialog("str_download_fail");
		assertNull(nextStartedActivity());
	}

	@Test
	public void downloadsAreApplied() throws Exception {
		// apk.min 2 forces the app update. It wins over the library update, which is never
		// requested.
		versions("apk.newest", "2", "apk.min", "2", "lib.newest", "3");
		LogoXMActivity a = launch(LogoXMActivity.class);
		waitInstaller();
		assertTrue(a.isFinishing());
		assertFalse(server.requests.contains("GET /libximiddz.so"));

		List<Integer> got = new ArrayList<Integer>();
		// Collects each message code posted by the downloads on the main looper.
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got.add(m.what);
			}
		};
		// A bare activity serves as the context for driving DownloadAction without a loading
		// screen.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String base = server.props("version.properties").getProperty("apk.url").replace("ddz.apk", "");
		DownloadAction lib = new DownloadAction();
		lib.init(act, h, DownloadAction.DOWNLOAD_COCOS2DX_SO);
		lib.setDownloadUrl(base + "libximiddz.so");
		lib.setDownloadVersion(3);
		lib.startDownload();
		// The test waits until code 3 or 4 arrives.
		waitFor(() -> got.contains(3) || got.contains(4));
		DownloadAction res = new DownloadAction();
		res.init(act, h, DownloadAction.DOWNLOAD_RES);
		res.setDownloadUrl(base + "ximi_res.zip");
		res.setDownloadVersion(4);
		// The list is cleared so that only the resource download's codes are checked.
		got.clear();
		res.startDownload();
		waitFor(() -> got.contains(3) || got.contains(4));
		// The resource download must not end with code 4.
		assertFalse(got.contains(4));

		// The downloaded library matches the server copy byte for byte. Its version is stored and
		// the assets copy is no longer chosen.
		assertArrayEquals(bytes("target/server/libximiddz.so"), bytes(UpgradeUtils.getDdzLibPath()));
		assertEquals(3, UpgradeUtils.getLibVersion());
		assertFalse(UpgradeUtils.isLoadLibInAssets());
		assertEquals(4, UpgradeUtils.getResVer());
		// Both a file from the archive and the logo file report place 2 once the resource archive
		// is applied.
		assertEquals(2, LoadingManager.getFilePlace("image/public/thirdLogo.png"));
		assertEquals(2, LoadingManager.getFilePlace(LogoXMActivity.FILE_NAME));

		// Lowering apk versions back to 1 stops the app update, so the relaunch reaches the game.
		versions("apk.newest", "1", "apk.min", "1", "res.newest", "4");
		server.requests.clear();
		reinit();
		launch(LogoXMActivity.class);
		waitGame();
		// The first request carries channel 8001, the channel version, and the stored library and
		// resource versions 3 and 4.
		assertEquals("GET /ddz/8001/" + Utils.getDeviceInfo(Utils.DIT_CHANNEL_VERSION) + "/3/4", server.requests.get(0));
		assertTrue(server.requests.contains("CHECK 8001 1 3 4"));
	}

	@Test
	public void downloadScreenFetchesLibraryAndResourcesThenStartsGame() throws Exception {
		// The intent queued by startActivity is taken back with nextStartedActivity and launched.
		DownloadActivity.startActivity(app, "");
		DownloadActivity a = launch(DownloadActivity.class, nextStartedActivity());
		waitGame();
		// Exactly these two requests are made, library first.
		assertEquals(List.of("GET /libcocos2dcpp.so", "GET /ximi_res.zip"), server.requests);
		for (String id : new String[] { "progressBarLoading1", "progressBarLoading2" }) {
			assertEquals(100, ((ProgressBar) a.findViewById(PackageNameChange.getId(id))).getProgress());
		}
		assertArrayEquals(bytes("target/server/libcocos2dcpp.so"), bytes(app.getFilesDir() + "/libcocos2dcpp.so"));
		assertTrue(a.mPkgDownloader.getLocalFile().startsWith(a.getCacheDir().getPath())); // staged privately
		// The copied library must not be writable by other users.
		assertFalse(Files.getPosixFilePermissions(new File(app.getFilesDir(), "libcocos2dcpp.so").toPath())
				.contains(PosixFilePermission.OTHERS_WRITE));
		// The resource archive is unpacked under the storage path in ximi_res8.
		assertTrue(new File(a.getStoragePath(), "ximi_res8/image/public/loading_bg.png").isFile());

		// Moving the server's library away makes its download fail. The finally block moves it
		// back even if the wait times out, so other tests still find it.
		File lib = new File("target/server/libcocos2dcpp.so"), away = new File("target/libcocos2dcpp.away");
		assertTrue(lib.renameTo(away));
		try {
			a = launch(DownloadActivity.class);
			waitFor(() -> "下载文件失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			away.renameTo(lib);
		}
		// The status label shows the same failure text as the toast, and no activity is started.
		assertEquals("下载文件失败", ((TextView) a.findViewById(PackageNameChange.getId("textViewLoading1"))).getText().toString());
		assertNull(nextStartedActivity());
	}

	@Test
	public void apkMustRecommendOrStore() throws Exception {
		// With an empty apk.url, a required update only points to the store, and nothing is
		// downloaded.
		versions("apk.newest", "2", "apk.min", "2", "apk.url", "");
		launch(LogoXMActivity.class);
		waitDialog("str_new_apk_in_store");
		assertFalse(server.requests.toString().contains("GET /ddz.apk"));

		// apk.min 1 with newest 2 makes the store update optional. The negative button continues
		// to the library update and the game.
		versions("apk.min", "1", "lib.newest", "3");
		launch(LogoXMActivity.class);
		waitDialog("str_new_apk_in_store_for_chose").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitGame();
		assertTrue(server.requests.contains("GET /libximiddz.so"));

		// With an apk URL present, the optional dialog offers a download. Declining still fetches
		// library 5 but not the apk.
		versions("apk.url", "~ddz.apk", "lib.newest", "5");
		server.requests.clear();
		launch(LogoXMActivity.class);
		waitDialog("str_new_apk_for_chose").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitGame();
		assertTrue(server.requests.contains("GET /libximiddz.so"));
		assertFalse(server.requests.contains("GET /ddz.apk"));

		launch(LogoXMActivity.class);
		// Accepting downloads the apk and opens the installer.
		waitDialog("str_new_apk_for_chose").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitInstaller();
		assertTrue(server.requests.contains("GET /ddz.apk"));
	}

	/** Serves one raw HTTP response on an ephemeral port and downloads it; gives the messages. */
	private List<Integer> fetch(String response, PkgDownloader[] d) throws Exception {
		// Code 2 is stored as 20 plus arg1, so the final outcome shows up as 20 or 21, apart from
		// the other codes.
		List<Integer> got = new ArrayList<Integer>();
		// Port 0 takes a free ephemeral port. The socket is closed only after the downloader has
		// ended.
		try (ServerSocket ss = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = ss.accept()) {
					// One read takes up to 4096 bytes of the request before the canned reply is
					// written. Closing the socket then ends the body.
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write(response.getBytes("UTF-8"));
				} catch (Exception e) {
				}
			}).start();
			// The downloader is passed out through the array so the caller can read its byte
			// counts and file.
			d[0] = new PkgDownloader(new File(app.getCacheDir(), "t.tmp").getPath(), "http://127.0.0.1:" + ss.getLocalPort() + "/f");
			d[0].setMessageHandler(new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message m) {
					got.add(m.what == 2 ? 20 + m.arg1 : m.what);
				}
			});
			d[0].tryToLoad();
			waitFor(() -> got.contains(20) || got.contains(21));
		}
		return got;
	}

	@Test
	public void downloaderUnknownTotalAndIncompleteFile() throws Exception {
		PkgDownloader[] d = new PkgDownloader[1];
		// HTTP/1.0 without Content-Length: the body runs to the close. The download ends with 21,
		// total 0 and loaded 11, which is the length of "hello world".
		List<Integer> got = fetch("HTTP/1.0 200 OK\r\n\r\nhello world", d);
		assertEquals(0, (int) got.get(0));
		assertTrue(got.contains(1));
		assertEquals(21, (int) got.get(got.size() - 1));
		assertEquals(0, d[0].getTotalBytes());
		assertEquals(11, d[0].getLoadedBytes());
		assertEquals("hello world", new String(bytes(d[0].getLocalFile()), "UTF-8"));

		// A declared length of 100 with only 5 bytes sent ends with 20.
		got = fetch("HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\nhello", d);
		assertEquals(20, (int) got.get(got.size() - 1));
	}

	@Test
	public void libraryLoadRule() {
		// By default the library comes from assets. Storing version 3 switches to the downloaded
		// one, and a success status keeps it.
		assertTrue(UpgradeUtils.isLoadLibInAssets());
		UpgradeUtils.setLibVersion(3);
		assertFalse(UpgradeUtils.isLoadLibInAssets());
		UpgradeUtils.setDlLibFileLoadStatus_Succ();
		assertFalse(UpgradeUtils.isLoadLibInAssets());
		UpgradeUtils.setDlLibFileLoadStatus_Fail();
		// A failure status returns to assets until a new version, 4 here, is stored.
		assertTrue(UpgradeUtils.isLoadLibInAssets());
		UpgradeUtils.setLibVersion(4);
		assertFalse(UpgradeUtils.isLoadLibInAssets());
	}

	@Test
	public void unzipMakesFolders() throws Exception {
		File zip = new File(app.getCacheDir(), "t.zip"), out = new File(app.getCacheDir(), "out");
		// The archive holds a directory entry with no files and a file whose parent folders have
		// no entries of their own.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("empty/"));
			z.putNextEntry(new ZipEntry("a/b/c.txt"));
			z.write("abc".getBytes());
		}
		XZip.UnZipFolder(zip.getPath(), out.getPath());
		assertTrue(new File(out, "empty").isDirectory());
		assertEquals("abc", new String(bytes(out + "/a/b/c.txt")));
	}
}
