/*
 * Tests, under Robolectric, the info screen's text ad and the home screen's update dialog by
 * writing settings into PrefStore before each screen starts. The setup step makes stored values be
 * used as they are; showAd and launchHome start a screen and poll until its asynchronous result
 * appears. tap then checks what a click on the ad does.
 */
package org.garvivo.android.catwhatif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.catwhatif.common.PrefStore;
import org.garvivo.android.catwhatif.ui.HomeActivity;
import org.garvivo.android.catwhatif.ui.HomeInfoActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The text ad (its lines, language, default and taps) and the update notice. */
public class TextAdAndUpdateTest extends AppTest {
	private static final PrefStore PREFS = PrefStore.getInstance();

	/** The ad settings and update text count as just fetched, so nothing is fetched. */
	@Before
	public void fetchedJustNow() {
		PREFS.writeLong("pref_key_last_interstitial_time", System.currentTimeMillis());
		PREFS.writeLong("pref_peron_get_time", System.currentTimeMillis());
	}

	/** Starts the info screen with these ad lines and waits until its ad text shows. */
	private static Activity showAd(String lines) throws InterruptedException {
		PREFS.writeString("pref_key_interstitial_str", lines);
		Activity info = start(HomeInfoActivity.class, new Intent());
		TextView text = info.findViewById(R.id.TextAd);
		// Up to 500 rounds of a 10 ms sleep plus idle, about five seconds, stopping once any text
		// shows; if none ever shows, the caller's text assertions fail.
		for (int i = 0; i < 500 && text.getText().length() == 0; i++) {
			Thread.sleep(10);
			idle(0);
		}
		return info;
	}

	/** Taps the ad text: the screen closes and the system is asked to view something. */
	private static Intent tap(Activity screen) {
		screen.findViewById(R.id.TextAd).performClick();
		assertTrue(screen.isFinishing());
		// The intent the screen started in answer to the click, which the tests check for its
		// address.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		return next;
	}

	@Test
	public void firstUsableLineShowsUnderlinedAndTapOpensItsStorePage() throws Exception {
		// Registers a launcher activity for this package, so it looks installed and the test
		// expects its ad line to be passed over.
		ComponentName installed = new ComponentName("org.example.installed", "org.example.installed.Main");
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(installed);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(installed, launcher);
		// This referrer comes back in the store link as referrer=textad_camp.
		PREFS.setInstallReferrer("camp");

		// Only the third line is expected to show: the first names the installed package and the
		// second has one field fewer than it.
		Activity info = showAd("app,ja,Installed,org.example.installed,\nurl,ja,Four,https://a.example\n"
				+ "app,ja,Game ad,org.example.game,http://localhost:1/g.png\nurl,ja,Later,https://b.example,");

		TextView text = info.findViewById(R.id.TextAd);
		assertEquals("Game ad", text.getText().toString());
		// Characters 0 to 7 cover all of "Game ad", so one span means the whole text is
		// underlined.
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, 7, UnderlineSpan.class).length);
		// The line's image address is not expected to load, so the default icon stays.
		assertEquals(R.drawable.img_icon_charging_default, shadowOf(((ImageView) info.findViewById(R.id.ImageAd)).getDrawable()).getCreatedFromResId());
		assertEquals("market://details?id=org.example.game&referrer=textad_camp", tap(info).getDataString());
	}

	@Test
	@Config(qualifiers = "ja")
	public void adTypesAndDefaultInJapanese() throws Exception {
		// Under the Japanese locale the second field is the shown text and the fourth the target.
		Activity info = showAd("url,ウェブ,Web,https://a.example/p,");
		assertEquals("ウェブ", ((TextView) info.findViewById(R.id.TextAd)).getText().toString());
		Intent web = tap(info);
		assertEquals("https://a.example/p", web.getDataString());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, web.getFlags());

		assertEquals("line://shop/detail/123", tap(showAd("line,スタンプ,Sticker,123,")).getDataString());

		// Neither line has enough fields, so the default developer-page ad is shown instead.
		info = showAd("app,a,b\nline,x");
		assertEquals("開発者のアプリ一覧-Ad", ((TextView) info.findViewById(R.id.TextAd)).getText().toString());
		assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", tap(info).getDataString());
	}

	/** Launches home; idles until its update check counts the launch (to 3) or shows a dialog, or tries run out. */
	private static AlertDialog launchHome(int tries) throws InterruptedException {
		ShadowAlertDialog.reset();
		int count = PREFS.readInt("pref_peron_launch_count", 0);
		start(HomeActivity.class, new Intent());
		// Below 3 it waits for the stored launch count to change; from 3 on it waits for a dialog.
		for (int i = 0; i < tries && (count < 3 ? PREFS.readInt("pref_peron_launch_count", 0) == count
				: ShadowAlertDialog.getLatestAlertDialog() == null); i++) {
			Thread.sleep(10);
			idle(0);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateNoticeAfterThreeLaunchesForANewIdOnly() throws Exception {
		PREFS.writeString("pref_peron", "5###org.example.newapp###x###x###ja###Get the new app");
		// The first three launches only count up and show no dialog.
		for (int launch = 1; launch <= 3; launch++) {
			assertNull(launchHome(500));
		}
		AlertDialog dialog = launchHome(500);
		assertEquals("Get the new app", shadowOf(dialog).getMessage().toString());
		assertEquals("Download", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		// The same id does not bring the notice back; 50 tries keep this wait short.
		assertNull(launchHome(50));
	}
}
