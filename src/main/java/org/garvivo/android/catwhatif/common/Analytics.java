/*
 * Eager singleton that forwards events and user properties to Firebase Analytics. init must run
 * before any other call, because firebase stays null until then. init also reads the install
 * referrer from PrefStore, so PrefStore.init must come first.
 */
package org.garvivo.android.catwhatif.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
	private static Analytics instance = new Analytics();
	private FirebaseAnalytics firebase;

	protected Analytics() {
	}
	
	public static synchronized Analytics getInstance() {
		return instance;
	}
	
	private void logEvent(String name, Bundle bundle) {
		firebase.logEvent(name, bundle);
	}
	
	public void init(Context context) {
		firebase = FirebaseAnalytics.getInstance(context);

		setUserProperty("install_referrer", PrefStore.getInstance().getInstallReferrer());
	}
	
	/**
	 * Each event carries one bundle entry keyed by contentType; for example,
	 * logViewEvent("screen", "title") logs "view" with screen=title.
	 */
	public void logBackgroundEvent(String contentType, String contentId) {
		Bundle bundle = new Bundle();
		bundle.putString(contentType, contentId);
		logEvent("background", bundle);
	}

	public void logViewEvent(String contentType, String contentId) {
		Bundle bundle = new Bundle();
		bundle.putString(contentType, contentId);
		logEvent("view", bundle);
	}
	
	public void setUserProperty(String name, String value) {
		firebase.setUserProperty(name, value);
	}
}
