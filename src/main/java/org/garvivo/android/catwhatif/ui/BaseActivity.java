/*
 * Base for the stage screens. onCreate reads the stage number from the launching intent, and the
 * background, level id and loop music are all looked up by that number. onResume starts the
 * stage's music loop unless one is already playing. onPause stops it unless a subclass has cleared
 * playMusic, so music can carry on across a screen change. The open and go methods start the next
 * screen with the shared open/exit transition, and pass the current stage as "extra_stage" where
 * the target needs it.
 */
package org.garvivo.android.catwhatif.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.SoundManager;
import org.garvivo.android.catwhatif.common.AppUtils;

public abstract class BaseActivity extends Activity {
    /**
     * Indexed by stage number, with slot 0 as a placeholder so stage 1 maps to index 1. Valid
     * stages are 1 to 22, the last index of this array and the two below.
     */
    protected static final int[] backgroundImages = new int[] {
            0,
            R.drawable.img_stage_back_01,
            R.drawable.img_stage_back_02,
            R.drawable.img_stage_back_03,
            R.drawable.img_stage_back_04,
            R.drawable.img_stage_back_05,
            R.drawable.img_stage_back_06,
            R.drawable.img_stage_back_07,
            R.drawable.img_stage_back_08,
            R.drawable.img_stage_back_09,
            R.drawable.img_stage_back_10,
            R.drawable.img_stage_back_11,
            R.drawable.img_stage_back_12,
            R.drawable.img_stage_back_13,
            R.drawable.img_stage_back_14,
            R.drawable.img_stage_back_15,
            R.drawable.img_stage_back_16,
            R.drawable.img_stage_back_17,
            R.drawable.img_stage_back_18,
            R.drawable.img_stage_back_19,
            R.drawable.img_stage_back_20,
            R.drawable.img_stage_back_21,
            R.drawable.img_stage_back_22,
    };

    // StageNumber => LevelId
    protected static final int[] levelIds = new int[] {
        0,
        4, 5, 6, 7, 8,
        9, 10, 11, 12, 13,
        14, 15, 16, 17, 18,
        19, 20, 21, 22, 23,
        24, 25
    };

    /**
     * Loop track for each stage, indexed like backgroundImages; several stages reuse the same
     * track.
     */
    protected static final int[] stageMusic = new int[] {
        0,
        R.raw.game_maoudamashii_5_village09, R.raw.game_maoudamashii_5_village05, R.raw.game_maoudamashii_7_event43, R.raw.game_maoudamashii_5_town24, R.raw.game_maoudamashii_5_town12,
        R.raw.game_maoudamashii_4_field04, R.raw.game_maoudamashii_5_town14, R.raw.game_maoudamashii_5_town22, R.raw.game_maoudamashii_5_village09, R.raw.game_maoudamashii_5_town17,
        R.raw.game_maoudamashii_7_event43, R.raw.game_maoudamashii_8_orgel10, R.raw.game_maoudamashii_5_town12, R.raw.game_maoudamashii_4_field04, R.raw.game_maoudamashii_5_village10,
        R.raw.game_maoudamashii_5_castle01, R.raw.game_maoudamashii_5_town14, R.raw.game_maoudamashii_7_event44, R.raw.game_maoudamashii_5_village09, R.raw.game_maoudamashii_5_town24,
        R.raw.game_maoudamashii_7_event42, R.raw.game_maoudamashii_8_orgel10
    };

    /**
     * Set once in onCreate from the "extra_stage" extra, which defaults to 1 when absent.
     */
    private int stage;

    /**
     * Set in onCreate as levelIds[stage]. For stages 1 to 22 this is stage + 3, so stage 1 gives 4
     * and stage 22 gives 25.
     */
    private int levelId;

    /**
     * When false, onPause leaves the music loop running; resumeMusic sets it back to true.
     */
    private boolean playMusic = true;

    protected int getLevelId() {
        return this.levelId;
    }

    protected int getStage() {
        return this.stage;
    }

    protected void pauseMusic() {
        if (this.playMusic) {
            SoundManager.getInstance().stopLoop();
        }
    }

    protected void resumeMusic() {
        this.setPlayMusic(true);
        // Starts a loop only when none is playing, so a loop left running by the previous screen
        // keeps going, even if it is another stage's track.
        if (!SoundManager.getInstance().isLoopPlaying()) {
            SoundManager.getInstance().playLoop(getApplicationContext(), stageMusic[stage], true);
        }
    }

    protected void setPlayMusic(boolean playMusic) {
        this.playMusic = playMusic;
    }

    protected void fitBackgroundToScreen() {
        this.setBackgroundWidth(AppUtils.getScreenWidth(this));
    }

    /**
     * Scales the stage background to the given width and keeps its aspect ratio. The height is h *
     * width / w, multiplied first so integer division truncates only once; a 640x1136 image at
     * width 1080 gives 1136*1080/640 = 1917.
     */
    protected void setBackgroundWidth(int width) {
        Drawable back = getResources().getDrawable(backgroundImages[stage]);
        int w = back.getIntrinsicWidth();
        int h = back.getIntrinsicHeight();

        ImageView backView = findViewById(R.id.ImageBack);
        // These are LinearLayout params, so the ImageBack view must sit in a LinearLayout.
        LinearLayout.LayoutParams backParam = new LinearLayout.LayoutParams(width, h * width / w);
        backView.setLayoutParams(backParam);
        backView.setImageDrawable(back);
    }

    protected void goToEnding() {
        Intent intent = new Intent(this, EndingActivity.class);
        startActivity(intent);

        // Runs right after startActivity so the custom animation replaces the default transition.
        this.overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
    }

    protected void startGamePlay() {
        Intent intent = new Intent(this, GamePlayActivity.class);
        intent.putExtra("extra_stage", this.stage);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
    }

    /**
     * Passes the stage and the outcome to the result screen; the stage uses the same key that
     * onCreate reads.
     */
    protected void openResult(boolean isStageClear, boolean isLevelUp, int score) {
        Intent intent = new Intent(this, GameResultActivity.class);
        intent.putExtra("extra_stage", this.stage);
        intent.putExtra("extra_is_stage_clear", isStageClear);
        intent.putExtra("extra_is_level_up", isLevelUp);
        intent.putExtra("extra_score", score);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
    }

    protected void openGameStart() {
        Intent intent = new Intent(this, GameStartActivity.class);
        intent.putExtra("extra_stage", this.stage);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
    }

    protected void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
    }

    protected void openLevelUp(boolean clear) {
        Intent intent = new Intent(this, GameLevelUpActivity.class);
        intent.putExtra("extra_stage", this.stage);
        intent.putExtra("extra_is_stage_clear", clear);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A stage outside 0 to 22 makes the next line throw ArrayIndexOutOfBoundsException.
        this.stage = intent.getIntExtra("extra_stage", 1);
        this.levelId = levelIds[this.stage];
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        this.pauseMusic();

        super.onPause();
    }

    @Override
    protected void onResume() {
        this.resumeMusic();
        super.onResume();
    }

}
