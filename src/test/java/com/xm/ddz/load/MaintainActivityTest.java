/*
 * Checks MaintainActivity, the web page screen: the page it loads from the config's extkey1, its
 * loading text, where links go, a download no app can open, and what back does, which depends on
 * whether the engine started it.
 */
package com.xm.ddz.load;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.xm.ddz.AppHarness;
import com.xm.ddz.utils.Utils;
import com.xm.ddz.xiaomi.mi.XMDdz;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

public class MaintainActivityTest extends AppHarness {

	@Test
	public void showsConfigPageAndHidesLoadingTextAt100() throws Exception {
		MaintainActivity m = launch(MaintainActivity.class);
		assertEquals(page(), shadowOf(m.webView).getLastLoadedUrl());
		// The loading text stays visible at 99 % and is hidden at 100 %.
		shadowOf(m.webView).getWebChromeClient().onProgressChanged(m.webView, 99);
		assertEquals(View.VISIBLE, m.textView.getVisibility());
		shadowOf(m.webView).getWebChromeClient().onProgressChanged(m.webView, 100);
		assertEquals(View.INVISIBLE, m.textView.getVisibility());
	}

	@Test
	public void sameOriginLinksStayOthersGoToView() throws Exception {
		MaintainActivity m = launch(MaintainActivity.class);
		ShadowWebView web = shadowOf(m.webView);
		WebViewClient client = web.getWebViewClient();
		Uri p = Uri.parse(page());
		String inside = p.getScheme() + "://" + p.getHost() + "/other.html";
		// A link on the page's own scheme and host loads in the WebView; an https link on that
		// host and one to another host each start an ACTION_VIEW intent and leave the page as it
		// was.
		assertTrue(client.shouldOverrideUrlLoading(m.webView, inside));
		assertEquals(inside, web.getLastLoadedUrl());
		assertNull(nextStartedActivity());
		for (String outside : new String[] { "https://" + p.getHost() + "/x", "http://other.invalid/x" }) {
			assertTrue(client.shouldOverrideUrlLoading(m.webView, outside));
			Intent view = nextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(outside, view.getDataString());
		}
		assertEquals(inside, web.getLastLoadedUrl());
	}

	@Test
	public void downloadNoAppCanViewIsOnlyLogged() {
		MaintainActivity m = launch(MaintainActivity.class);
		// Starting an activity that nothing can handle now throws; the download is only logged and
		// the screen goes on.
		shadowOf(m.getApplication()).checkActivities(true);
		shadowOf(m.webView).getDownloadListener().onDownloadStart("http://other.invalid/a.apk", "", "", "", 1);
		assertFalse(m.isFinishing());
	}

	@Test
	public void backFromLoadingScreenExits() throws Exception {
		// Launched directly, as from the loading screen: back ends the process with status 0.
		MaintainActivity m = launch(MaintainActivity.class);
		try {
			back(m);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		}
	}

	@Test
	public void backFromEngineFinishesAndTellsEngine() throws Exception {
		// Started as the engine does, from a "class,flags" string: back only finishes, and with no
		// game screen nothing follows; started from a game screen, the game screen then ends the
		// process within 600 ms.
		MaintainActivity alone = fromEngine(app);
		back(alone);
		assertTrue(alone.isFinishing());
		idleFor(600); // no game screen: nothing hears DESTROY_ACTIVITY
		MaintainActivity m = fromEngine(launch(XMDdz.class));
		back(m);
		assertTrue(m.isFinishing());
		try {
			idleFor(600);
			fail("destroyAll not reached");
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		}
	}

	private static MaintainActivity fromEngine(Context c) {
		assertTrue(Utils.startActivityFromC(c, MaintainActivity.class.getName() + "," + Intent.FLAG_ACTIVITY_NEW_TASK));
		Intent next;
		// Skips other started activities until the MaintainActivity intent.
		while (!(next = nextStartedActivity()).getComponent().getClassName().equals(MaintainActivity.class.getName())) {
		}
		return launch(MaintainActivity.class, next);
	}

	private static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String page() throws Exception {
		return new JSONObject(Files.readString(new File(SERVER_DATA, "ddz/8001").toPath())).getString("extkey1");
	}
}
