/*
 * Walks the screens that follow a round: result, level-up and ending. It checks which activity
 * each tap starts and with which stage. Each test builds an intent with stage and clear extras,
 * starts the screen and taps. It then reads the started intent through next, which also requires
 * the source screen to be finishing. The result test records every MediaPlayer created so it can
 * check that a cry is released. The experience in PrefStore decides the badge and star text on the
 * level-up screen.
 */
package org.garvivo.android.catwhatif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.catwhatif.common.PrefStore;
import org.garvivo.android.catwhatif.ui.EndingActivity;
import org.garvivo.android.catwhatif.ui.GameLevelUpActivity;
import org.garvivo.android.catwhatif.ui.GameResultActivity;
import org.garvivo.android.catwhatif.ui.GameStartActivity;
import org.garvivo.android.catwhatif.ui.HomeActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The result, level-up and clear screens and the ending. */
public class ResultFlowTest extends AppTest {
	private static Intent stage(Class<?> type, int stage, boolean clear) {
		// Both extras are always put, so a false clear flag is sent explicitly and never left to a
		// default.
		return new Intent(context(), type).putExtra("extra_stage", stage).putExtra("extra_is_stage_clear", clear);
	}

	/** Starts the result screen, lets its interstitial load and taps the cat. */
	private static Activity tapResult(int stage, boolean clear, boolean levelUp, int score) {
		Activity result = start(GameResultActivity.class, stage(GameResultActivity.class, stage, clear)
				.putExtra("extra_is_level_up", levelUp).putExtra("extra_score", score));
		idle(0);
		// Before the tap, the headline picture must match the outcome: success for a clear, miss
		// otherwise.
		assertEquals(clear ? R.drawable.img_font_success : R.drawable.img_font_miss,
				picture(result, R.id.ImageResult));
		result.findViewById(R.id.ImageResultPeso).performClick();
		return result;
	}

	private static int picture(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Intent next(Activity from, Class<?> type, int stage) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue(from.isFinishing());
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The stage defaults to 1 when absent, so the checks that expect 1 for HomeActivity also
		// pass when no stage is sent.
		assertEquals(stage, next.getIntExtra("extra_stage", 1));
		return next;
	}

	private static void dialogOk(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Compares the message with a string resource, then confirms with the positive button.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	@Test
	public void resultTapMovesOnByOutcome() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Activity miss = tapResult(7, false, false, 3);
		// A miss shows "3 / 10" and returns to the start screen of the same stage.
		assertEquals("3 / 10", ((TextView) miss.findViewById(R.id.TextResult)).getText().toString());
		next(miss, GameStartActivity.class, 7);

		// A stage-22 clear or a level-up goes to the level-up screen, with the clear flag passed
		// through as given.
		assertTrue(next(tapResult(22, true, false, 25), GameLevelUpActivity.class, 22).getBooleanExtra("extra_is_stage_clear", false));
		assertFalse(next(tapResult(3, false, true, 2), GameLevelUpActivity.class, 3).getBooleanExtra("extra_is_stage_clear", true));

		// A stage-7 clear with no level-up first asks for a review. The tap starts nothing until
		// the negative answer is given and the cat is tapped again, which goes home.
		Activity review = tapResult(7, true, false, 10);
		assertNull(nextActivity(review));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		review.findViewById(R.id.ImageResultPeso).performClick();
		next(review, HomeActivity.class, 1);
		// the miss's cry is released once the clear's cry takes its place
		ShadowMediaPlayer cry = players.stream().filter(p -> p.getSourceResId() == R.raw.cat_cry1).findFirst().get();
		assertEquals(ShadowMediaPlayer.State.END, cry.getState());
	}

	@Test
	public void levelUpShowsBadgeAndStarMaxThenMovesOn() {
		// 20 experience is level 2, so the badge is lv_02 and the star maximum rises from 4 to 5,
		// matching getMaxStars in RulesTest.
		PrefStore.getInstance().setExperience(20);
		Activity up = start(GameLevelUpActivity.class, stage(GameLevelUpActivity.class, 22, false));
		assertEquals(R.drawable.img_lv_02, picture(up, R.id.ImageLevel));
		assertEquals("\u2605MAX : 4 \u2192 5", ((TextView) up.findViewById(R.id.TextLevel)).getText().toString());
		up.findViewById(R.id.ButtonOk).performClick();
		dialogOk(up.getString(R.string.level_up_message_star_up));
		next(up, GameStartActivity.class, 22);

		// 450 experience is level 5 by the RulesTest thresholds. No star line is shown, and a
		// stage-3 clear goes home after the dialog.
		PrefStore.getInstance().setExperience(450);
		up = start(GameLevelUpActivity.class, stage(GameLevelUpActivity.class, 3, true));
		assertEquals(R.drawable.img_lv_05, picture(up, R.id.ImageLevel));
		assertEquals("", ((TextView) up.findViewById(R.id.TextLevel)).getText().toString());
		up.findViewById(R.id.ButtonOk).performClick();
		dialogOk(up.getString(R.string.level_up_message));
		next(up, HomeActivity.class, 1);

		Activity clear = start(GameLevelUpActivity.class, stage(GameLevelUpActivity.class, 22, true));
		// The stage-22 clear layout has no level image, and OK leads to the ending.
		assertNull(clear.findViewById(R.id.ImageLevel));
		clear.findViewById(R.id.ButtonOk).performClick();
		next(clear, EndingActivity.class, 1);
	}

	@Test
	public void endingPicturesVideoFinThenHome() {
		Activity ending = start(EndingActivity.class, new Intent(context(), EndingActivity.class));
		ImageView text = ending.findViewById(R.id.ImageBack2);
		// The first tap turns to the second picture and its text, while the third layout stays
		// hidden.
		text.performClick();
		assertEquals(R.drawable.img_ending_02, picture(ending, R.id.ImageBack));
		assertEquals(R.drawable.img_ending_02_text, picture(ending, R.id.ImageBack2));
		assertEquals(View.GONE, ending.findViewById(R.id.LayoutThird).getVisibility());

		// The second tap shows the third layout and starts the video, and fin is still invisible.
		text.performClick();
		VideoView video = ending.findViewById(R.id.VideoEnding);
		assertEquals(View.VISIBLE, ending.findViewById(R.id.LayoutThird).getVisibility());
		assertTrue(video.isPlaying());
		View fin = ending.findViewById(R.id.ImageFin);
		View back = ending.findViewById(R.id.ButtonBack);
		assertEquals(View.INVISIBLE, fin.getVisibility());

		// Completion is run by hand through the listener the shadow captured. Fin appears at once,
		// and the back button stays hidden until the clock has moved past a second.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, fin.getVisibility());
		assertEquals(View.INVISIBLE, back.getVisibility());
		idle(1100);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		next(ending, HomeActivity.class, 1);
	}
}
