/*
 * Checks the app's start-up screens with the shared AppHarness: what the application sets up, when
 * the logo and clip screens move on, which image a screen loads when the download root and the
 * assets both have it, and which screen LoadingManager starts. next() pops started activities one
 * at a time, so an assertNull means nothing new started since the last pop.
 */
package com.xm.ddz.load;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.Intent;
import android.content.res.*;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.ImageView;
import com.xm.ddz.AppHarness;
import com.xm.ddz.push.PushService;
import com.xm.ddz.third.talkdata.TalkDataSdk;
import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.utils.Utils;
import com.xm.ddz.xiaomi.mi.*;
import elsavio.ThirdXmSdk;
import org.cocos2dx.lib.Cocos2dxMessages;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;

public class LaunchTest extends AppHarness {

	static final String VIDEO = VideoViewActivity.class.getName(), LOGO_XM = LogoXMActivity.class.getName(),
			GAME = XMDdz.class.getName();

	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg).toList();
	}

	static String next() {
		Intent i = nextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Writes a PNG width pixels wide and 2 high into the download root; its width is read back
	 * later to tell it from the asset image.
	 */
	static File rootFile(String name, int width) throws Exception {
		File f = new File(UpgradeUtils.getDownloadResRoot(), name);
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, 2, 2), "png", f);
		return f;
	}

	static int width(Activity a, String id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(PackageNameChange.getId(id))).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void appStartSetsUpAnalyticsCrashReportAndResInit() throws Exception {
		assertSame(app, DDZApplication.getInstance());
		assertSame(app, ThirdXmSdk.mThirdXmSdk.getContext());
		assertTrue(logs("TalkingDataGA").contains("init YOUR_TALKINGDATA_APP_ID dangbeitv"));
		assertTrue(logs("Crasheye").containsAll(List.of("setAppVersion 1.0.0", "setChannelID 8001")));
		assertEquals(1, Collections.frequency(logs("ConnectCfg"), "start"));
		Cocos2dxMessages.GetMessageOneStr("id1");
		Cocos2dxMessages.GetMessageTwoStr("k", "v");
		TalkDataSdk.sendTalkdataMessgae(1, "m");
		assertTrue(logs("MobclickAgent").containsAll(List.of("onEvent id1", "onEvent k v")));
		assertTrue(logs("TalkingDataGA").contains("onEvent m"));
		// no phone-state permission: the app still starts, the identifiers are unknown
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		// A second onCreate with the phone-state permission off; getImsiCard then catches the
		// SecurityException and answers 4, the unknown operator.
		app.onCreate();
		assertEquals("", Utils.getDeviceInfo(Utils.DIT_IMEI));
		assertEquals(4, ThirdXmSdk.mThirdXmSdk.getImsiCard());
		waitFor(UpgradeUtils::isResInitFinish);
	}

	@Test
	public void logoMovesOnAtAnimationEndOrAfterFiveSeconds() {
		Logo3rdActivity.m_Place = -1;
		Logo3rdActivity logo = launch(Logo3rdActivity.class);
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), push.getComponent().getClassName());
		assertEquals("START_APP", push.getStringExtra("start"));
		assertEquals(UpgradeUtils.LoadRes(Logo3rdActivity.FILE_NAME).getWidth(), width(logo, "image_view"));
		// With Robolectric's default view animations the logo's animation ends within 2.1 s, and
		// the 5 s after it start no second screen.
		idleFor(2100);
		assertEquals(VIDEO, next());
		assertTrue(logo.isFinishing());
		idleFor(5000);
		assertNull(next());
		// no animation: the 5 s fallback; push service already running
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = push.getComponent();
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
		// Real view animations do not reach their end here, so only the 5 s timer moves on:
		// nothing at 4.9 s, the clip screen by 5.1 s.
		ShadowView.setUseRealViewAnimations(true);
		try {
			launch(Logo3rdActivity.class);
			assertNull(shadowOf(app).getNextStartedService());
			idleFor(4900);
			assertNull(next());
			idleFor(200);
			assertEquals(VIDEO, next());
			// A logo screen destroyed at once must start nothing when its timer would have fired.
			Robolectric.buildActivity(Logo3rdActivity.class).setup().pause().stop().destroy(); // left at once
			idleFor(5100);
			assertNull(next());
		} finally {
			ShadowView.setUseRealViewAnimations(false);
		}
	}

	@Test
	public void downloadRootWinsOverAssets() throws Exception {
		String name = Logo3rdActivity.FILE_NAME;
		// 3 px wider than the asset image, so the width shows which file was loaded; getFilePlace
		// answers 1 for assets, 2 for the download root, 0 for neither.
		int w = UpgradeUtils.LoadRes(name).getWidth() + 3;
		assertEquals(1, LoadingManager.getFilePlace(name));
		rootFile(name, w);
		assertEquals(2, LoadingManager.getFilePlace(name));
		Logo3rdActivity.m_Place = -1;
		assertEquals(w, width(launch(Logo3rdActivity.class), "image_view"));
		assertEquals(0, LoadingManager.getFilePlace("image/none.png"));
		assertNull(UpgradeUtils.LoadRes("image/none.png"));
	}

	@Test
	public void startNextSkipsScreensNotNeeded() throws Exception {
		Activity host = Robolectric.buildActivity(MaintainActivity.class).get();
		// Indexed by sequence: 2 starts the loading screen, 1 starts nothing, 4 and 5 the game; 0
		// and 3 are not used.
		String[] want = {null, LOGO_XM, VIDEO, null, GAME, GAME};
		for (int seq : new int[] {2, 1, 4, 5}) {
			LoadingManager.setSequence(seq);
			LoadingManager.startNext(host);
			assertEquals(want[seq], next());
		}
		// a build without the clip and loading image
		AssetManager none = Resources.getSystem().getAssets();
		// An application whose assets are the system's, so the app's clip and loading image are
		// missing: sequence 2 then goes straight to the game, until a loading image is put in the
		// download root.
		DDZApplication.gDDZApplication = new DDZApplication() {
			{ attachBaseContext(app); }
			@Override public AssetManager getAssets() { return none; }
		};
		LoadingManager.setSequence(2);
		LoadingManager.startNext(host);
		assertEquals(GAME, next());
		rootFile(LogoXMActivity.FILE_NAME, 4);
		LoadingManager.startNext(host);
		assertEquals(LOGO_XM, next());
	}

	/**
	 * Launches the clip screen and calls each surfaceCreated itself, as a shown window would, then
	 * returns the surface for touches.
	 */
	static SurfaceView showClip() {
		SurfaceView s = launch(VideoViewActivity.class).findViewById(PackageNameChange.getId("surface"));
		for (SurfaceHolder.Callback cb : shadowOf(s).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(s.getHolder());
		return s;
	}

	@Test
	public void clipMovesOnAtItsEndAnErrorOrATouch() throws Exception {
		VideoViewActivity.m_Place = -1;
		// Every clip lasts 1000 ms: nothing at 900 ms, the loading screen by 1100 ms; a touch-down
		// moves on at once, with no idling.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		showClip();
		idleFor(900);
		assertNull(next());
		idleFor(200);
		assertEquals(LOGO_XM, next());
		showClip().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(LOGO_XM, next());
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(1000, 0);
		// An error 300 ms in moves on by 400 ms, before the clip's end.
		failing.scheduleErrorAtOffset(300, 1, 0);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> failing);
		showClip();
		idleFor(400);
		assertEquals(LOGO_XM, next());
		// a downloaded clip that fails to open; the player throws as Android's
		File clip = rootFile("image/mp4/mi.mp4", 1);
		VideoViewActivity.m_Place = -1;
		// A clip in the download root is opened instead of the asset one; setting its source
		// throws IOException, EMULATE makes calls in a wrong player state throw as on a device,
		// and the screen still moves on at once.
		ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getPath()), new IOException("bad clip"));
		ShadowMediaPlayer.setCreateListener((p, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		showClip();
		assertEquals(LOGO_XM, next());
	}

	@Test
	public void progressBarShowsItsShare() throws Exception {
		rootFile(LogoXMActivity.PROGRESS_FG_FILE_NAME, 200);
		LogoXMActivity l = launch(LogoXMActivity.class);
		XMProgressBar bar = l.findViewById(PackageNameChange.getId("progressBar"));
		assertEquals(300, width(l, "xmprogressbar_background"));
		assertEquals(200, width(l, "xmprogressbar_foreground"));
		// Foreground 200 px wide: progress 40 draws 80 px, 0 still draws 1 px, and 150 is held to
		// the full 200 px.
		for (int[] c : new int[][] {{40, 80}, {0, 1}, {150, 200}}) {
			bar.setProgress(c[0]);
			assertEquals(c[1], width(l, "xmprogressbar_foreground"));
		}
	}
}
