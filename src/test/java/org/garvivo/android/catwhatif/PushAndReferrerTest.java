/*
 * Checks the local push alarm through the alarm-manager shadow, and the install referrer kept in
 * PrefStore. The alarm is expected to be scheduled before a test begins, so the push tests only
 * read and fire it. fire clears every notification first, so each call reports only what that one
 * firing posted. The referrer test sends broadcasts to the app's own package and reads the stored
 * value after idling the main looper.
 */
package org.garvivo.android.catwhatif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.garvivo.android.catwhatif.common.PrefStore;
import org.garvivo.android.catwhatif.receiver.LocalPushAlarmReceiver;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The push alarm set at process start, the notices it posts, the stored install referrer. */
public class PushAndReferrerTest extends AppTest {
	/**
	 * Milliseconds in one day.
	 */
	private static final long DAY = 86400000L;

	private static ScheduledAlarm alarm() {
		// peekNextScheduledAlarm leaves the alarm queued, so it can be fired and then looked up
		// again.
		return shadowOf(context().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
	}

	/** Fires the alarm as the system does and returns the ids of the notices posted. */
	private static String fire() throws Exception {
		NotificationManager nm = context().getSystemService(NotificationManager.class);
		nm.cancelAll();
		shadowOf(context().getSystemService(AlarmManager.class)).fireAlarm(alarm());
		shadowOf(Looper.getMainLooper()).idle();
		// Each firing must leave an alarm scheduled, so the pushes keep repeating.
		assertNotNull("scheduled again", alarm());
		String ids = "";
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			// Ids are joined without separators, so one notice with id 1 gives "1" and no notice
			// gives "".
			ids += n.getId();
		}
		return ids;
	}

	@Test
	public void processStartSchedulesPushADayAhead() {
		ScheduledAlarm alarm = alarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// Allows a minute of drift between scheduling and this check.
		assertTrue(Math.abs(System.currentTimeMillis() + DAY - alarm.getTriggerAtMs()) < 60000);
		assertEquals(LocalPushAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmPostsOneDayOnceThenFiveDayUnderStage22() throws Exception {
		PrefStore prefs = PrefStore.getInstance();
		prefs.setClearedStage(21);
		prefs.setLastLaunchTime(System.currentTimeMillis() - 5 * DAY - 60000);
		// The last launch was a minute over five days ago with stage 21 cleared. The first firing
		// posts notice 1 and the next posts notice 2, so notice 1 comes only once.
		assertEquals("1", fire());
		assertEquals("2", fire());
		prefs.setLastLaunchTime(System.currentTimeMillis() - 5 * DAY + 60000);
		// A minute short of five days, nothing is posted.
		assertEquals("", fire());
		prefs.setLastLaunchTime(0);
		prefs.setClearedStage(22);
		// With stage 22 cleared, nothing is posted even with a launch time of 0.
		assertEquals("", fire());
	}

	@Test
	public void referrerIsStoredUrlEncoded() {
		Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context().getPackageName());
		context().sendBroadcast(new Intent(install));
		// Neither a bare broadcast nor one without a referrer extra changes the value from
		// organic.
		context().sendBroadcast(new Intent(install).putExtra("other", "x"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("organic", PrefStore.getInstance().getInstallReferrer());

		context().sendBroadcast(install.putExtra("referrer", "a=b&c"));
		shadowOf(Looper.getMainLooper()).idle();
		// The value is stored URL-encoded: = becomes %3D and & becomes %26.
		assertEquals("a%3Db%26c", PrefStore.getInstance().getInstallReferrer());
	}
}
