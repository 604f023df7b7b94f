/*
 * Plays a Unity game's part against the plug-in, printing after each call the alarms the
 * AlarmManager still holds and the notifications on show. play() starts the player activity and
 * stores the alarm shadow and the NotificationManager in fields that show() reads after every
 * step. HostClock.pass moves time on and fires due alarms, so a scheduled notification appears
 * only after the clock is passed. The system properties seconds, id, ticker, title and message, as
 * in -Dseconds=30, shape the first notification.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.fendevel.localnotify.HostClock;
import com.fendevel.localnotify.LocalNotification;
import com.fendevel.localnotify.NotifyTest;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.util.Date;

/**
 * Does a Unity game's part, with Robolectric as the Android host: starts the player activity, then
 * calls every job of the plug-in as a game script would, and prints what the player and the game see.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	/**
	 * Set in play() before the first show() call, which lists its pending alarms.
	 */
	private ShadowAlarmManager alarms;
	private NotificationManager shown;

	@Test
	public void play() {
		// The host's clock starts at today's date, and the game starts its player activity.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		// The stub activity's onCreate sets currentActivity, so this must come after setup() or
		// the field would still be null.
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		shown = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		LocalNotification plugin = new LocalNotification();
		// Integer.getInteger reads a system property and falls back to the default, here a 10 s
		// delay and id 1.
		int seconds = Integer.getInteger("seconds", 10);
		int id = Integer.getInteger("id", 1);
		plugin.sendNotification(System.getProperty("ticker", "Ticker"), System.getProperty("title", "Title"),
				System.getProperty("message", "Message"), seconds, id);
		show("sendNotification in " + seconds + " s, id " + id);
		// The 1000L makes the product a long, so a large seconds value cannot overflow int; with
		// 10 it passes 10000 ms, and the alarm fires for the next show().
		HostClock.pass(alarms, seconds * 1000L);
		show(seconds + " s later");

		// Milliseconds since the epoch on the host clock, plus 86400000.
		long tomorrow = ShadowSystem.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
		// As the ticks test shows, the plug-in reads 621355968000000000 + ms * 10000 back as ms
		// since the epoch, so this alarm falls at tomorrow and, with true, repeats every
		// INTERVAL_DAY.
		plugin.sendNotification("Reward", "Daily reward", "Come back for it", 621355968000000000L + tomorrow * 10000, true, 2);
		show("sendNotification at tomorrow's UTC ticks, daily, id 2");
		// An hour (3600000 ms) before tomorrow; the tests show that id -1 makes the plug-in take
		// an id of 0 to 99999 from the clock.
		plugin.sendNotification("Event", "Event", "It starts now", new Date(tomorrow - 3600000), false, -1);
		show("sendNotification at a date, id -1");
		// The tests show NotifyTest posting at once with fixed texts and no alarm.
		new NotifyTest().sendNotification();
		show("NotifyTest.sendNotification()");
		plugin.cancelNotification(2);
		show("cancelNotification(2)");
		// No alarm carries id 404, so this show() is expected to print the same as the one before.
		plugin.cancelNotification(404);
		show("cancelNotification(404), nothing scheduled");
		// Passing a day reaches the dated alarm, which was due 23 h from now.
		HostClock.pass(alarms, AlarmManager.INTERVAL_DAY);
		show("a day later");
		plugin.cancelNotified(id);
		show("cancelNotified(" + id + ")");
		plugin.cancelNotifiedAll();
		show("cancelNotifiedAll()");
	}

	/**
	 * Prints a header, then one line per pending alarm (id, time, daily or once), then one line
	 * per active notification.
	 */
	private void show(String step) {
		System.out.println("== " + step);
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// The id travels as the PRIMARY_KEY extra of the alarm's PendingIntent; -2 marks an
			// intent without one.
			System.out.println("alarm id " + shadowOf(alarm.operation).getSavedIntent().getIntExtra("PRIMARY_KEY", -2)
					+ " at " + new Date(alarm.triggerAtTime) + (alarm.interval == AlarmManager.INTERVAL_DAY ? ", daily" : ", once"));
		}
		for (StatusBarNotification bar : shown.getActiveNotifications()) {
			Notification n = bar.getNotification();
			System.out.println("shown id " + bar.getId() + ": ticker \"" + n.tickerText + "\", title \""
					+ n.extras.getString(Notification.EXTRA_TITLE) + "\", text \"" + n.extras.getString(Notification.EXTRA_TEXT) + "\"");
		}
	}
}
