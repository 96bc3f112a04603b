package org.garvivo.android.catwhatif.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;
import java.util.Random;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.ui.HomeInfoActivity;

public class AppUtils {
	private static final Random random = new Random();

	/**
	 * Returns a random index from 0 to n - 1 other than except; -1 excludes none.
	 */
	public static int getRandomInt(int n, int except) {
		int value;
		do {
			value = random.nextInt(n);
		} while (value == except && n > 1);
		return value;
	}

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * From Android 15 the window draws under the status bar, so content must keep its height
	 * clear; before that the window starts below it.
	 */
	public static int getTopInset(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			return 0;
		}
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id != 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isJapanese() {
		return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
	}

	public static void openUrl(Activity activity, String url) {
		// No browser to open the link leaves the screen as it is.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the address from a context that is not an activity, so the browser starts in a task of
	 * its own.
	 */
	public static void launchApp(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The install referrer that store links pass on; "organic" until one is stored.
	 */
	public static String getReferrer(Context context) {
		return PrefStore.getInstance().getInstallReferrer();
	}

	public static boolean isInstalled(Context context, String packageName) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}

	public static void trackClick(Context context) {
		Analytics.getInstance().logViewEvent("click", context.getPackageName());
	}

	public static void openNews(Activity activity) {
		openUrl(activity, "https://maker.example/lite/news.php?from=catwhatif");
	}

	/**
	 * Tries the LINE app first and falls back to the web sticker page.
	 */
	public static void openLine(Activity activity, int packageId) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("line://shop/detail/" + packageId)));
		} catch (ActivityNotFoundException e) {
			openUrl(activity, "http://line.me/S/sticker/" + packageId);
		}
	}

	public static boolean isGamesAvailable() {
		return true;
	}

	public static void openBalloon(Activity activity) {
		activity.startActivity(new Intent(activity, HomeInfoActivity.class));
		activity.overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
	}
}
