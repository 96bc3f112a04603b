/*
 * On process start, the application stores its instance, initialises PrefStore and Analytics with
 * the application context, preloads card sounds and schedules the one-day local push, in that
 * order. onTerminate releases every sound player.
 */
package org.garvivo.android.catwhatif;

import android.app.Application;

import org.garvivo.android.catwhatif.common.Analytics;
import org.garvivo.android.catwhatif.common.PrefStore;

public class WhatIfApplication extends Application {
	private static WhatIfApplication instance;
	
	private void scheduleNotifications() {
		NotificationHelper.scheduleLocalPush(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		
		PrefStore.getInstance().init(this.getApplicationContext());
		Analytics.getInstance().init(this.getApplicationContext());
		
		SoundManager.getInstance().loadCardSounds(this.getApplicationContext());
		
		scheduleNotifications();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		SoundManager.getInstance().releaseAll();
	}
}
