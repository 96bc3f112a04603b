/*
 * Shows the screen before a stage starts: the stage and level as digit images, up to ten star
 * icons and a countdown to the next star. Stars are play tokens that come back one per 180-second
 * slot, up to a maximum that depends on the level. PrefStore holds both the star count and the
 * start time of the current slot. On each resume the count is rebuilt from the time since that
 * start, then a Handler runs onTimerTick once a second until the stock is full, and pause cancels
 * those ticks. Starting a game spends one star, and a rewarded video adds four, capped at the
 * maximum.
 */
package org.garvivo.android.catwhatif.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.common.BannerLoader;
import org.garvivo.android.catwhatif.common.RewardedAdManager;
import org.garvivo.android.catwhatif.common.PrefStore;
import org.garvivo.android.catwhatif.ScoreUtils;

public class GameStartActivity extends BaseActivity {

    /**
     * Label that shows either the mm:ss countdown or FULL.
     */
    private TextView timerText;

    /**
     * Seconds left until the next star while the timer runs, counted down from 180. The start
     * button reads it to keep the progress of the current slot, and a reward that fills the stock
     * sets it to 0.
     */
    private int countdownSeconds;

    /**
     * Created in onCreate and set to null in onDestroy. Each message it receives runs one timer
     * tick, and what = 0 is the only message posted, so removeMessages(0) stops the loop.
     */
    private Handler timerHandler;

    /**
     * Star icons in the order of starIds; showStock makes the first n of them visible.
     */
    private ImageView[] starViews = new ImageView[10];

    /**
     * Digit images for the stage number, indexed by the digit 0 to 9.
     */
    private static final int[] stageImages =
            new int[] {
                    R.drawable.img_font_stage_00,
                    R.drawable.img_font_stage_01,
                    R.drawable.img_font_stage_02,
                    R.drawable.img_font_stage_03,
                    R.drawable.img_font_stage_04,
                    R.drawable.img_font_stage_05,
                    R.drawable.img_font_stage_06,
                    R.drawable.img_font_stage_07,
                    R.drawable.img_font_stage_08,
                    R.drawable.img_font_stage_09,
            };

    /**
     * Digit images for the level number, indexed the same way as stageImages.
     */
    private static final int[] scoreImages =
            new int[] {
                    R.drawable.img_font_score_00,
                    R.drawable.img_font_score_01,
                    R.drawable.img_font_score_02,
                    R.drawable.img_font_score_03,
                    R.drawable.img_font_score_04,
                    R.drawable.img_font_score_05,
                    R.drawable.img_font_score_06,
                    R.drawable.img_font_score_07,
                    R.drawable.img_font_score_08,
                    R.drawable.img_font_score_09,
            };

    /**
     * View ids of the ten star icons in index order.
     */
    private static final int[] starIds =
            new int[] {
                    R.id.ImageStar1,
                    R.id.ImageStar2,
                    R.id.ImageStar3,
                    R.id.ImageStar4,
                    R.id.ImageStar5,
                    R.id.ImageStar6,
                    R.id.ImageStar7,
                    R.id.ImageStar8,
                    R.id.ImageStar9,
                    R.id.ImageStar10,
            };

    /**
     * Builds the screen once from onCreate: digits, star views and the three button handlers. Star
     * counts and the timer are filled in later by onResume.
     */
    private void initLayout() {
        setContentView(R.layout.activity_game_start);

        timerText = findViewById(R.id.TextRecoverTime);
        fitBackgroundToScreen();

        // getStage() and getLevelId() must be 0 to 99, because each is split into two digits and
        // each digit indexes a 10-entry image table. Example: stage 37 shows images 3 and 7.
        int tenStage = getStage() / 10;
        int unitStage = getStage() % 10;
        ImageView stageTenView = findViewById(R.id.ImageStage10);
        ImageView stageUnitView = findViewById(R.id.ImageStage01);
        stageTenView.setImageResource(stageImages[tenStage]);
        stageUnitView.setImageResource(stageImages[unitStage]);

        int tenScore = getLevelId() / 10;
        int unitScore = getLevelId() % 10;
        ImageView scoreTenView = findViewById(R.id.ImageScore10);
        ImageView scoreUnitView = findViewById(R.id.ImageScore01);
        scoreTenView.setImageResource(scoreImages[tenScore]);
        scoreUnitView.setImageResource(scoreImages[unitScore]);

        // A level below 10 shows a single digit. For example, level 7 hides the tens image and
        // shows only 7.
        if(tenScore == 0) {
            scoreTenView.setVisibility(View.GONE);
        } else {
            scoreTenView.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.ButtonStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int star = PrefStore.getInstance().getStar();
                // A tap does nothing when no star is left, matching the disabled image that
                // showStock sets.
                if(star > 0) {
                    long offset = 0;
                    // Below the maximum a countdown is running, and 180 - countdownSeconds is the
                    // time already spent in the current slot. Example: 120 seconds left gives an
                    // offset of 60000 ms, so the stored time lies 60 s in the past and the next
                    // restore computes 120 seconds left again.
                    if(star != getMaxStock()) {
                        offset = (180 - countdownSeconds)*1000L;
                    } else {
                        // 最大値の場合には、最後にスターを取得した時間がないので0秒
                    }

                    // The new count and reference time are stored before the screen is left,
                    // because restoreRecoverTime reads both on the next resume.
                    PrefStore.getInstance().setStar(star-1);
                    PrefStore.getInstance().setLastStarUsedTime(System.currentTimeMillis()-offset);

                    setPlayMusic(false);
                    finish();
                    startGamePlay();
                }
            }
        });

        findViewById(R.id.ButtonRewardVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRewardVideo();
            }
        });

        // Filled here in onCreate so that showStock, first called from onResume, finds every view.
        for (int index = 0; index < 10; index++) {
            starViews[index] = findViewById(starIds[index]);
        }

        findViewById(R.id.ButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitScreen();
            }
        });
    }

    /**
     * Shows the reward button as disabled and switches it to its normal image once the ad manager
     * reports a loaded ad. On failure the disabled image stays.
     */
    private void loadRewardAd() {
        final ImageButton rewardBtn = findViewById(R.id.ButtonRewardVideo);
        rewardBtn.setImageResource(R.drawable.btn_reward_disable);

        RewardedAdManager.LoadCallback callback = new RewardedAdManager.LoadCallback() {
            @Override
            public void onLoaded() {
                rewardBtn.setImageResource(R.drawable.btn_reward_selector);
            }

            @Override
            public void onFailed() {
            }
        };

        RewardedAdManager.getInstance().preload(this, callback);
    }

    /**
     * A reward adds four stars. Example with maximum 10 and 3 stars: 7 is stored and the running
     * countdown is left as it is. With 8 stars, 12 is capped to 10, FULL is shown and
     * countdownSeconds becomes 0, so a pending tick drops to -1, takes its full branch, stores the
     * maximum and posts no further tick.
     */
    private void showRewardVideo() {
        RewardedAdManager.getInstance().showAd(GameStartActivity.this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem reward) {
                RewardedAdManager.getInstance().disable();

                int max = getMaxStock();
                int stock = PrefStore.getInstance().getStar() + 4;
                if(stock >= max) {
                    showStock(max);
                    setTimerText("FULL");
                    countdownSeconds = 0;
                    PrefStore.getInstance().setStar(max);
                } else {
                    showStock(stock);
                    PrefStore.getInstance().setStar(stock);
                }
            }
        });
    }

    /**
     * Removes any pending tick so the loop stops; does nothing once clearHandler has set the
     * handler to null.
     */
    private void cancelTimer() {
        if(timerHandler != null) {
            timerHandler.removeMessages(0);
        }
    }

    /**
     * The reward panel is shown only when no star is left, and this is checked once per resume.
     */
    private void updateRewardLayout() {
        int star = PrefStore.getInstance().getStar();
        if(star == 0) {
            findViewById(R.id.LayoutRewardViedeo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.LayoutRewardViedeo).setVisibility(View.GONE);
        }
    }

    /**
     * Called on every resume. A full stock shows FULL and starts no timer. Otherwise each whole
     * 180-second slot since the stored reference time adds a star, and the leftover time sets the
     * countdown. Example: 450 s elapsed gives 2 slots and 90 s over, so two stars are added and
     * the countdown starts from 90 (01:30).
     */
    private void restoreRecoverTime() {
        int level = ScoreUtils.getLevelForScore(PrefStore.getInstance().getExperience());
        int max = ScoreUtils.getMaxStars(level);

        int star = PrefStore.getInstance().getStar();
        if(star == max) {
            showStock(max);
            setTimerText("FULL");
            return;
        }

        // 最後にスターを使った時間を読み込む
        long lastTime = PrefStore.getInstance().getLastStarUsedTime();
        long curTime = System.currentTimeMillis();
        // Math.abs keeps the elapsed time non-negative even when the clock now reads earlier than
        // the stored time.
        long elapsedTime = Math.abs(curTime - lastTime);
        long slotMsec = 3 * 60 * 1000;

        // 経過時間から今のストック数を計算する(スロット数)
        int slotCount = (int) (elapsedTime / slotMsec);
        star += slotCount;
        // 現在のストック数を表示する
        if(star >= max) {
            showStock(max);
            setTimerText("FULL");
            star = max;
        } else {
            showStock(star);

            // 残差/スロット数からを割り出す
            long remain = elapsedTime - (slotCount * slotMsec);
            int remainSec = 180 - (int) (remain / 1000);
            countdownSeconds = remainSec;
            // This value is replaced at once by the immediate tick below, which counts down by one
            // and posts the next tick a second later; 90 thus becomes 89 right away.
            showCountdown(remainSec);

            // カウントダウンを再開する
            onTimerTick();
        }

        // Stored only when at least one star was gained; the reference time then becomes the start
        // of the current slot, so its elapsed part is kept.
        if(slotCount > 0) {
            PrefStore.getInstance().setStar(star);
            PrefStore.getInstance().setLastStarUsedTime(curTime - elapsedTime % slotMsec);
        }
    }

    // ------------------------- timer
    private void onTimerTick() {
        // Runs once per second from the handler. Above zero it only redraws. At zero it grants a
        // star and then either stops at the maximum or restarts the 180-second slot, storing the
        // new count and the current time as the slot's start.
        countdownSeconds--;
        if(countdownSeconds > 0) {
            showCountdown(countdownSeconds);
        } else {
            // 0秒になるので、スターの個数をインクリメント
            int max = getMaxStock();
            int stock = PrefStore.getInstance().getStar() + 1;

            if (stock >= max) {
                showStock(max);
                setTimerText("FULL");
                PrefStore.getInstance().setStar(max);
                PrefStore.getInstance().setLastStarUsedTime(System.currentTimeMillis());
                // Returning here skips the next post, so the loop ends once the stock is full.
                return;
            }
            showStock(stock);

            // カウントダウンをリセット
            countdownSeconds = 180;
            showCountdown(180);

            PrefStore.getInstance().setStar(stock);
            PrefStore.getInstance().setLastStarUsedTime(System.currentTimeMillis());
        }

        // Posting what = 0 keeps one tick chain alive. onPause removes it, and onResume starts a
        // fresh chain through restoreRecoverTime when the stock is not full.
        timerHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Formats seconds as mm:ss; for example, 125 becomes 02:05.
     */
    private void showCountdown(int sec) {
        int min = sec / 60;
        sec %= 60;

        String text = String.format("%02d:%02d", min, sec);
        setTimerText(text);
    }

    private void setTimerText(String msg) {
        timerText.setText(msg);
    }

    // ------------------------- star
    private void showStock(int star) {
        // Shows the first star icons and hides the rest. A count above ten shows all ten, and zero
        // hides them all.
        for (int index = 0; index < 10; index++) {
            if(index < star) {
                starViews[index].setVisibility(View.VISIBLE);
            } else {
                starViews[index].setVisibility(View.GONE);
            }
        }

        // With no stars the start button gets the disabled image; the click handler still checks
        // the stored count itself.
        ImageButton playBtn = findViewById(R.id.ButtonStart);
        int imgId = (star == 0) ? R.drawable.btn_start_stage_disable : R.drawable.btn_start_selector;
        playBtn.setBackgroundResource(imgId);
    }

    // ------------------------- handler
    private void initHandler() {
        // The no-argument Handler binds to the looper of the creating thread, here the main thread
        // that runs onCreate, so ticks update views on the UI thread.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onTimerTick();

                super.handleMessage(msg);
            }
        };
    }

    /**
     * Closes the screen with the app's open/exit transition; used by both the back button and the
     * back key.
     */
    private void exitScreen() {
        finish();
        overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
    }

    /**
     * Maximum stars for the level derived from stored experience; restoreRecoverTime computes the
     * same value inline.
     */
    private int getMaxStock() {
        int level = ScoreUtils.getLevelForScore(PrefStore.getInstance().getExperience());
        return  ScoreUtils.getMaxStars(level);
    }

    private void initExtras(){

    }

    /**
     * Called from onDestroy. Nulling the handler after cancelling keeps a later cancelTimer call
     * harmless.
     */
    private void clearHandler() {
        cancelTimer();
        timerHandler = null;
    }

    // ------------------------- activity lifecycle
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key-down and consumed, so it closes the screen with the same
        // transition as the back button.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
                exitScreen();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and the handler are created here so that both exist before onResume first uses
        // them.
        initLayout();
        initHandler();
        new BannerLoader(this).load();
        initExtras();
    }

    @Override
    protected void onDestroy () {
        clearHandler();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stopping ticks while paused keeps at most one chain running, and the time away is
        // recovered from the stored reference on resume.
        cancelTimer();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // restoreRecoverTime runs first because it may store recovered stars, which
        // updateRewardLayout then reads.
        restoreRecoverTime();
        updateRewardLayout();
        loadRewardAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
