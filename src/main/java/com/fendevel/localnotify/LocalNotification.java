/*
 * Schedules and cancels local notifications for a Unity app through AlarmManager. Each
 * sendNotification overload turns its time argument into a Date and passes it to the Date
 * overload. That overload puts the texts and an id into an Intent for NotificationReceiver and
 * registers a broadcast PendingIntent keyed by that id. cancelNotification uses the same id to
 * find and cancel the pending alarm, and cancelNotified uses it to remove the notification the
 * receiver posted. Every method reads UnityPlayer.currentActivity, so a live Unity activity must
 * exist when it is called.
 */
package com.fendevel.localnotify;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Date;

public class LocalNotification {

	// constructor
	public LocalNotification() {

	}

    //定期実行の場合大丈夫かな?
	public void sendNotification(String tickerText, String title, String message, long utcTicks
                                    , boolean isRepeatDay, int primary_key) {
        // Converts ticks of 100 ns into Unix milliseconds by subtracting the tick count at the
        // epoch and dividing by 10,000 ticks per millisecond, e.g. TICKS_AT_EPOCH + 50,000 gives a
        // Date 5 ms after the epoch.
        long TICKS_AT_EPOCH = 621355968000000000L;
        long TICKS_PER_MILLISECOND = 10000;

        Date newDate = new Date((utcTicks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND);

        sendNotification(tickerText, title, message, newDate, isRepeatDay, primary_key);
    }

	// Sending notification on demand with a number of seconds in the future
	public void sendNotification(String tickerText, String title, String message, int addSeconds, int primary_key) {

        // The offset is counted from the current time and the alarm never repeats; a negative
        // addSeconds gives a past time, which AlarmManager fires at once.
        Calendar newCal = Calendar.getInstance();
        newCal.setTimeInMillis(System.currentTimeMillis());
        newCal.add(Calendar.SECOND, addSeconds);

        Date newDate = newCal.getTime();

        sendNotification(tickerText, title, message, newDate, false, primary_key);
    }

	// Sending notification on a date in the future
	public void sendNotification(String tickerText, String title, String message, Date unixDate, boolean isRepeatDay, int primary_key) {

		// Unity3DのActivityを取得
		Activity activity = UnityPlayer.currentActivity;

		// ApplicationContextを取得
		Context context = activity.getApplicationContext();

		// 通知を表示するレシーバーへのIntent設定
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra("TICKERTEXT", tickerText);
		intent.putExtra("TITLE", title);
		intent.putExtra("MESSAGE", message);

        // An id of -1 means none was given, so the last five digits of the current epoch millis
        // are used, e.g. 1700000012345 gives "12345" and then 12345. Ids therefore fall in
        // 0..99999, and two calls in the same millisecond, or 100 s apart, get the same id.
        int note_id = primary_key;

        // IDが指定されていない場合は現在時刻の下5桁を使う
        if(note_id == -1)
        {
            Date dateItem = new Date();

            long currentTime = dateItem.getTime();

            String tmpStr = String.valueOf(currentTime);

            String last5Str = tmpStr.substring(tmpStr.length() - 5);

            note_id = Integer.valueOf(last5Str);
        }

		// The id serves as the PendingIntent request code here and as the notification id in
		// NotificationReceiver. A later call with the same id therefore replaces this alarm and,
		// through FLAG_UPDATE_CURRENT, its extras.
		intent.putExtra("PRIMARY_KEY", note_id);

		PendingIntent contentIntent = PendingIntent.getBroadcast(
				context,
                note_id,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// PendingIntent をセットする
        if(isRepeatDay) {
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, unixDate.getTime(), AlarmManager.INTERVAL_DAY, contentIntent); // 次の日同じ時間に繰り返す
        }else{
            // RTC_WAKEUP reads the time as wall-clock epoch millis and wakes the device when the
            // alarm fires.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, unixDate.getTime(), contentIntent);
        }
	}

	// Cancelling notification
	public void cancelNotification(int primary_key) {

		// Unity3DのActivityを取得
		Activity activity = UnityPlayer.currentActivity;

		// ApplicationContextを取得
		Context context = activity.getApplicationContext();

		// PendingIntent matching ignores extras, so this bare Intent plus the request code finds
		// the alarm made by sendNotification. FLAG_NO_CREATE returns null instead of creating one
		// when no alarm with this id exists.
		Intent intent = new Intent(context, NotificationReceiver.class);

		PendingIntent sender = PendingIntent.getBroadcast(
                context
                , primary_key
				, intent
				, PendingIntent.FLAG_NO_CREATE);

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		try
		{
			if(sender != null)
			{
				Log.i("Unity", "cancel alarm");
			    am.cancel(sender);
			}else {
				Log.i("Unity", "sender == null");
			}
		}
		catch(Exception e)
		{
			Log.i("Unity", "AlarmManager update was not canceled." + e.toString());
		}
	}

	public void cancelNotified(int primary_key)
	{
		// Unity3DのActivityを取得
		Activity activity = UnityPlayer.currentActivity;

	    NotificationManager mNotificationManager =
	        (NotificationManager) activity.getApplicationContext()
            .getSystemService(Context.NOTIFICATION_SERVICE);

	    // Removes only a notification already shown under this id; a pending alarm keeps running
	    // and needs cancelNotification.
	    mNotificationManager.cancel(primary_key);
	}

	public void cancelNotifiedAll()
	{
		// Unity3DのActivityを取得
		Activity activity = UnityPlayer.currentActivity;

	    NotificationManager mNotificationManager =
	        (NotificationManager) activity.getApplicationContext()
            .getSystemService(Context.NOTIFICATION_SERVICE);

	    mNotificationManager.cancelAll();

	}

}
