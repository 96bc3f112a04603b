package org.garvivo.android.catwhatif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.garvivo.android.catwhatif.common.PrefStore;
import org.garvivo.android.catwhatif.ui.GamePlayActivity;
import org.garvivo.android.catwhatif.ui.GameResultActivity;
import org.garvivo.android.catwhatif.view.CardLayout;
import org.garvivo.android.catwhatif.view.CardPlayLayout;
import org.garvivo.android.catwhatif.view.ScoreLayout;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game: deal, plays, bonus, end and result; a played card hides its own cell.
 * The game's tap guard reads System.currentTimeMillis: instrumenting its package puts that on the
 * host's clock, which idle() advances.
 */
@Config(instrumentedPackages = "org.garvivo.android.catwhatif.ui")
public class GamePlayTest extends AppTest {
	private static final int[] SLOTS = {R.id.Card01, R.id.Card02, R.id.Card03, R.id.Card04, R.id.Card05};
	private static final int[] ROWS = {R.id.LayoutSpades, R.id.LayoutHeart, R.id.LayoutClover, R.id.LayoutDiamonds};
	private GamePlayActivity game;

	/** Stage 1 (norm 4), dealt: 700 ms, then five flips 300 ms apart. */
	private void deal() {
		game = start(GamePlayActivity.class, new Intent(context(), GamePlayActivity.class).putExtra("extra_stage", 1));
		idle(2000);
	}

	private CardLayout slot(int i) {
		return game.findViewById(SLOTS[i]);
	}

	/** A card of suit 0-3 (spade, heart, clover, diamond) and rank 1-13; its face is not looked at. */
	private static Card card(int suit, int rank) {
		return new Card(0, suit, rank);
	}

	private void hand(Card... cards) {
		for (int i = 0; i < 5; i++) slot(i).setCard(cards[i]);
	}

	/** Taps slot i; a refill replaces the drawn card before it opens. Then waits out the flip and the 350 ms tap guard. */
	private void tap(int i, Card refill) {
		slot(i).performClick();
		if (refill != null) slot(i).setCard(refill);
		idle(500);
	}

	private Card centre() {
		return ((CardPlayLayout) game.findViewById(R.id.CardPlay)).getCard();
	}

	private int score() {
		return ((ScoreLayout) game.findViewById(R.id.ScoreLayout)).getScore();
	}

	/** The bonus shown; a dealt hand may already hold one. */
	private int bonus() {
		return Integer.parseInt(((TextView) game.findViewById(R.id.TextBouns)).getText().toString().replaceAll("\\D", ""));
	}

	private static int shown(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The main path: the deal, one play, the score table, back. */
	@Test
	public void dealPlayScoreTableAndBack() {
		deal();
		CardPlayLayout centre = game.findViewById(R.id.CardPlay);
		assertEquals(R.drawable.img_card_init, shown(centre.getChildAt(0)));
		for (int i = 0; i < 5; i++) {
			assertEquals(slot(i).getCard().getImageId(), shown(slot(i).getChildAt(0)));
			assertEquals(View.VISIBLE, slot(i).getChildAt(1).getVisibility());
		}
		Card played = slot(2).getCard();
		tap(2, null);
		assertSame(played, centre.getCard());
		assertEquals(played.getImageId(), shown(centre.getChildAt(0)));
		assertNotSame(played, slot(2).getCard());
		assertEquals(slot(2).getCard().getImageId(), shown(slot(2).getChildAt(0)));
		assertEquals(R.drawable.img_font_score_01, shown(game.findViewById(R.id.ImageNum01)));
		ImageView cell = (ImageView) ((ViewGroup) game.findViewById(ROWS[played.getSuit()])).getChildAt(played.getRank());
		assertEquals(played.getImageId(), shown(cell));
		assertEquals(View.INVISIBLE, cell.getVisibility());

		game.findViewById(R.id.ScoreLayout).performClick();
		ArrayList<View> found = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "Royal straight flush", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.play_exit_message), shadowOf(exit).getMessage());
		assertFalse(game.isFinishing());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(game.isFinishing());
	}

	/** Same suit or rank plays, another card or a tap within 350 ms does nothing; the norm plays the effect. */
	@Test
	public void matchRuleAndNormEffect() {
		deal();
		Card h5 = card(1, 5), s5 = card(0, 5), s9 = card(0, 9), d2 = card(3, 2);
		hand(h5, s5, s9, card(0, 13), d2);
		slot(0).performClick();
		slot(0).setCard(card(2, 7));
		slot(1).performClick();
		idle(500);
		tap(4, null);
		assertSame(h5, centre());
		assertSame(d2, slot(4).getCard());
		assertEquals(1, score());
		tap(1, card(2, 8));
		tap(2, card(3, 11));
		assertSame(s9, centre());
		assertEquals(3, score());
		View effect = game.findViewById(R.id.EffectHeart);
		assertEquals(View.GONE, effect.getVisibility());
		tap(3, card(3, 12));
		assertEquals(4, score());
		assertEquals(View.VISIBLE, effect.getVisibility());
	}

	/** A refill that completes a royal straight flush. */
	@Test
	public void bonusHandShowsDialogAndAddsPoints() {
		deal();
		int before = bonus();
		slot(0).setCard(card(0, 2));
		slot(0).performClick();
		hand(card(0, 10), card(0, 11), card(0, 12), card(0, 13), card(0, 1));
		idle(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(R.drawable.img_bonus_royalstraightflush, shown(dialog.findViewById(R.id.ImageBouns)));
		assertEquals("BONUS " + (before + 30) + " pt", ((TextView) game.findViewById(R.id.TextBouns)).getText().toString());
	}

	/** The last refill makes a flush that matches nothing: no-more, then the result (Ex one short of level 2 before). */
	@Test
	public void noPlayableCardEndsWithStoredResult() {
		PrefStore prefs = PrefStore.getInstance();
		prefs.setExperience(19);
		deal();
		int bonus = bonus();
		hand(card(0, 2), card(1, 2), card(1, 6), card(2, 6), card(3, 11));
		tap(0, card(3, 13));
		tap(1, card(3, 12));
		tap(2, card(3, 10));
		tap(3, card(3, 3));
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonNoMore).performClick();
		Dialog result = ShadowDialog.getLatestDialog();
		String ex = ((TextView) result.findViewById(R.id.TextScore)).getText().toString();
		assertEquals("Ex : 19 → " + (30 + bonus) + "【+1 BONUS+" + (10 + bonus) + "】", ex);
		idle(3000); // half a second before the gauge fills, then its 40 steps
		View ok = result.findViewById(R.id.ButtonOk);
		assertEquals(View.VISIBLE, ok.getVisibility());
		ok.performClick();

		assertEquals(1, prefs.getClearedStage());
		assertEquals(30 + bonus, prefs.getExperience());
		assertEquals(4, prefs.getHighScore());
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(GameResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("extra_stage", 0));
		assertTrue(next.getBooleanExtra("extra_is_stage_clear", false));
		assertTrue(next.getBooleanExtra("extra_is_level_up", false));
		assertEquals(4, next.getIntExtra("extra_score", 0));
	}

	/** With the deck empty a played card's slot stays empty, and with nothing playable the game ends at once. */
	@Test
	public void emptyDeckLeavesSlotEmpty() {
		deal();
		hand(card(0, 2), card(1, 3), card(2, 4), card(3, 5), card(1, 7));
		for (int i = 0; i < 47; i++) tap(0, card(0, 1 + i % 13));
		tap(0, null);
		assertNull(slot(0).getCard());
		assertEquals(View.INVISIBLE, slot(0).getVisibility());
		Dialog end = ShadowDialog.getLatestDialog();
		assertTrue(end.isShowing());
		assertNotNull(end.findViewById(R.id.ButtonNoMore));
	}
}
