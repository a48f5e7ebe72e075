/*
 * Robolectric tests of PushService. Each test starts the service with a "start" extra and waits
 * until it stops itself. It then inspects the saved config file, the xm_push_cfg1 preferences, the
 * server's request log and the alarms held by the AlarmManager shadow. An alarm is identified by
 * the cmd extra of the broadcast it sends, and expected times are built from the real clock
 * through next and at. The static config is reset before each test, and the channel 8001 server
 * file is deleted after each one so it cannot leak into later tests.
 */
package com.xm.ddz.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.xm.ddz.AppHarness;
import com.xm.ddz.xiaomi.mi.XMDdz;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class PushTest extends AppHarness {

	/**
	 * Name of the push config both on the server and in the app's files directory. The channel
	 * variant appends the channel id.
	 */
	static final String CFG = "pushserver_cfg.cfg";
	static final String ACTION = "com.xm.ddz.push.XM_PUSH_CMD";

	@Before
	public void noConfigLoaded() {
		// The parsed config is static, so without this reset one test's config would carry into
		// the next.
		PushService.m_pushCfg = null;
	}

	@After
	public void dropChannelConfig() {
		new File(SERVER_DATA, "push/" + CFG + "8001").delete();
	}

	private static String read(File f) throws Exception {
		// A missing file gives null, so an assertEquals against a server file also covers its
		// absence.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
	}

	private File saved() {
		return new File(app.getFilesDir(), CFG);
	}

	private void save(String text) throws Exception {
		app.getFilesDir().mkdirs();
		Files.write(saved().toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String serverCfg() throws Exception {
		return read(new File(SERVER_DATA, "push/" + CFG));
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("xm_push_cfg1", 0);
	}

	private PushService run(Intent intent) throws Exception {
		// The service gets one start command and is returned once it has stopped itself.
		PushService s = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(s).isStoppedBySelf());
		return s;
	}

	private Intent start(String type) {
		return new Intent(app, PushService.class).putExtra("start", type);
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** "time text" of the alarm that broadcasts cmd, the time as yyyy-MM-dd HH:mm:ss, or null. */
	private String alarm(int cmd) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getAction().equals(ACTION) && i.getIntExtra("cmd", 0) == cmd) {
				// Formatted as "yyyy-MM-dd HH:mm:ss text" so that one string comparison checks
				// both time and message.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(a.triggerAtTime) + " " + i.getStringExtra("text");
			}
		}
		return null;
	}

	/** The next such weekday at 12:00, at least a day ahead. */
	private static Calendar next(int weekday) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The do-while always moves at least one day ahead. If today is a Monday, next(MONDAY)
		// returns the Monday a week later at 12:00.
		do {
			c.add(Calendar.DATE, 1);
		} while (c.get(Calendar.DAY_OF_WEEK) != weekday);
		return c;
	}

	private static String at(Calendar day, int addDays, int hour, int minute) {
		// Cloned so the caller's day is left unchanged.
		Calendar c = (Calendar) day.clone();
		c.add(Calendar.DATE, addDays);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
	}

	private static String dayAfter(int days) {
		// The first 10 characters are the yyyy-MM-dd date.
		return at(Calendar.getInstance(), days, 0, 0).substring(0, 10);
	}

	@Test
	public void startAppFetchesSavesAndSetsOneAlarmPerLogic() throws Exception {
		Calendar monday = next(Calendar.MONDAY);
		// The last-alive time is set to a future Monday, and the alarms are placed from that day.
		PushService.setStoreLong(app, PushService.LAST_ALIVE_TIMESTAMP, monday.getTimeInMillis());
		long before = System.currentTimeMillis();
		run(start("START_APP"));
		// Exactly the version JSON and then the config are fetched, in that order.
		assertEquals(Arrays.asList("GET /push/pushserver_ver.json", "GET /push/" + CFG), server.requests);
		assertEquals(serverCfg(), read(saved()));
		assertTrue(prefs().getLong(PushService.LAST_INIT_TIMESTAMP, 0) >= before);
		assertEquals(2, alarms().size());
		// With the server's config, cmd 10 falls one day later at 20:30 and cmd 11 three days
		// later at 20:00.
		assertEquals(at(monday, 1, 20, 30) + " 好友都在等你，登录领取1000金币！", alarm(10));
		assertEquals(at(monday, 3, 20, 0) + " 今天登录领取3000金币！", alarm(11));
	}

	@Test
	public void aliveRecordsTheDayAndConnectivityNeedsANetwork() throws Exception {
		// A saved config lets the service work without fetching, which is why no request is
		// expected.
		save(serverCfg());
		long before = System.currentTimeMillis();
		// The last-alive time is set thirty days back, so SET_ALIVE must move it to now and place
		// the alarms from today.
		PushService.setStoreLong(app, PushService.LAST_ALIVE_TIMESTAMP, before - 30L * 24 * 3600 * 1000);
		launch(XMDdz.class);
		Intent alive;
		// Launching the game starts several services. The loop skips them until the SET_ALIVE one.
		do {
			alive = shadowOf(app).getNextStartedService();
		} while (!"SET_ALIVE".equals(alive.getStringExtra("start")));
		run(alive);
		assertTrue(prefs().getLong(PushService.LAST_ALIVE_TIMESTAMP, 0) >= before);
		assertTrue(alarm(10).startsWith(dayAfter(1)));
		assertTrue(alarm(11).startsWith(dayAfter(3)));
		assertTrue(server.requests.isEmpty());

		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the connectivity start sets no alarm and the service does not
		// stop itself within the second allowed.
		shadowOf(cm).setActiveNetworkInfo(null);
		PushService s = Robolectric.buildService(PushService.class, start("CONNECTIVITY_CHANGE")).create()
				.startCommand(0, 1).get();
		Thread.sleep(500);
		idleFor(500);
		assertTrue(alarms().isEmpty());
		assertFalse(shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void connectivityWithin24HoursStillRefreshesOnWifi() throws Exception {
		save(serverCfg());
		// Initialised just now, yet a connectivity change on the default network still sets both
		// alarms.
		PushService.setStoreLong(app, PushService.LAST_INIT_TIMESTAMP, System.currentTimeMillis());
		run(start("CONNECTIVITY_CHANGE"));
		assertEquals(2, alarms().size());
	}

	@Test
	public void matchReminderTenMinutesBeforeTheEarliestMatch() throws Exception {
		save(serverCfg());
		launch(XMDdz.class);
		long now = System.currentTimeMillis();
		// Two matches, 60 and 30 minutes ahead.
		long later = now + 60 * 60000, sooner = now + 30 * 60000;
		match(51, later);
		String laterText = alarm(4);
		assertEquals(reminder(later), laterText);
		// After a match 5 minutes ahead and then one 30 minutes ahead, the single reminder is for
		// the 30-minute match.
		match(51, now + 5 * 60000);
		match(51, sooner);
		assertEquals(reminder(sooner), alarm(4));
		// Removing that match moves the reminder back to the 60-minute one.
		match(52, sooner);
		assertEquals(laterText, alarm(4));
		// After a past match is added, the stored set holds only the 60-minute match, and one
		// alarm is left.
		match(51, now - 60000);
		assertEquals(new HashSet<String>(Arrays.asList("" + later)),
				prefs().getStringSet(PushService.LAST_SET_PUSH_MATCH_TIME, null));
		assertEquals(1, alarms().size());
		// Removing the last match clears the reminder.
		match(52, later);
		assertNull(alarm(4));
	}

	private String reminder(long match) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The reminder fires 10 minutes before the match and gives its start as HH:mm.
		return f.format(match - 10 * 60000) + " 比赛将在" + new SimpleDateFormat("HH:mm").format(match) + "开始，快来参加！";
	}

	/** The engine's code 51 (add) or 52 (remove) with a match time, then the service it starts. */
	private void match(int code, long time) throws Exception {
		XMDdz.sendMessageFromJni(code, "" + time);
		// Runs the main looper so the game's handler can start the match service.
		idleFor(0);
		Intent i;
		do {
			i = shadowOf(app).getNextStartedService();
		} while (!"SET_MATCH_PUSH".equals(i.getStringExtra("start")));
		PushService s = Robolectric.buildService(PushService.class, i).create().get();
		assertEquals(Service.START_REDELIVER_INTENT, s.onStartCommand(i, 0, 1)); // a restart brings it back
		// For a match time already past the test waits a fixed time instead of for a stop.
		if (time > System.currentTimeMillis()) {
			waitFor(() -> shadowOf(s).isStoppedBySelf());
		} else {
			Thread.sleep(300);
		}
	}

	@Test
	public void receiverStartsServiceAndPostsNotifications() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The first connectivity broadcast reports no network and must start no service. Exactly
		// two services follow, in order.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(0);
		for (String type : new String[] { "BOOT_COMPLETED", "CONNECTIVITY_CHANGE" }) {
			Intent s = shadowOf(app).getNextStartedService();
			assertEquals(PushService.class.getName(), s.getComponent().getClassName());
			assertEquals(type, s.getStringExtra("start"));
		}
		assertNull(shadowOf(app).getNextStartedService());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// cmd 9 posts nothing.
		app.sendBroadcast(new Intent(ACTION).putExtra("cmd", 9).putExtra("text", "nine"));
		idleFor(0);
		assertEquals(0, shadowOf(nm).size());
		// cmd 4 and cmd 12 both post notification id 1, titled with the app label and carrying the
		// broadcast text.
		for (int cmd : new int[] { 4, 12 }) {
			app.sendBroadcast(new Intent(ACTION).putExtra("cmd", cmd).putExtra("text", "text " + cmd));
			idleFor(0);
			Notification n = shadowOf(nm).getNotification(1);
			assertEquals(app.getString(app.getApplicationInfo().labelRes), shadowOf(n).getContentTitle());
			assertEquals("text " + cmd, shadowOf(n).getContentText());
		}
		assertNull(nextStartedActivity());
		// Tapping the notification writes "1" to push_click and opens Logo3rdActivity with parm
		// from_push.
		shadowOf(nm).getNotification(1).contentIntent.send();
		idleFor(0);
		assertEquals("1", read(new File(app.getFilesDir(), "push_click")));
		Intent open = nextStartedActivity();
		assertEquals("com.xm.ddz.load.Logo3rdActivity", open.getComponent().getClassName());
		assertEquals("from_push", open.getStringExtra("parm"));
	}

	@Test
	public void weekdayPicksTimeAndTextFallingBackToTheFirst() throws Exception {
		PushService s = Robolectric.buildService(PushService.class).create().get();
		// The config has three times, two texts and four logics, all on day 0. setPushTask(i, …)
		// places logic i as alarm 10 + i.
		PushService.m_pushCfg = PushServerCfg.PushCfgData.newBuilder().setVersion(1)
				.addPushTime(time(8)).addPushTime(time(9)).addPushTime(time(10))
				.addPushText("A%value%").addPushText("B%value%")
				.addPushLogic(logic("0")).addPushLogic(logic("1")).addPushLogic(logic("2")).addPushLogic(logic("3"))
				.build();
		int[] days = { Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.SATURDAY, Calendar.SUNDAY };
		for (int i = 0; i < days.length; i++) {
			s.setPushTask(i, next(days[i]).getTimeInMillis());
		}
		// Worked outcome: Tuesday takes the second time and text (9:00, B), Wednesday the third
		// time and first text (10:00, A), and Saturday and Sunday the first of each (8:00, A).
		// %value% becomes the logic's value.
		assertEquals(at(next(Calendar.TUESDAY), 0, 9, 0) + " B0", alarm(10));
		assertEquals(at(next(Calendar.WEDNESDAY), 0, 10, 0) + " A1", alarm(11));
		assertEquals(at(next(Calendar.SATURDAY), 0, 8, 0) + " A2", alarm(12));
		assertEquals(at(next(Calendar.SUNDAY), 0, 8, 0) + " A3", alarm(13));
	}

	private static PushServerCfg.PushCfgData.PushTime time(int hour) {
		return PushServerCfg.PushCfgData.PushTime.newBuilder().setHour(hour).setMinute(0).build();
	}

	private static PushServerCfg.PushCfgData.PushLogic logic(String value) {
		return PushServerCfg.PushCfgData.PushLogic.newBuilder().setDay(0).setValue(value).build();
	}

	@Test
	public void pastLogicLosesItsOldAlarm() throws Exception {
		save(serverCfg());
		long now = System.currentTimeMillis();
		PushService.setStoreLong(app, PushService.LAST_ALIVE_TIMESTAMP, now);
		// With last-alive now, both logics get alarms.
		run(start("BOOT_COMPLETED"));
		assertEquals(2, alarms().size());
		// Two days back, cmd 10 (one day after) is already past and its alarm is removed. cmd 11
		// (three days after) now falls tomorrow.
		PushService.setStoreLong(app, PushService.LAST_ALIVE_TIMESTAMP, now - 2L * 24 * 3600 * 1000);
		run(start("BOOT_COMPLETED"));
		assertNull(alarm(10));
		assertTrue(alarm(11).startsWith(dayAfter(1)));
		assertEquals(1, alarms().size());
	}

	@Test
	public void configThatDoesNotParseIsNotKept() throws Exception {
		String good = serverCfg().replace("version: 1", "version: 2");
		// The version JSON gives channel 8001 its own version 2, so the channel file is fetched
		// instead of the shared one.
		serverFile("push/pushserver_ver.json", "{\"ver\": 1, \"ch_ver_8001\": 2}");
		// Truncated text that does not parse leaves no saved file, no init time and no alarms.
		serverFile("push/" + CFG + "8001", "version: 2 push_logic { day: ");
		run(start("START_APP"));
		assertEquals(Arrays.asList("GET /push/pushserver_ver.json", "GET /push/" + CFG + "8001"), server.requests);
		assertFalse(saved().exists());
		assertEquals(0, prefs().getLong(PushService.LAST_INIT_TIMESTAMP, 0));
		assertTrue(alarms().isEmpty());

		// A saved file that does not parse is replaced by the good channel config, which then sets
		// both alarms.
		save("version: 1 push_logic { day: ");
		serverFile("push/" + CFG + "8001", good);
		run(start("START_APP"));
		assertEquals(good, read(saved()));
		assertEquals(2, alarms().size());
	}
}
