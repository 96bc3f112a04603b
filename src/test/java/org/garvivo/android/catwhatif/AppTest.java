package org.garvivo.android.catwhatif;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs each test inside WhatIfApplication, with the host told what the app's media are, so the
 * app's own MediaPlayer.create calls return players. Each lasts ten minutes, so no looping track
 * fills the main looper while a test advances its clock.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void describeMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that the last startActivity call asked for, or null. */
	protected static String nextActivity(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	protected static android.content.Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
