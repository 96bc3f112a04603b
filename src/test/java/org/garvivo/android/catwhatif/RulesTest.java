/*
 * Tests the scoring rules directly, without driving a game: HandEvaluator on five-card hands, the
 * ScoreUtils tables for ranks, levels and star maximums, and the review dialog's answers. The hand
 * helper builds Card objects from suit and rank pairs. The table test checks each threshold and
 * the value just below it. The dialog test reuses one OpeningActivity and resets the review count
 * before each answer.
 */
package org.garvivo.android.catwhatif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.garvivo.android.catwhatif.common.PrefStore;
import org.garvivo.android.catwhatif.ui.OpeningActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the game and home screens rest on: bonus hands, score tables, the review dialog. */
public class RulesTest extends AppTest {
	/** Cards as GamePlayActivity.createDeck makes them; each pair is suit index (0 spades, 1 hearts), rank (ace 1). */
	private static int hand(int... suitRank) {
		// Slots beyond the pairs given stay null, as in the four-card case at the end.
		Card[] cards = new Card[5];
		for (int i = 0; i < suitRank.length; i += 2) {
			// Every card shares one drawable and differs only in suit and rank.
			cards[i / 2] = new Card(R.drawable.img_card00, suitRank[i], suitRank[i + 1]);
		}
		return HandEvaluator.evaluate(cards);
	}

	@Test
	public void handsScore() {
		// A spade royal scores 5. A heart royal, or a straight flush from 2–6 up to 9–K, scores 4.
		// Cards are passed unsorted.
		assertEquals(5, hand(0, 1, 0, 12, 0, 10, 0, 13, 0, 11));
		assertEquals(4, hand(1, 1, 1, 12, 1, 10, 1, 13, 1, 11));
		assertEquals(4, hand(0, 9, 0, 12, 0, 10, 0, 13, 0, 11));
		assertEquals(4, hand(1, 4, 1, 2, 1, 6, 1, 3, 1, 5));
		// Four of a kind scores 3 and a full house 2, wherever the odd card sits.
		assertEquals(3, hand(0, 7, 1, 7, 2, 7, 3, 7, 0, 13));
		assertEquals(3, hand(0, 2, 0, 7, 1, 7, 2, 7, 3, 7));
		assertEquals(2, hand(0, 3, 1, 5, 2, 3, 0, 5, 3, 5));
		assertEquals(2, hand(0, 9, 1, 3, 2, 3, 0, 3, 3, 9));
		// An ace-low straight flush scores only 1, not 4.
		assertEquals(1, hand(1, 1, 1, 2, 1, 3, 1, 4, 1, 5));
		// A royal of mixed suits, three of a kind, two pair and a four-card hand all score 0.
		assertEquals(0, hand(2, 1, 0, 12, 0, 10, 0, 13, 0, 11));
		assertEquals(0, hand(0, 3, 1, 3, 2, 3, 0, 5, 3, 7));
		assertEquals(0, hand(0, 3, 1, 3, 2, 5, 0, 5, 3, 7));
		assertEquals(0, hand(0, 1, 0, 12, 0, 10, 0, 13));
	}

	@Test
	public void scoreTablesAtTheirEdges() {
		// The score panel's table: cards played from 2, 5, 10 ... 47 earn these points.
		int[] from = {2, 5, 10, 14, 17, 20, 23, 26, 29, 35, 41, 47};
		// points has one more entry than from. Rank i starts at from[i − 1] cards, so 9 cards is
		// rank 2 worth 3 points and 10 cards is rank 3 worth 10.
		int[] points = {0, 1, 3, 10, 20, 30, 40, 60, 80, 100, 150, 200, 300};
		// Below 20 experience is level 1, and each entry starts the next level, so 3000 and up is
		// level 12, one per badge image.
		int[] levelFrom = {20, 150, 300, 450, 600, 800, 1000, 1300, 1600, 2000, 3000};
		for (int i = 0; i < from.length; i++) {
			assertEquals(i, ScoreUtils.getRankForCount(from[i] - 1));
			assertEquals(points[i + 1], ScoreUtils.getPointsForRank(ScoreUtils.getRankForCount(from[i])));
			assertEquals(points[i], ScoreUtils.getPointsForRank(i));
		}
		for (int i = 0; i < levelFrom.length; i++) {
			assertEquals(i + 1, ScoreUtils.getLevelForScore(levelFrom[i] - 1));
			assertEquals(i + 2, ScoreUtils.getLevelForScore(levelFrom[i]));
		}
		assertEquals(12, ScoreUtils.scoreImages.length);
		// Star maximum by level: 4, 5, 6, then 7.
		assertEquals("4567", "" + ScoreUtils.getMaxStars(1) + ScoreUtils.getMaxStars(2) + ScoreUtils.getMaxStars(3)
				+ ScoreUtils.getMaxStars(4));
	}

	@Test
	public void reviewDialogAnswers() {
		int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
		// Positive and negative both store -1, which HomeTest shows is never asked again. Neutral
		// resets the count to 0.
		int[] stored = {-1, -1, 0};
		OpeningActivity activity = start(OpeningActivity.class, new Intent());
		for (int i = 0; i < 3; i++) {
			PrefStore.getInstance().setCountForReview(5);
			int[] ran = {0};
			// The callback must run exactly once, whichever button is pressed.
			ScoreUtils.showReviewDialog(activity, () -> ran[0]++);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog is not cancelable, so it ends only through one of its buttons.
			assertFalse(shadowOf(dialog).isCancelable());
			dialog.getButton(which[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(stored[i], PrefStore.getInstance().getCountForReview());
			assertEquals(1, ran[0]);
			Intent view = shadowOf(activity).getNextStartedActivity();
			// Only the positive answer opens the store page.
			if (i == 0) {
				assertEquals(Intent.ACTION_VIEW, view.getAction());
				assertEquals("https://store.example/lite/market.php?from=catwhatif&type=detail&val=app.example.catwhatif",
						view.getDataString());
			} else {
				assertNull(view);
			}
		}
	}
}
