/*
 * Checks the story screen's paging, and the game start screen's stage digits, stars and reward
 * button. The story test pauses the choreographer and advances time in 16 ms frames, so fades run
 * as they would on a device. Taps then either reveal the next panel or leave for the start screen.
 * The start tests seed the star count and last-used time in PrefStore before starting the screen.
 * They read the stars back both from PrefStore and from the visible star images.
 */
package org.garvivo.android.catwhatif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.catwhatif.common.PrefStore;
import org.garvivo.android.catwhatif.ui.GamePlayActivity;
import org.garvivo.android.catwhatif.ui.GameStartActivity;
import org.garvivo.android.catwhatif.ui.GameStoryActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

/** The story (pages, a skipping tap, the game start screen) and the game start screen (digits, stars, reward). */
public class StoryAndStartTest extends AppTest {
	private static Intent stage(Class<?> type, int stage) {
		return new Intent(context(), type).putExtra("extra_stage", stage);
	}

	private static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String timer(Activity a) {
		return ((TextView) a.findViewById(R.id.TextRecoverTime)).getText().toString();
	}

	private static int stars(Activity a) {
		int[] ids = {R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4, R.id.ImageStar5, R.id.ImageStar6};
		int n = 0;
		while (n < ids.length && a.findViewById(ids[n]).getVisibility() == View.VISIBLE) n++;
		return n;
	}

	/** Advances the clock frame by frame (with the choreographer paused), so fades run as on a device. */
	private static void frames(long millis) {
		// Rounds up to whole frames, so 1800 ms runs 113 steps of 16 ms.
		for (long t = 0; t < millis; t += 16) idle(16);
	}

	@Test
	public void storyShowsPagesSkipsFadeOnTapThenOpensGameStart() {
		ShadowChoreographer.setPaused(true);
		Activity story = start(GameStoryActivity.class, stage(GameStoryActivity.class, 10));
		View second = story.findViewById(R.id.ImageComic02);
		assertEquals(R.drawable.img_comic_10_01_01, image(story, R.id.ImageComic01));
		// After 1.8 s the second panel still has not appeared on its own.
		frames(1800);
		assertEquals(View.INVISIBLE, second.getVisibility());

		View main = story.findViewById(R.id.LayoutMain);
		// The tap shows the second panel at once instead of waiting for its fade.
		main.performClick();
		idle(0);
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(R.drawable.img_comic_10_01_02, image(story, R.id.ImageComic02));
		frames(2400);
		// 2.4 s without a tap does not leave the story. Only the next tap opens the start screen
		// for stage 10.
		assertNull(nextActivity(story));
		main.performClick();

		assertTrue(story.isFinishing());
		Intent next = shadowOf(story).getNextStartedActivity();
		assertEquals(GameStartActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(10, next.getIntExtra("extra_stage", 0));
	}

	@Test
	public void startShowsDigitsAndSpendsAStarKeepingTheCountdown() {
		// One star, last used 280 s ago. One more star is regained after 180 s, leaving 100 s
		// toward the next, so two stars show.
		long used = System.currentTimeMillis() - 280000;
		PrefStore.getInstance().setStar(1);
		PrefStore.getInstance().setLastStarUsedTime(used);
		Activity screen = start(GameStartActivity.class, stage(GameStartActivity.class, 17));
		// Stage 17 is drawn as the digit images 1 and 7, and the score digits read 2 and 0.
		assertEquals(R.drawable.img_font_stage_01, image(screen, R.id.ImageStage10));
		assertEquals(R.drawable.img_font_stage_07, image(screen, R.id.ImageStage01));
		assertEquals(R.drawable.img_font_score_02, image(screen, R.id.ImageScore10));
		assertEquals(R.drawable.img_font_score_00, image(screen, R.id.ImageScore01));
		assertEquals(View.GONE, screen.findViewById(R.id.LayoutRewardViedeo).getVisibility());
		assertEquals(2, stars(screen));
		// the regained star's three minutes come off the stored time; the 100 s into the next stay
		assertEquals(used + 180000, PrefStore.getInstance().getLastStarUsedTime());

		screen.findViewById(R.id.ButtonStart).performClick();

		assertEquals(1, PrefStore.getInstance().getStar());
		// Spending a star takes the count from two to one. The stored time may move by at most 3
		// s, so the running countdown is not restarted.
		assertEquals(used + 180000, PrefStore.getInstance().getLastStarUsedTime(), 3000);
		assertTrue(screen.isFinishing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(GamePlayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(17, next.getIntExtra("extra_stage", 0));
	}

	@Test
	public void noStarsDisablesStartAndOneRewardTapAddsFour() {
		PrefStore.getInstance().setExperience(20); // level 2: up to 5 stars
		PrefStore.getInstance().setStar(0);
		PrefStore.getInstance().setLastStarUsedTime(System.currentTimeMillis());
		Activity screen = start(GameStartActivity.class, stage(GameStartActivity.class, 3));
		idle(0);
		// With no stars, the score digits are hidden, the reward layout appears and start shows
		// its disabled background. Tapping start finishes nothing and starts nothing.
		assertEquals(View.GONE, screen.findViewById(R.id.ImageScore10).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.LayoutRewardViedeo).getVisibility());
		assertEquals(R.drawable.btn_start_stage_disable, background(screen, R.id.ButtonStart));
		screen.findViewById(R.id.ButtonStart).performClick();
		assertFalse(screen.isFinishing());
		assertNull(nextActivity(screen));
		assertEquals(R.drawable.btn_reward_selector, image(screen, R.id.ButtonRewardVideo));

		screen.findViewById(R.id.ButtonRewardVideo).performClick();

		// One reward tap takes zero stars to four, even though level 2 allows five.
		assertEquals(4, PrefStore.getInstance().getStar());
		assertEquals(4, stars(screen));
		assertEquals(R.drawable.btn_start_selector, background(screen, R.id.ButtonStart));

		// the watched ad is spent: a tap adds nothing until a screen loads the next one
		PrefStore.getInstance().setStar(0);
		// The count is reset to 0 so the check shows this second tap adds nothing.
		screen.findViewById(R.id.ButtonRewardVideo).performClick();
		assertEquals(0, PrefStore.getInstance().getStar());
		// A fresh start screen gets a new reward, and its tap adds four again.
		Activity again = start(GameStartActivity.class, stage(GameStartActivity.class, 3));
		idle(0);
		again.findViewById(R.id.ButtonRewardVideo).performClick();
		assertEquals(4, PrefStore.getInstance().getStar());
	}

	@Test
	public void rewardIsCappedAtTheLevelMaximumAndShowsFull() {
		// With no experience set, the level is 1, and its maximum of four caps the reward.
		PrefStore.getInstance().setStar(0);
		PrefStore.getInstance().setLastStarUsedTime(System.currentTimeMillis());
		Activity screen = start(GameStartActivity.class, stage(GameStartActivity.class, 1));
		idle(0);

		screen.findViewById(R.id.ButtonRewardVideo).performClick();

		assertEquals(ScoreUtils.getMaxStars(1), PrefStore.getInstance().getStar());
		assertEquals(4, stars(screen));
		assertEquals("FULL", timer(screen));
		// Three more seconds leave the timer at FULL, so no countdown starts while the stars are
		// at the maximum.
		idle(3000);
		assertEquals("FULL", timer(screen));
	}
}
