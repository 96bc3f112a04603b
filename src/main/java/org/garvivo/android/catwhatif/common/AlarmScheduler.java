/*
 * Schedules and cancels PendingIntent alarms through the system AlarmManager, choosing the alarm
 * call by Android version. schedule first asks canScheduleExact and silently drops the alarm when
 * the answer is no.
 */
package org.garvivo.android.catwhatif.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class AlarmScheduler {
	private AlarmManager alarmManager;

	public AlarmScheduler(Context context) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Asks AlarmManager only on API 31 to 33, where exact alarms depend on a user permission; on
	 * API 34 and up, and below 31, it answers true without asking.
	 */
	public static boolean canScheduleExact(AlarmManager alarmManager) {
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			return true;
		}

		if (apiLevel >= Build.VERSION_CODES.S) {
			return alarmManager.canScheduleExactAlarms();
		}

		return true;
	}

	public void cancel(PendingIntent pendingIntent) {
		alarmManager.cancel(pendingIntent);
	}

	public void schedule(int type, long triggerAtMillis, PendingIntent pendingIntent) {
		if (!canScheduleExact(alarmManager)) {
			return;
		}

		// API 23 to 33 uses setExactAndAllowWhileIdle and API 19 to 22 uses setExact; API 34 and
		// up, and anything below 19, fall through to plain set.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);
				return;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(type, triggerAtMillis, pendingIntent);
				return;
			}
		}

		alarmManager.set(type, triggerAtMillis, pendingIntent);
	}
}
