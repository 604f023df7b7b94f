/*
 * Checks the plug-in through Robolectric's alarm and notification shadows. Each test schedules
 * with sendNotification, then inspects the held alarms or uses HostClock.pass to fire them and
 * read what the receiver posted. startGame runs before each test, so UnityPlayer.currentActivity
 * is set and both fields point at that run's services.
 */
package com.fendevel.localnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh plug-in.
	 */
	private final LocalNotification plugin = new LocalNotification();
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager shown;

	@Before
	public void startGame() {
		Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Fails the test unless exactly one alarm is pending.
	 */
	private ScheduledAlarm onlyAlarm() {
		List<ScheduledAlarm> held = alarms.getScheduledAlarms();
		assertEquals(1, held.size());
		return held.get(0);
	}

	/**
	 * Reads the id from the alarm's saved intent; -2 means the PRIMARY_KEY extra is missing.
	 */
	private static int idOf(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent().getIntExtra("PRIMARY_KEY", -2);
	}

	@Test
	public void inSecondsSetsOneShotAlarmThatShowsWhenDue() {
		long now = ShadowSystem.currentTimeMillis();
		plugin.sendNotification("Ticker", "Title", "Message", 60, 7);

		ScheduledAlarm alarm = onlyAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(0, alarm.interval);
		// A delay of 60 s gives now + 60000, a one-shot RTC_WAKEUP alarm with interval 0.
		assertEquals(now + 60000, alarm.triggerAtTime);

		// At 59000 ms nothing is shown yet; the next 1000 ms reaches the trigger exactly.
		HostClock.pass(alarms, 59000);
		assertEquals(0, shown.size());
		HostClock.pass(alarms, 1000);
		assertEquals("Title", shown.getNotification(7).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Message", shown.getNotification(7).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void ticksBecomeMillisSinceEpochAndRepeatDaily() {
		long millis = 1800000000000L;
		// 1800000000000 ms gives 621355968000000000 + 18000000000000000 = 639355968000000000
		// ticks, which the plug-in must turn back into 1800000000000.
		plugin.sendNotification("T", "T", "M", 621355968000000000L + millis * 10000, true, 3);

		ScheduledAlarm alarm = onlyAlarm();
		assertEquals(millis, alarm.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
	}

	@Test
	public void atDateTakesIdFromClockAndSameIdReplaces() {
		long now = ShadowSystem.currentTimeMillis();
		long wallClock = System.currentTimeMillis(); // what java.util.Date reads for id -1
		plugin.sendNotification("T", "T", "M", new Date(now + 1000), false, -1);
		int id = idOf(onlyAlarm());
		assertTrue(id >= 0 && id <= 99999);
		// The id must equal the wall clock mod 100000, read between wallClock and the call. If
		// wallClock ends in 12345 and 3 ms pass, id 12348 gives floorMod 3 ≤ 3; across a wrap, id
		// 1 after 99999 gives 2.
		assertTrue(Math.floorMod(id - wallClock, 100000) <= System.currentTimeMillis() - wallClock);

		// 100000 lies beyond the ids that -1 can take.
		plugin.sendNotification("Old", "Old", "Old", new Date(now + 1000), false, 100000);
		plugin.sendNotification("New", "New", "New", new Date(now + 2000), false, 100000);
		// The shadow still holds two alarms under the same id.
		assertEquals(2, alarms.getScheduledAlarms().size());

		// Both alarms fire in this one pass; the assertion expects the notification left under id
		// 100000 to be the New one.
		HostClock.pass(alarms, 2000);
		assertEquals("New", shown.getNotification(100000).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void receiverPostsTextsSilhouetteAndTapToUnity() {
		// A 1 s delay, so passing 1000 ms shows the notification.
		plugin.sendNotification("Ticker", "Title", "Message", 1, 9);
		HostClock.pass(alarms, 1000);

		Notification n = shown.getNotification(9);
		assertEquals("Ticker", n.tickerText);
		assertEquals("Message", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE_BIG));
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(R.drawable.ic_silhouette, n.getSmallIcon().getResId());

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerNativeActivity.class.getName(), tap.getComponent().getClassName());
		// The assertion compares all the flags, so REORDER_TO_FRONT must be the only one set.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, tap.getFlags());
	}

	@Test
	public void cancelNotificationRemovesOnlyThatAlarm() {
		plugin.sendNotification("T", "T", "M", 60, 1);
		plugin.sendNotification("T", "T", "M", 60, 2);

		plugin.cancelNotification(1);
		assertEquals(2, idOf(onlyAlarm()));

		// Cancelling an id with no alarm leaves the other alarm in place and throws nothing.
		plugin.cancelNotification(42);
		assertEquals(2, idOf(onlyAlarm()));
	}

	/**
	 * Shows ids 1 and 2 through real alarms, so the cancel tests start with two notifications on
	 * screen.
	 */
	private void showTwo() {
		plugin.sendNotification("T", "T", "M", 1, 1);
		plugin.sendNotification("T", "T", "M", 1, 2);
		HostClock.pass(alarms, 1000);
		assertEquals(2, shown.size());
	}

	@Test
	public void cancelNotifiedRemovesOnlyThatNotification() {
		showTwo();
		plugin.cancelNotified(1);
		assertNull(shown.getNotification(1));
		assertNotNull(shown.getNotification(2));
	}

	@Test
	public void cancelNotifiedAllRemovesEveryOne() {
		showTwo();
		plugin.cancelNotifiedAll();
		assertEquals(0, shown.size());
	}

	@Test
	public void notifyTestShowsFixedTextsWithAppIcon() {
		new NotifyTest().sendNotification();

		// NotifyTest posts at once, without an alarm, so the first notification posted is its own.
		Notification n = shown.getAllNotifications().get(0);
		assertEquals("ContentTitle", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("ContentText", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		assertNotNull(n.getLargeIcon());
	}
}
