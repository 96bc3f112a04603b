/*
 * Pure lookups map play counts to ranks, ranks to points, scores to levels 1 to 12 and levels to
 * star limits. A review dialog with three buttons writes a review counter to PrefStore.
 * getRankForCount returns 0 to 12, all of which getPointsForRank handles explicitly.
 */
package org.garvivo.android.catwhatif;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import org.garvivo.android.catwhatif.common.AppUtils;
import org.garvivo.android.catwhatif.common.PrefStore;

public class ScoreUtils {
	/**
	 * Rank 12 and any value outside 0–11 give 300.
	 */
	public static int getPointsForRank(int rank) {
		// For example, rank 9 gives 100 and rank -1 falls to the default, 300.
		switch(rank) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 3;
		case 3:
			return 10;
		case 4:
			return 20;
		case 5:
			return 30;
		case 6:
			return 40;
		case 7:
			return 60;
		case 8:
			return 80;
		case 9:
			return 100;
		case 10:
			return 150;
		case 11:
			return 200;
		case 12:
		default:
			return 300;
		}
	}

		/**
		 * Each band ends below its limit. Counts 0 and 1 give 0, 2 gives 1, 13 gives 3, 14 gives
		 * 4, 46 gives 11, and 47 or more gives 12.
		 */
		public static int getRankForCount(int count) {
			if (count < 2) {
				return 0;
			}
			if (count < 5) {
				return 1;
			}
			if (count < 10) {
				return 2;
			}
			if (count < 14) {
				return 3;
			}
			if (count < 17) {
				return 4;
			}
			if (count < 20) {
				return 5;
			}
			if (count < 23) {
				return 6;
			}
			if (count < 26) {
				return 7;
			}
			if (count < 29) {
				return 8;
			}
			if (count < 35) {
				return 9;
			}
			if (count < 41) {
				return 10;
			}
			if (count < 47) {
				return 11;
			}
			return 12;
		}

	/**
	 * These are eleven ascending upper bounds: a score below scoreLimits[n] gets level n+1.
	 */
	public static final int[] scoreLimits = {
		20,150,300,450,600,800,1000,1300,1600,2000,3000,
	};

	/**
	 * For example, 19 gives 1, 20 gives 2, 2999 gives 11, and 3000 or more gives 12. A negative
	 * score gives 1.
	 */
	public static int getLevelForScore(int score) {
		if(score < scoreLimits[0]) {
			return 1;
		}
		else if(score < scoreLimits[1]) {
			return 2;
		}
		else if(score < scoreLimits[2]) {
			return 3;
		}
		else if(score < scoreLimits[3]) {
			return 4;
		}
		else if(score < scoreLimits[4]) {
			return 5;
		}
		else if(score < scoreLimits[5]) {
			return 6;
		}
		else if(score < scoreLimits[6]) {
			return 7;
		}
		else if(score < scoreLimits[7]) {
			return 8;
		}
		else if(score < scoreLimits[8]) {
			return 9;
		}
		else if(score < scoreLimits[9]) {
			return 10;
		}
		else if(score < scoreLimits[10]) {
			return 11;
		}
		return 12;
	}
	
	/**
	 * Twelve entries, the same number as the levels getLevelForScore can return.
	 */
	public static final int[] scoreImages = {
		R.drawable.img_score_focus_score_01,
		R.drawable.img_score_focus_score_02,
		R.drawable.img_score_focus_score_03,
		R.drawable.img_score_focus_score_04,
		R.drawable.img_score_focus_score_05,
		R.drawable.img_score_focus_score_06,
		R.drawable.img_score_focus_score_07,
		R.drawable.img_score_focus_score_08,
		R.drawable.img_score_focus_score_09,
		R.drawable.img_score_focus_score_10,
		R.drawable.img_score_focus_score_11,
		R.drawable.img_score_focus_score_12,
	};
	
	/**
	 * Levels that are not listed, including 0, fall back to 7.
	 */
	public static int getMaxStars(int level) {
		switch(level) {
		case 0:
			return 7;
		case 1:
			return 4;
		case 2:
			return 5;
		case 3:
			return 6;
		default:
			return 7;
		}
	}
	
	// レビューポップアップダイアログ
	public static void showReviewDialog(final Activity activity, final Runnable callback) {
		// ダイアログでボタンが3つ表示される
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		// The view is inflated without a parent, and setView attaches it to the dialog.
		final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_review, null);
		alertDialog.setView(view);
		
		// Back and outside touches cannot dismiss the dialog, so it closes only through one of the
		// three buttons, and each of them runs callback when it is not null.
		alertDialog.setCancelable(false);
		
		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes and No both store -1, while Later stores 0, so a choice can be told apart
				// from a postponement.
				PrefStore.getInstance().setCountForReview(-1);

				// The store page opens before callback runs.
				AppUtils.openUrl(activity, "https://store.example/lite/market.php?from=catwhatif&type=detail&val=app.example.catwhatif");
				if(callback != null) {
					callback.run();
				}
			}
		});
		
		alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PrefStore.getInstance().setCountForReview(-1);

				if(callback != null) {
					callback.run();
				}
			}
		});
		
		alertDialog.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// プレイ回数をリセットしておく
				PrefStore.getInstance().setCountForReview(0);
				
				if(callback != null) {
					callback.run();
				}
			}
		});
		
		// show() returns at once, and callback runs later from a button click, not here.
		alertDialog.show();
	}
}
