/*
 * Checks the home screen against progress stored in PrefStore: stage icons, experience and level
 * badge, high-score colour bands, the star countdown, the review ask and the exit dialog. Each
 * test writes the preferences first and only then starts HomeActivity, so the screen is built from
 * those values. The @Before hook stamps the last interstitial time before every test. The static
 * text, shown and badge helpers are also used by HomeScreensTest.
 */
package org.garvivo.android.catwhatif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.catwhatif.common.PrefStore;
import org.garvivo.android.catwhatif.ui.HomeActivity;
import org.garvivo.android.catwhatif.ui.HomeHowToActivity;
import org.garvivo.android.catwhatif.ui.HomeInfoActivity;
import org.garvivo.android.catwhatif.ui.HomeLevelActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home: stages, progress, high score, stars, first-run how-to, review ask, exit, info and level screens. */
public class HomeTest extends AppTest {
	/**
	 * The instance from getInstance, the same one the activities and the other test files read and
	 * write.
	 */
	private final PrefStore prefs = PrefStore.getInstance();

	@Before
	public void noAdFetch() {
		prefs.writeLong("pref_key_last_interstitial_time", System.currentTimeMillis());
	}

	static String text(Activity a, int id) {
		// A NullPointerException follows if the id is not in the layout, and a ClassCastException
		// if the view is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static int badge(Activity a, int id) {
		// Gives the resource id that the ImageView's current drawable was created from, as
		// Robolectric records it.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeShowsProgressAndOpensScreens() {
		// Stage 2 cleared shows the icons up to stage 03 and keeps 04 invisible, so the next
		// playable stage is shown too.
		prefs.setClearedStage(2);
		prefs.setExperience(160);
		prefs.setHighScore(25);
		prefs.setCountForReview(4);
		HomeActivity home = start(HomeActivity.class, null);

		assertEquals(View.VISIBLE, shown(home, R.id.ImageStage03));
		assertEquals(View.INVISIBLE, shown(home, R.id.ImageStage04));
		assertEquals("Ex: 160", text(home, R.id.TextScore));
		assertEquals(R.drawable.img_lv_03, badge(home, R.id.ImageLevel));
		// 160 experience is level 3, which starts at 150. The indicator therefore reads 160 − 150
		// = 10 out of the 300 − 150 = 150 needed for level 4.
		assertEquals("[ 10 / 150 ]", text(home, R.id.TextIndicator));
		assertEquals("HIGHT SCORE\n25", text(home, R.id.TextHighScore));
		// 25 lies in the 20 to 29 band, whose green is the same one the resume test checks at its
		// edges.
		assertEquals(0xFF269513, ((ColorDrawable) home.findViewById(R.id.TextHighScore).getBackground()).getColor());
		assertEquals("FULL", text(home, R.id.TextRecoverTime));
		// Level 3 allows six stars, so the row stops after the sixth and the timer reads FULL.
		assertEquals(View.VISIBLE, shown(home, R.id.ImageStar6));
		assertEquals(View.GONE, shown(home, R.id.ImageStar7));
		// A stored count of 4 makes this launch the fifth counted one, so the review dialog with
		// its Later button appears.
		assertEquals("Later", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText());

		idle(1000);
		// After a second of idling, the first-run how-to has been started with its flag set.
		assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("extra_first_how_to", false));
		home.findViewById(R.id.ButtonBallon).performClick();
		assertEquals(HomeInfoActivity.class.getName(), nextActivity(home));
		home.findViewById(R.id.ImageLevel).performClick();
		assertEquals(HomeLevelActivity.class.getName(), nextActivity(home));

		// Back is consumed and opens a quit confirmation instead of finishing at once.
		assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit the game?", shadowOf(exit).getMessage());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(home.isFinishing());
	}

	@Test
	public void reviewAskedOnFifthCountedLaunchOnly() {
		// From 3, the launch only counts up to 4 and asks nothing.
		prefs.setCountForReview(3);
		start(HomeActivity.class, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(4, prefs.getCountForReview());

		// A count of -1 stays unchanged and brings no dialog. RulesTest stores this value after a
		// positive or negative review answer.
		prefs.setCountForReview(-1);
		start(HomeActivity.class, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(-1, prefs.getCountForReview());
	}

	@Test
	public void resumeShowsLevelEdgesAndHighScoreBands() {
		// The controller is kept so that pause and resume can be driven after the preferences
		// change.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		// Before any progress is written, the indicator reads 0 of the 20 needed for level 2 and
		// the high-score panel is hidden.
		assertEquals("[ 0 / 20 ]", text(home, R.id.TextIndicator));
		assertEquals(View.GONE, shown(home, R.id.TextHighScore));

		// 3000 experience is the top level, 12. The checks at the end show it with the last badge
		// and no indicator.
		prefs.setExperience(3000);
		int[] scores = { 9, 10, 19, 20, 29, 30, 39, 40 };
		// Each band's lower edge is paired with the score just below it. 9 gives colour 0, 10 to
		// 19 grey, 20 to 29 green, 30 to 39 amber and 40 orange.
		int[] colors = { 0, 0xFF828282, 0xFF828282, 0xFF269513, 0xFF269513, 0xFFB78A10, 0xFFB78A10, 0xFFE14A07 };
		for (int i = 0; i < scores.length; i++) {
			prefs.setHighScore(scores[i]);
			// Pausing and then resuming re-reads the stored high score, so the band changes
			// without recreating the activity.
			c.pause().resume();
			assertEquals(colors[i], ((ColorDrawable) home.findViewById(R.id.TextHighScore).getBackground()).getColor());
		}
		assertEquals(R.drawable.img_lv_12, badge(home, R.id.ImageLevel));
		assertEquals(View.GONE, shown(home, R.id.TextIndicator));
	}

	/** One countdown tick a step: the main clock ends each step a few ms late, so one long idle falls short. */
	private static void seconds(int n) {
		for (int i = 0; i < n; i++) {
			idle(1000);
		}
	}

	@Test
	public void starCountdownAddsStarsUntilFull() {
		// No stars, last used 200 s ago. Dividing by 180 s regains one full star and leaves 20 s
		// toward the next one.
		long old = System.currentTimeMillis() - 200_000;
		prefs.setStar(0);
		prefs.setLastStarUsedTime(old);
		HomeActivity home = start(HomeActivity.class, null);
		long now = System.currentTimeMillis();
		assertEquals(1, prefs.getStar());
		assertEquals(View.GONE, shown(home, R.id.ImageStar2));
		// a full star was regained and its three minutes come off the stored time; the 20 s into the next stay
		assertEquals(old + 180_000, prefs.getLastStarUsedTime());
		// the clock shows the rest of the next three minutes, less the first tick
		String clock = text(home, R.id.TextRecoverTime);
		int left = Integer.parseInt(clock.substring(0, 2)) * 60 + Integer.parseInt(clock.substring(3));
		// left is mm:ss converted to seconds. It must be at most 159 (179 minus the 20 s already
		// run) and at least 159 minus the seconds this test itself took.
		assertTrue(left <= 159 && left >= 179 - (int) (now - old - 180_000) / 1000);

		// Running out the shown seconds lands on the second star, so the clock restarts at 03:00.
		seconds(left);
		assertEquals("03:00", text(home, R.id.TextRecoverTime));
		assertEquals(View.VISIBLE, shown(home, R.id.ImageStar2));
		assertEquals(View.GONE, shown(home, R.id.ImageStar3));

		// Two more 180 s periods reach four stars, the level-1 maximum, and the timer then reads
		// FULL.
		seconds(360);
		assertEquals("FULL", text(home, R.id.TextRecoverTime));
		assertEquals(View.VISIBLE, shown(home, R.id.ImageStar4));
		assertEquals(4, prefs.getStar());
	}
}
