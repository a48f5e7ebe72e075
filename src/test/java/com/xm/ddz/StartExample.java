/*
 * Runs the whole start-up once and prints what happens, with no assertions. Each loop round moves
 * the main looper's clock on, then starts by hand the services and activities the app asked for,
 * so the app's chain of screens goes on as on a device.
 */
package com.xm.ddz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.xm.ddz.xiaomi.mi.XMDdz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.GameServer;

/**
 * Starts the app as Android would, with the game-server stand-in on 127.0.0.1: Robolectric makes
 * the application, this launches the launcher activity, then each activity and service that the
 * app asks for, and gives a surface that is shown its surfaceCreated. It prints each screen, each
 * dialog and each call that reaches the engine stand-in, until the game screen runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		// Serves stubs/server/data itself, not AppHarness's copy, so this run sees the files as
		// they are; stopped in the finally below.
		GameServer server = new GameServer(new File("stubs/server/data"), new File("target/server"));
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// the media framework: every clip plays for one second
			ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
			launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			Set<Dialog> seen = new HashSet<Dialog>();
			int engineCalls = 0;
			// 600 rounds of 100 ms give the app at most 60 s of looper time; the loop also stops
			// once the game activity exists and at least one engine call was printed.
			for (int i = 0; i < 600 && !(XMDdz.mXMDdz != null && engineCalls > 0); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				Intent next;
				// Services first, then activities, each queue drained, so a screen that a service
				// asks for in this round is launched in the same round.
				while ((next = shadowOf(app).getNextStartedService()) != null) {
					startService(next);
				}
				while ((next = shadowOf(app).getNextStartedActivity()) != null) {
					launch(next);
				}
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					// getShownDialogs keeps returning dialogs from earlier rounds; seen keeps each
					// dialog to one print.
					if (seen.add(d) && d instanceof AlertDialog) {
						System.out.println("dialog: " + shadowOf((AlertDialog) d).getTitle() + " / "
								+ shadowOf((AlertDialog) d).getMessage());
					}
				}
				List<ShadowLog.LogItem> engine = ShadowLog.getLogsForTag("Engine");
				// Prints only items past those already printed: with 2 printed and 5 logged, items
				// 2 to 4 print and engineCalls ends at 5.
				for (; engineCalls < engine.size(); engineCalls++) {
					System.out.println("engine: " + engine.get(engineCalls).msg);
				}
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Builds the activity named by the intent's component through setup (create, start, resume),
	 * then gives the first plain SurfaceView in its view tree its surfaceCreated, as a shown
	 * window would.
	 */
	private static void launch(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		System.out.println("screen: " + cls.getSimpleName());
		// the window shows its surfaces
		SurfaceView surface = find(activity.getWindow().getDecorView());
		if (surface != null) {
			for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
				cb.surfaceCreated(surface.getHolder());
			}
		}
	}

	/**
	 * Depth-first, children in index order; returns the first SurfaceView that is not a
	 * GLSurfaceView, or null.
	 */
	private static SurfaceView find(android.view.View view) {
		if (view instanceof SurfaceView && !(view instanceof android.opengl.GLSurfaceView)) {
			return (SurfaceView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				SurfaceView found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static void startService(Intent intent) throws Exception {
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		// create, then one onStartCommand with flags 0 and start id 1, as a first start request.
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}
}
