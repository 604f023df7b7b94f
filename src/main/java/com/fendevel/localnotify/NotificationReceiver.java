/*
 * Runs when an alarm from LocalNotification fires. It reads the ticker, title, message and id
 * extras, builds a notification whose tap reopens the Unity activity, and posts it under that id
 * with an expanded big-text layout. If the Unity activity class can't be loaded, nothing is
 * posted.
 */
package com.fendevel.localnotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("Unity", "onReceive");

        // Unity Activity
        String unityActivityName = "com.unity3d.player.UnityPlayerNativeActivity";

        String tickerText = intent.getStringExtra("TICKERTEXT");
        String title = intent.getStringExtra("TITLE");
        String message = intent.getStringExtra("MESSAGE");

		// A missing extra gives 0. This id is the one cancelNotified must pass to remove the
		// notification.
		int primary_key = intent.getIntExtra("PRIMARY_KEY", 0);

        Class<?> c = null;

        try {
            // The activity class is resolved by name at runtime, so if it is absent only a stack
            // trace is printed and this notification is dropped.
            c = context.getClassLoader().loadClass(unityActivityName);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            return;
        }

        Intent notiIntent = new Intent(context, c);
        notiIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same PendingIntent.
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing activity instance forward rather than
        // starting another.
        PendingIntent contentIntent = PendingIntent.getActivity(
            context, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Small icon, chosen by API level
		int iconId = getNotificationIcon();

        // NotificationCompat Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setTicker(tickerText);
        //サブタイトル
        builder.setContentTitle(title);
        //内容
        builder.setContentText(message);
        //アイコン
        builder.setSmallIcon(iconId);
        //時間
        builder.setWhen(System.currentTimeMillis());
        //サウンドと、デフォルトはライトのみ対応、ほかは対応端末のみ、みたい
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        //タップで削除する場合はつける
        builder.setAutoCancel(true);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
        bigText.bigText(message);
        //これは最初に表示されるテキスト、bigTextのほうに背景が出る
        bigText.setBigContentTitle(title);

        // NotificationManager
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // build() on the style returns the builder's notification with the big-text layout
        // applied.
        manager.notify(primary_key, bigText.build());
    }

	private int getNotificationIcon() {
		// From API 21 (Lollipop) on, the silhouette drawable is used; earlier versions get the
		// launcher icon.
		boolean whiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

		return (whiteIcon) ? R.drawable.ic_silhouette : R.drawable.ic_launcher;
	}
}
