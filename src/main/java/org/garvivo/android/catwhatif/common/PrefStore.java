/*
 * Typed key-value store over one private SharedPreferences file, with game-state getters and
 * setters that each map to a fixed key and default. The named accessors go through readInt,
 * readLong, readString and readBoolean or the matching write methods. Each write ends in commit,
 * which chooses between apply and commit from a flag fixed once per process.
 */
package org.garvivo.android.catwhatif.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Process-wide singleton over the PREF_GARVIVO file. init must run before any read or write,
 * because prefs stays null until then.
 */
@SuppressLint({ "CommitPrefEdits", "NewApi" })
public class PrefStore {
	private static PrefStore instance = new PrefStore();
	private SharedPreferences prefs;
	private static String prefName = "PREF_GARVIVO";
	// Computed once when the class loads; GINGERBREAD is API 9, the level that added Editor.apply.
	private static boolean useApply = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	
	protected PrefStore() {
	}
	
	// apply writes to disk in the background and returns at once, while commit blocks until the
	// write finishes; either way, readers see the new value in memory right away.
	private void commit(SharedPreferences.Editor ed) {
		if (useApply) {
			ed.apply();
		} else {
			ed.commit();
		}
	}
	
	public static synchronized PrefStore getInstance() {
		return instance;
	}
	
	public void setStar(int star) {
		writeInt("pref_star", star);
	}
	
	public void writeInt(String key, int value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(key, value);
		commit(ed);
	}
	
	public void writeLong(String key, long value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong(key, value);
		commit(ed);
	}
	
	public void writeString(String key, String value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(key, value);
		commit(ed);
	}
	
	public void writeBoolean(String key, boolean value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(key, value);
		commit(ed);
	}
	
	public void setOneDayPushDone() {
		writeBoolean("pref_is_done_1day_push", true);
	}
	
	// The first-launch flag is stored inverted: it reads true by default, and this writes false,
	// which isFirstLaunch then returns.
	public void setFirstLaunchDone() {
		writeBoolean("pref_is_first_launch", false);
	}
	
	public int getClearedStage() {
		return readInt("pref_cleared_stage", 0);
	}

	// Defaults to -2, not 0, when never set.
	public int getCountForReview() {
		return readInt("pref_count_for_review", -2);
	}
	
	public int getExperience() {
		return readInt("pref_experience", 0);
	}
	
	public int getHighScore() {
		return readInt("pref_high_score", 0);
	}

	// Falls back to "organic" until setInstallReferrer stores a value; Analytics.init reports this
	// value as a user property.
	public String getInstallReferrer() {
		return readString("pref_install_referrer", "organic");
	}

	public long getLastLaunchTime() {
		return readLong("pref_last_launch_time", 0);
	}

	public long getLastStarUsedTime() {
		return readLong("pref_last_star_used_time", 0);
	}
	
	// An install that has never called setStar starts with 3.
	public int getStar() {
		return readInt("pref_star", 3);
	}
	
	public void init(Context context) {
		prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
	
	public boolean isOneDayPushDone() {
		return readBoolean("pref_is_done_1day_push", false);
	}
	
	public boolean isFirstLaunch() {
		return readBoolean("pref_is_first_launch", true);
	}
	
	// Returns defValue only when the key is absent; if the key holds a value of another type,
	// SharedPreferences throws ClassCastException.
	public int readInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}
	
	public long readLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}
	
	public String readString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}
	
	public boolean readBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
	
	public void setClearedStage(int cleardStage) {
		writeInt("pref_cleared_stage", cleardStage);
	}

	public void setCountForReview(int count) {
		writeInt("pref_count_for_review", count);
	}
	
	public void setExperience(int experience) {
		writeInt("pref_experience", experience);
	}
	
	// Overwrites unconditionally, so a caller that wants a best score must compare with
	// getHighScore first.
	public void setHighScore(int highScore) {
		writeInt("pref_high_score", highScore);
	}

	public void setInstallReferrer(String referrer) {
		writeString("pref_install_referrer", referrer);
	}
	
	// Times are stored as longs; the default of 0 for a never-set time makes any real clock
	// reading count as later.
	public void setLastLaunchTime(long launchTime) {
		writeLong("pref_last_launch_time", launchTime);
	}

	public void setLastStarUsedTime(long usedTime) {
		writeLong("pref_last_star_used_time", usedTime);
	}
}
