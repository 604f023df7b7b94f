/*
 * Posts one notification at once with fixed texts, without going through AlarmManager or
 * NotificationReceiver. It uses the app's own manifest icon as both the small and the large icon,
 * and a tap brings the Unity activity to the front. It returns early, posting nothing, if either
 * the activity class or the package info can't be found.
 */
package com.fendevel.localnotify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NotifyTest {

	public void sendNotification() {

		Log.i("Unity", "START sendNotification()");

		// Unity3DのActivityを取得
		Activity activity = UnityPlayer.currentActivity;

		// ApplicationContextを取得
		Context context = activity.getApplicationContext();

        // Unity Activity
        String unityActivityName = "com.unity3d.player.UnityPlayerNativeActivity";

        Class<?> c = null;

        try
        {
        	c = activity.getClassLoader().loadClass(unityActivityName);
        }

        catch (ClassNotFoundException e1)
        {
            e1.printStackTrace();

            return;
        }

        // Math.random() is below 1, so the cast gives an id from 1 to 10000. Repeated calls
        // usually add separate notifications rather than replace one, but ids can repeat.
        int id = (int) (Math.random() * 10000 + 1);
        Intent notiIntent = new Intent(context, c);
        notiIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent contentIntent = PendingIntent.getActivity(
            context, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Large icon
        Bitmap largeIcon = null;

        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;

        try
        {
	        // The lookup is for this app's own package. On NameNotFoundException the trace is
	        // printed and nothing is posted.
	        appInfo = pm.getApplicationInfo(context.getPackageName(),
	                    PackageManager.GET_META_DATA);

	    }

         catch (PackageManager.NameNotFoundException e)
         {
            e.printStackTrace();
            return;
        }

        //android:icon
        int iconId = appInfo.icon;
        // decodeResource returns null when the resource can't be decoded as a bitmap, such as a
        // vector icon, so largeIcon may be null.
        largeIcon = BitmapFactory.decodeResource(context.getResources(), iconId);

        // NotificationCompat Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setTicker("Ticker");
        //アイコン
        builder.setSmallIcon(iconId);
        //サブタイトル
        builder.setContentTitle("ContentTitle");
        //内容
        builder.setContentText("ContentText");
        //アイコン
        builder.setLargeIcon(largeIcon);
        //時間
        builder.setWhen(System.currentTimeMillis());
        //サウンドと、デフォルトはライトのみ対応、ほかは対応端末のみ、みたい
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        //タップで削除する場合はつける
        builder.setAutoCancel(true);

        // NotificationManager
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is random and not returned, so callers can't pass it to cancelNotified; only
        // cancelNotifiedAll, a tap (auto-cancel) or the user removes this notification.
        manager.notify(id, builder.build());

        Log.i("Unity", "END sendNotification()");
	}
}
