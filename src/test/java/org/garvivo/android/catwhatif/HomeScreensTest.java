/*
 * Drives the how-to, info and level-list screens and checks what each one starts, shows or
 * finishes. The how-to test compares two launches. With the first-run flag, back is swallowed and
 * only the button closes the screen. A plain launch lets back close it. The info test sets a
 * recent interstitial time in PrefStore and waits for the ad text before it clicks the links. The
 * level test sets an experience value and compares all twelve badge slots with the drawables
 * expected for it.
 */
package org.garvivo.android.catwhatif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.garvivo.android.catwhatif.common.PrefStore;
import org.garvivo.android.catwhatif.ui.HomeHowToActivity;
import org.garvivo.android.catwhatif.ui.HomeInfoActivity;
import org.garvivo.android.catwhatif.ui.HomeLevelActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The how-to, info and level list screens opened from home. */
public class HomeScreensTest extends AppTest {
	/**
	 * A single key-down back press shared by the tests, with no matching key-up event, so the
	 * screens must act on the down event alone.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void firstRunHowToClosesOnlyByStartButton() {
		Intent first = new Intent(context(), HomeHowToActivity.class).putExtra("extra_first_how_to", true);
		HomeHowToActivity howTo = start(HomeHowToActivity.class, first);
		// With the first-run flag, the back button wears the start-button selector. This is
		// checked by the resource id its background drawable was created from.
		assertEquals(R.drawable.btn_start_how_to_selector,
				shadowOf(howTo.findViewById(R.id.ButtonBack).getBackground()).getCreatedFromResId());
		// The press is consumed, yet the activity keeps running, so back cannot skip the first-run
		// how-to.
		assertTrue(howTo.dispatchKeyEvent(BACK));
		assertFalse(howTo.isFinishing());

		howTo.findViewById(R.id.LayoutPrivacyPolicy).performClick();
		// getNextStartedActivity removes the intent it returns, so each click's intent is read
		// fresh.
		Intent view = shadowOf(howTo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://maker-privacy.example/privacy/policy.html", view.getDataString());
		howTo.findViewById(R.id.ButtonBack).performClick();
		assertTrue(howTo.isFinishing());

		// Without the extra, the same screen acts as ordinary help and back finishes it.
		HomeHowToActivity help = start(HomeHowToActivity.class, null);
		help.dispatchKeyEvent(BACK);
		assertTrue(help.isFinishing());
	}

	@Test
	public void infoLinksLineGamesAndBack() throws Exception {
		// This is the same key that HomeTest's noAdFetch stamps before each of its tests.
		PrefStore.getInstance().writeLong("pref_key_last_interstitial_time", System.currentTimeMillis());
		HomeInfoActivity info = start(HomeInfoActivity.class, null);
		TextView ad = info.findViewById(R.id.TextAd);
		// Polls up to 500 times, sleeping 10 ms and idling each time, which gives the ad text
		// about five seconds. The loop stops once the text is non-empty and asserts nothing if it
		// stays empty.
		for (int i = 0; i < 500 && ad.getText().length() == 0; i++) {
			Thread.sleep(10);
			idle(0);
		}

		info.findViewById(R.id.ImageNews).performClick();
		Intent view = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://maker.example/lite/news.php?from=catwhatif", view.getDataString());
		// The news click must also log, under the analytics tag, a message containing the app's
		// package name.
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
				.anyMatch(l -> l.msg.contains("click=" + context().getPackageName())));

		info.findViewById(R.id.ButtonLine2).performClick();
		assertEquals("line://shop/detail/1053586", shadowOf(info).getNextStartedActivity().getDataString());

		// the stand-in's interstitial closes as soon as it shows, and the loader asks for the next one
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		info.findViewById(R.id.ImageGames).performClick();
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());

		info.dispatchKeyEvent(BACK);
		assertTrue(info.isFinishing());
	}

	@Test
	public void levelListShowsBadgesReached() {
		// By the thresholds in RulesTest, 160 experience is level 3 (150 up to 299). Slots 1 to 3
		// therefore show their own badges and slots 4 to 12 show img_lv_00.
		PrefStore.getInstance().setExperience(160);
		HomeLevelActivity list = start(HomeLevelActivity.class, null);
		assertEquals("Ex : 160", HomeTest.text(list, R.id.TextEx));
		for (int i = 1; i <= 12; i++) {
			// Ids are resolved by name, so for i = 7 the slot is ImageLv07 and the expected badge
			// is img_lv_00.
			int slot = context().getResources().getIdentifier(String.format("ImageLv%02d", i), "id", context().getPackageName());
			int badge = context().getResources().getIdentifier(String.format("img_lv_%02d", i <= 3 ? i : 0), "drawable", context().getPackageName());
			assertEquals(badge, HomeTest.badge(list, slot));
		}
	}
}
