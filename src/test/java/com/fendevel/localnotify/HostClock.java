/*
 * Stands in for time passing on the Android host. Tests and the example call pass() so that alarms
 * fire and their broadcasts reach the plug-in's receiver.
 */
package com.fendevel.localnotify;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

/**
 * Robolectric's clock, as the Android host's: the tests and the example let it pass.
 */
public final class HostClock {

	// Lets the clock pass, then fires the alarms due by then: their broadcast reaches the receiver.
	public static void pass(ShadowAlarmManager alarms, long millis) {
		// Advances the main looper's clock, so ShadowSystem.currentTimeMillis() moves forward by
		// millis.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// The check uses <=, so an alarm due exactly now fires, as at 59000 + 1000 = 60000 ms.
			if (alarm.triggerAtTime <= ShadowSystem.currentTimeMillis()) {
				alarms.fireAlarm(alarm);
			}
		}
		// Runs the broadcasts that fireAlarm queued. Without it, the receiver would not have
		// posted its notification.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
