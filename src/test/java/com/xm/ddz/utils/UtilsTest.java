/*
 * Tests of Utils.getDeviceInfo and smaller helpers. Device state is set through Robolectric
 * shadows, and channel settings are overridden by strings(), which replaces
 * DDZApplication.gDDZApplication with an instance whose Resources return the given texts. Also
 * covers SaveManager staging and XMLog output.
 */
package com.xm.ddz.utils;
import static com.xm.ddz.utils.Utils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import com.xm.ddz.AppHarness;
import com.xm.ddz.load.MaintainActivity;
import com.xm.ddz.log.XMLog;
import com.xm.ddz.xiaomi.mi.DDZApplication;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

public class UtilsTest extends AppHarness {

	/** A channel build with these strings. */
	void strings(String... kv) {
		Resources r = app.getResources();
		Map<Integer, String> m = new HashMap<>();
		// Names are resolved to ids through PackageNameChange. Ids not in the map fall through to
		// the real resources.
		for (int i = 0; i < kv.length; i += 2) m.put(PackageNameChange.getString(kv[i]), kv[i + 1]);
		Resources over = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
			@Override public CharSequence getText(int id) { return m.containsKey(id) ? m.get(id) : super.getText(id); }
		};
		// The static application instance is replaced, so code reading gDDZApplication sees the
		// overridden strings.
		DDZApplication.gDDZApplication = new DDZApplication() {
			{ attachBaseContext(app); }
			@Override public Resources getResources() { return over; }
		};
	}

	@Test
	public void deviceInfoFormatsAndDefaults() {
		assertEquals(Build.BRAND + "-" + Build.PRODUCT + "-" + Build.ID, getDeviceInfo(DIT_DEVICE_NAME));
		assertTrue(getDeviceInfo(DIT_RESOLUTION).matches("\\d+x\\d+"));
		// Defaults from the test build: app version 1, apk version 1.0.0, channel 8001.
		assertEquals("1|1.0.0|8001", getDeviceInfo(DIT_APP_VERSION) + "|" + getDeviceInfo(DIT_CHANNEL_APKVERSION) + "|" + getDeviceInfo(DIT_CHANNELID));
		assertEquals("", getDeviceInfo(DIT_CHANNEL_RESVERSION) + getDeviceInfo(DIT_SIM_SERIAL)); // no case, null
		assertTrue(getDeviceInfo(DIT_MEM_TOTAL).matches("\\d+[KMG]"));
		String shown = ""; // free memory in its largest whole unit
		// Worked units: 500 KB stays 500K, 1024 KB is 1M, 123456 KB is 120M (120.56 rounded down),
		// and 1572864 KB is 1G.
		for (long kb : new long[] {500, 1024, 123456, 1572864}) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			mi.availMem = kb * 1024;
			shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
			shown += getDeviceInfo(DIT_MEM_LEFT) + " ";
		}
		assertEquals("500K 1M 120M 1G ", shown);
		// With no active network, the access type is empty.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("", getDeviceInfo(DIT_ACCESS));
		assertEquals("1", getDeviceInfo(DIT_IS_PHONE));
		// platform "phone" makes isPhone return 0.
		strings("platform", "phone");
		assertEquals(0, isPhone());
	}

	@Test
	public void deviceIdTriesImeiThenMacThenAndroidId() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		String fallback = "A|a1b2"; // unless a MAC: eth0 (E), wlan0 (W)
		// The expected fallback is read from the host's /sys files. eth0 is checked last, so it
		// wins over wlan0, and 17 characters is the length of a MAC address written as text.
		for (String[] n : new String[][] {{"wlan0", "W"}, {"eth0", "E"}}) {
			File f = new File("/sys/class/net/" + n[0] + "/address");
			String a = f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
			fallback = a.length() >= 17 ? n[1] + "|" + a.substring(0, 17) : fallback;
		}
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		String imei = "8650001";
		shadowOf(tm).setDeviceId(imei);
		assertEquals(fallback, getDeviceInfo(DIT_DEVICEID)); // is_get_mac 1: no IMEI
		strings("is_get_mac", "0");
		assertEquals("I|" + imei, getDeviceInfo(DIT_DEVICEID));
		// Each of these device ids is refused and gives the fallback.
		for (String bad : new String[] {null, "", "dummy", "123456789", "1152", "1151"}) {
			shadowOf(tm).setDeviceId(bad);
			assertEquals(bad, fallback, getDeviceInfo(DIT_DEVICEID));
		}
		shadowOf(tm).setDeviceId(imei);
		strings("is_get_mac", "0", "channel_id", "0"); // channel 0: IMEI only on MiBOX
		assertEquals(fallback, getDeviceInfo(DIT_DEVICEID));
		// Changing the model is enough for channel 0 to use the IMEI.
		ShadowBuild.setModel("MiBOX2");
		assertEquals("I|" + imei, getDeviceInfo(DIT_DEVICEID));
	}

	@Test
	public void startActivityFromCTakesClassAndFlags() {
		String cls = MaintainActivity.class.getName();
		// The flag number is Intent.FLAG_ACTIVITY_NEW_TASK, as checked below. The class is started
		// with StartType set to true.
		assertTrue(startActivityFromC(app, cls + ",268435456"));
		Intent i = nextStartedActivity();
		assertEquals(cls, i.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
		assertTrue(i.getBooleanExtra("StartType", false));
		// A missing flags field, an unknown class or an empty class name each return false and
		// start nothing.
		for (String bad : new String[] {cls, "no.Such,0", ",0"}) assertFalse(bad, startActivityFromC(app, bad));
		assertNull(nextStartedActivity());
		// Each byte becomes two lowercase hex digits.
		assertEquals("0aff00", byte2hex(new byte[] {0x0A, (byte) 0xFF, 0}));
		assertFalse(isFullAssets());
	}

	@Test
	public void saveManagerWritesStagedValuesToItsFile() {
		SaveManager s = DDZApplication.saveManager;
		// Values are staged until writeDataToFile. A new SaveManager reads them back from the
		// file.
		s.updateData("i", 7);
		s.updateData("s", "x");
		s.updateData("f", 1.5f);
		assertEquals(0, s.getData("i", 0)); // staged only
		s.writeDataToFile();
		s = new SaveManager(app);
		assertEquals("7x1.5", s.getData("i", 0) + s.getData("s", "") + s.getData("f", 0f));
		// Missing keys return the given default for each type.
		assertEquals("3|3|d|2.5", s.getData("no", 3) + "|" + s.getData("no", 3L) + "|" + s.getData("no", "d") + "|" + s.getData("no", 2.5f));
	}

	@Test
	public void wifiOffIsLevelZero() {
		app.getSystemService(WifiManager.class).setWifiEnabled(false);
		assertEquals(0, getmWifiSignalLevel());
	}

	String savedLog(String... lines) throws Exception {
		// Each line is added and then saved to log.txt in the files directory.
		for (String l : lines) XMLog.Add(l);
		XMLog.Save();
		return new String(Files.readAllBytes(new File(app.getFilesDir(), "log.txt").toPath()), "UTF-8");
	}

	@Test
	public void xmLogStartsWithTheTipAndSavesToLogTxt() throws Exception {
		XMLog.Clear();
		// Output is the header line followed by each entry on its own line. Clear drops earlier
		// entries.
		assertEquals("错误信息：\na\nb\n", savedLog("a", "b"));
		XMLog.Clear();
		assertEquals("错误信息：\nc\n", savedLog("c"));
	}
}
