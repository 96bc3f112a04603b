/*
 * Schedules one wake-up alarm a day ahead, cancels it, and posts two notifications that open
 * OpeningActivity. Scheduling and cancelling both get their PendingIntent from createAlarmIntent,
 * with the same receiver, action and request code, so cancel targets the alarm that schedule set.
 * The two notifications post under ids 1 and 2, so each one replaces an earlier one of its own
 * kind but leaves the other alone.
 */
package org.garvivo.android.catwhatif;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.garvivo.android.catwhatif.common.AlarmScheduler;
import org.garvivo.android.catwhatif.receiver.LocalPushAlarmReceiver;
import org.garvivo.android.catwhatif.ui.OpeningActivity;

public class NotificationHelper {
	public static void cancelLocalPush(Context context) {
		AlarmScheduler scheduler = new AlarmScheduler(context);
		// The PendingIntent built here matches the scheduled one on receiver, action and request
		// code 0.
		scheduler.cancel(createAlarmIntent(context));
	}

	private static PendingIntent createAlarmIntent(Context context) {
		Intent alarmIntent = new Intent(context, LocalPushAlarmReceiver.class);
		alarmIntent.setAction("org.garvivo.android.catwhatif.alarm.ALARM_LOCALPUSH");
		// FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent instead of making a second
		// one. FLAG_IMMUTABLE gives the explicit mutability that newer Android versions require.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return pendingIntent;
	}
	
	/**
	 * From Android 8 a notification shows only on a channel, so both local pushes post to one,
	 * created here on first use.
	 */
	private static NotificationCompat.Builder createBuilder(Context context) {
		// Creating a channel that already exists with the same id only updates its name, so
		// running this on every notification does no harm.
		NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
				"local_push", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(context.getString(R.string.app_name)).build());
		return new NotificationCompat.Builder(context, "local_push");
	}
	
	public static void showOneDayNotification(Context context) {
		Intent launchIntent = new Intent(context, OpeningActivity.class);
		// Both notifications use request code 0 with the same launch intent, so they share one
		// PendingIntent.
		PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String tickerText = context.getString(R.string.notification_1day_ticker);
		
		NotificationCompat.Builder build = createBuilder(context);
		build.setContentIntent(launchPendingIntent);
		build.setTicker(tickerText);
		build.setContentTitle(context.getString(R.string.notification_1day_title));
		build.setContentText(context.getString(R.string.notification_1day_text));
		build.setSmallIcon(R.drawable.icon);
		// Auto-cancel removes the notification when it is tapped. VISIBILITY_PRIVATE hides its
		// content on a secure lock screen.
		build.setAutoCancel(true);
		build.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

		Notification notification = build.build();

		NotificationManager nmManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is for the one-day notice; posting again replaces the shown one.
		nmManager.notify(1, notification);
	}
	
	public static void showFiveDayNotification(Context context) {
		Intent launchIntent = new Intent(context, OpeningActivity.class);
		PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String tickerText = context.getString(R.string.notification_5day_ticker);
		
		NotificationCompat.Builder build = createBuilder(context);
		build.setContentIntent(launchPendingIntent);
		build.setTicker(tickerText);
		// Unlike the one-day notice, this one sets no content text, only ticker and title.
		build.setContentTitle(context.getString(R.string.notification_5day_title));
		build.setSmallIcon(R.drawable.icon);
		build.setAutoCancel(true);
		build.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

		Notification notification = build.build();

		NotificationManager nmManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 2 keeps this notice separate from the one-day notice under id 1.
		nmManager.notify(2, notification);
	}
	
	public static void scheduleLocalPush(Context context) {
		// Wall-clock time, one day ahead.
		long nowTime = System.currentTimeMillis();
		// 1日後
		long firingTime = nowTime + DateUtils.DAY_IN_MILLIS;
		
		AlarmScheduler scheduler = new AlarmScheduler(context);
		// RTC_WAKEUP compares against System.currentTimeMillis, the clock firingTime came from,
		// and wakes the device when it fires. For example, a now of 1,000 gives a firing time of
		// 86,401,000.
		scheduler.schedule(AlarmManager.RTC_WAKEUP, firingTime, createAlarmIntent(context));
	}
}
