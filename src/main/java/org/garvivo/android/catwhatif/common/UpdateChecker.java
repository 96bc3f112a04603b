/*
 * Shows a one-time store dialog promoting another app. checkAsync runs UpdateTask on a new thread,
 * which skips the first three launches and then fetches a six-field text at most once a day,
 * otherwise reusing the cached copy. When the text's id is newer than the last one seen and the
 * named package is not installed, it posts a dialog whose Download button opens that package's
 * store page. All state lives in PrefStore keys, so PrefStore must be initialized first.
 */
package org.garvivo.android.catwhatif.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.garvivo.android.catwhatif.R;

public class UpdateChecker {
	PrefStore prefs = null;
	
	public UpdateChecker() {
		prefs = PrefStore.getInstance();
	}
	
	/**
	 * Returns the response body trimmed, or null when the URL is malformed, connecting fails or
	 * reading fails; only the connect failures print a stack trace.
	 */
	final String fetchText(String url) {
		HttpURLConnection con = null;
		
		// 接続先の設定
		try {
			URL realUrl = new URL(url);
			con = (HttpURLConnection)realUrl.openConnection();
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.setDoOutput(false);
			con.connect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		String buf = "";
		try {
			// 接続
			InputStream is = con.getInputStream();
			buf = readStream(is);
			buf = buf.trim();
		} catch (IllegalStateException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		
		return buf;
	}

	private static String readStream(InputStream inStream) throws IOException {
		BufferedReader buffReader = new BufferedReader(new InputStreamReader(inStream));
		String inStr = "";
		StringBuilder stringBuilder = new StringBuilder();
		while ((inStr = buffReader.readLine()) != null) {
			// Every line gets a trailing "\n", so the text always ends in one, which fetchText's
			// trim then removes.
			stringBuilder.append(inStr + "\n");
		}

		buffReader.close();
		return stringBuilder.toString();
	}

	/**
	 * Any parse failure, including null or text such as "abc", yields defValue; "12" gives 12.
	 */
	static int parseIntOr(String str, int defValue) {
		int result =  defValue;
		
		try {
			result = Integer.parseInt(str);
		} catch (Exception e) {
			result = defValue;
		}
		
		return result;
	}
	
	final void showUpdateDialog(final Activity activity, final String msg, final String storeId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle(R.string.app_name);
		alert.setIcon(R.drawable.icon);
		// Back press and outside touch do not close it, so the user must pick a button; Cancel
		// only closes the dialog.
		alert.setCancelable(false);
		alert.setMessage(msg);

		String download    = "";
		String cancel   = "";
		
		if (AppUtils.isJapanese()) {
			download = "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9";
			cancel = "\u30ad\u30e3\u30f3\u30bb\u30eb";
		} else {
			download = "Download";
			cancel = "Cancel";
		}
		
		alert.setPositiveButton(download, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// Opens the store details page for storeId with a referrer appended; if no app
					// handles the market URI, ActivityNotFoundException is swallowed and the click
					// does nothing.
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + 
									storeId
									+ "&referrer=peron_" + AppUtils.getReferrer(activity.getApplicationContext())));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		
		alert.setNegativeButton(cancel, null);
		alert.show();
	}
	
	public void checkAsync(final Activity activity) {
		// Each call starts its own thread, so two calls can run the check at the same time against
		// the same preferences.
		Thread thread = new Thread(new UpdateTask(this, activity));
		thread.start();
	}
	
	class UpdateTask implements Runnable {
		final UpdateChecker checker;
		final Activity activity;
		/**
		 * msg and storeId stay empty unless parseAndCheck returns true; UpdateDialogRunnable reads
		 * them afterwards.
		 */
		String msg;
		String storeId;
		
		UpdateTask(UpdateChecker checker, Activity activity) {
			this.checker = checker;
			this.activity = activity;
			
			msg = "";
			storeId = "";
		}
		
		// Expects six "###"-separated fields: id, package, ..., Japanese message, English message
		private boolean parseAndCheck(String data, Activity activity) {
			if (data == null) {
				return false;
			}
			
			// Any field count other than six, such as five or seven, returns false.
			String[] lines = TextUtils.split(data, "###");
			if (lines != null && lines.length == 6) {
				int id = UpdateChecker.parseIntOr(lines[0], -1);
				// The id is recorded before the install check, so an announcement for an already
				// installed app is still used up and never shown. Example: with stored id 4 and
				// fetched id 5, 5 is written, and a later text with id 5 returns false.
				if (id > checker.prefs.readInt("pref_peroned_id", 0)) {
					checker.prefs.writeInt("pref_peroned_id", id);
					
					if (!AppUtils.isInstalled(activity, lines[1])) {
						msg = AppUtils.isJapanese() ? lines[4] : lines[5];
						storeId = lines[1];
						
						return true;
					}
				}
			}
			
			return false;
		}
		
		@Override
		public void run() {
			// Stored counts 0, 1 and 2 are raised to 1, 2 and 3 and skip the check; from the
			// fourth call on, with count 3, the fetch-or-cache path runs.
			int count = checker.prefs.readInt("pref_peron_launch_count", 0);
			boolean result = false;
			
			if (count < 3) {
				checker.prefs.writeInt("pref_peron_launch_count", count + 1);
			} else {
				long lastGetTime = checker.prefs.readLong("pref_peron_get_time", 0);
				long nowTime = System.currentTimeMillis();
				// abs means a clock set back by more than a day also triggers a fetch.
				long diff = Math.abs(lastGetTime - nowTime);
				String buf;
				
				// Fetch at most once a day, otherwise use the cached text
				if (diff > DateUtils.DAY_IN_MILLIS) {
					// The timestamp is saved before fetching, so a failed fetch still waits a day
					// before retrying; a null result from fetchText makes parseAndCheck return
					// false.
					checker.prefs.writeLong("pref_peron_get_time", nowTime);


					String packageName = activity.getPackageName();
					// Takes the text after the last dot of the package name, so a.b.catwhatif
					// gives catwhatif; with no dot, lastIndexOf returns -1 and the whole name is
					// used.
					String className = packageName.substring(packageName.lastIndexOf(".") + 1);
					String addr = "https://apps.example/lite/notification_ad/" + className + ".txt";
					buf = checker.fetchText(addr);
					checker.prefs.writeString("pref_peron", buf);
				} else {
					buf = checker.prefs.readString("pref_peron", "");
				}
				
				result = parseAndCheck(buf, activity);
			}
			
			if (result) {
				// The dialog is not built on this worker thread; building it is handed to
				// BackgroundRunner.postToMain.
				BackgroundRunner.postToMain(new UpdateDialogRunnable(this));
			}
		}
		
		class UpdateDialogRunnable implements Runnable {
			final UpdateTask task;
			
			UpdateDialogRunnable(UpdateTask task) {
				this.task = task;
			}
		
			@Override
			public void run() {
				task.checker.showUpdateDialog(task.activity, task.msg, task.storeId);
			}
		}
	}
}
