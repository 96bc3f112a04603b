/*
 * Shows either the level-up screen or the final game-clear screen after a stage, then moves the
 * player on. onCreate reads the stage-clear flag from the intent. If the stage is 22 and the flag
 * is set, it shows the clear screen, whose OK button leads to the ending. Otherwise it shows the
 * player's level image and any change in the maximum star count. OK then opens a dialog that goes
 * home after a clear or back to game start otherwise. Back presses are consumed, and music uses
 * the pauseMusic and resumeMusic hooks.
 */
package org.garvivo.android.catwhatif.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.ResourceIds;
import org.garvivo.android.catwhatif.ScoreUtils;
import org.garvivo.android.catwhatif.SoundManager;
import org.garvivo.android.catwhatif.common.AppUtils;
import org.garvivo.android.catwhatif.common.PrefStore;

/**
 * GameLevelUpActivityは、レベルアップ/レベルアップ（レベルMax）/ゲームクリア画面を担います
 */
public class GameLevelUpActivity extends BaseActivity {
	
	/**
	 * Read from the intent extra, default false; decides whether the level-up dialog leads home or
	 * to game start.
	 */
	private boolean stageClear;
	/**
	 * Set only when the maximum star count changed at this level; selects the dialog message.
	 */
	private boolean starMaxChanged = false;
	
	private void showClearScreen() {
		setContentView(R.layout.activity_level_up_clear);
		fitBackgroundToScreen();
		
		findViewById(R.id.ButtonOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				goToEnding();
			}
		});
	}
	
	private void showLevelUpScreen() {
		setContentView(R.layout.activity_level_up);
		fitBackgroundToScreen();
		ImageView imageLevel = findViewById(R.id.ImageLevel);
		final int level = ScoreUtils.getLevelForScore(PrefStore.getInstance().getExperience());
		// Levels are 1-based, so level 1 maps to index 0, and the level must stay within the array
		// bounds.
		imageLevel.setImageResource(ResourceIds.ids[level - 1]);
		
		final int currentMaxStars = ScoreUtils.getMaxStars(level);
		// If, for instance, getMaxStars returns 4 for this level and 3 for the previous one, the
		// text reads "★MAX : 3 → 4"; equal counts leave the text unchanged.
		final int previousMaxStars = ScoreUtils.getMaxStars(level - 1);
		if (currentMaxStars != previousMaxStars) {
			starMaxChanged = true;
			TextView textLevel = findViewById(R.id.TextLevel);
			final StringBuilder sb = new StringBuilder();
			sb.append("\u2605MAX : ")
			.append(previousMaxStars)
			.append(" \u2192 ")
			.append(currentMaxStars);
			textLevel.setText(sb.toString());
		}

		findViewById(R.id.ButtonOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GameLevelUpActivity.this);
				builder.setMessage(starMaxChanged ? R.string.level_up_message_star_up : R.string.level_up_message);
				// Not cancelable, so the dialog closes only through OK, which always finishes and
				// navigates on.
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						if (stageClear) {
							goHome();
						} else {
							openGameStart();
						}
					}
				});
				builder.show();
			}
		});
	}
	
	@Override
	protected void pauseMusic() {
		SoundManager.getInstance().stopLoop();
	}
	
	@Override
	protected void resumeMusic() {
		SoundManager.getInstance().playLoop(getApplicationContext(), R.raw.magic_stick1, false);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void fitBackgroundToScreen() {
		final int SCREEN_WIDTH = AppUtils.getScreenWidth(this);
		Resources r = getResources();
		Drawable drawable = r.getDrawable(R.drawable.img_back_level_up);
		final int w = drawable.getIntrinsicWidth();
		final int h = drawable.getIntrinsicHeight();
		ImageView backImage = findViewById(R.id.ImageBack);
		// Scales height to keep the background's aspect ratio at full screen width, for example
		// 480x800 on 1080 wide gives 800 * 1080 / 480 = 1800.
		backImage.setLayoutParams(new LinearLayout.LayoutParams(SCREEN_WIDTH, h * SCREEN_WIDTH / w));
		backImage.setImageDrawable(drawable);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stageClear = getIntent().getBooleanExtra("extra_is_stage_clear", false);
		final int stage = getStage();
		// The clear screen needs both stage 22 and the clear flag; any other combination shows the
		// level-up screen.
		if (stage == 22 && stageClear) {
			// ゲームクリア時
			showClearScreen();
		} else {
			showLevelUpScreen();
		}
	}
}
