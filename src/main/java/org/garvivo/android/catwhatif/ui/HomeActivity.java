/*
 * Runs the home screen. It shows experience and level, the stage buttons unlocked so far, the high
 * score, and a row of stars that refill one every three minutes; it also opens the story, how-to
 * and level screens. onResume reloads stored progress into exScore and level before the update
 * methods read them, so loadProgress has to run first. The star countdown is shared by
 * updateRecoverTime, which works it out from the stored last-use time, and tickRecoverTimer, which
 * a Handler calls back once a second. onPause cancels the pending message and onResume starts the
 * countdown again.
 */
package org.garvivo.android.catwhatif.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.ResourceIds;
import org.garvivo.android.catwhatif.ScoreUtils;
import org.garvivo.android.catwhatif.common.AppUtils;
import org.garvivo.android.catwhatif.common.BackgroundRunner;
import org.garvivo.android.catwhatif.common.BannerAd;
import org.garvivo.android.catwhatif.common.InterstitialLoader;
import org.garvivo.android.catwhatif.common.PrefStore;
import org.garvivo.android.catwhatif.common.UpdateChecker;

public class HomeActivity extends HomeBaseActivity
{
    /**
     * Created and loaded in onCreate, then used by onResume to show an interstitial, so onResume
     * relies on onCreate having run first.
     */
    private InterstitialLoader adHelper = null;

    /**
     * Index i holds the button for stage i + 1. The array length sets how many stages
     * setupStageButtons wires and updateStageButtons shows or hides.
     */
    private static final int[] stageButtonIds = new int[] {
            R.id.ImageStage01, R.id.ImageStage02, R.id.ImageStage03,
            R.id.ImageStage04, R.id.ImageStage05, R.id.ImageStage06,
            R.id.ImageStage07, R.id.ImageStage08, R.id.ImageStage09,
            R.id.ImageStage10, R.id.ImageStage11, R.id.ImageStage12,
            R.id.ImageStage13, R.id.ImageStage14, R.id.ImageStage15,
            R.id.ImageStage16, R.id.ImageStage17, R.id.ImageStage18,
            R.id.ImageStage19, R.id.ImageStage20, R.id.ImageStage21,
            R.id.ImageStage22,
    };
    private static final int[] starIds = new int[] {
            R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4, R.id.ImageStar5,
            R.id.ImageStar6, R.id.ImageStar7, R.id.ImageStar8, R.id.ImageStar9, R.id.ImageStar10,
    };
    /**
     * Filled from starIds in initViews. Its length of ten matches the fixed loop bounds in
     * initViews and showStars.
     */
    private ImageView[] starViews = new ImageView[10];

    /**
     * Written by loadProgress on every resume and read by updateProgress. level is derived from
     * this score and must be at least 1, because updateProgress indexes ResourceIds.ids with level
     * - 1.
     */
    private int exScore;
    private int level;

    private Handler timerHandler;
    /**
     * Seconds until the next star, shared by updateRecoverTime and tickRecoverTimer; each tick
     * decrements it first and then displays it.
     */
    private int secondsLeft;
    private TextView recoverTimeText;

    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only the key-down of Back opens the exit dialog and is consumed; the key-up and every
        // other key go to the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void initTimerHandler()
    {
        // A Handler built without a Looper binds to the thread that creates it, here the UI thread
        // in onCreate, so tickRecoverTimer runs there and may touch views. Every message triggers
        // exactly one tick, whatever its content.
        timerHandler = new Handler() {
            public void handleMessage(Message msg)
            {
                tickRecoverTimer();

                super.handleMessage(msg);
            }
        };
    }

    private void loadProgress()
    {
        exScore = PrefStore.getInstance().getExperience();
        level = ScoreUtils.getLevelForScore(exScore);
    }

    private void setupBalloonButton()
    {
        View button = findViewById(R.id.ButtonBallon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AppUtils.openBalloon(HomeActivity.this);
            }
        });
    }

    /**
     * Views, listeners and ads are set up before super.onCreate is called.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        initViews();

        initTimerHandler();

        // banner ad
        final BannerAd bannerAd = new BannerAd(this);
        bannerAd.loadDefaultBanner();

        // interstitial ad
        adHelper = new InterstitialLoader(this);
        adHelper.load();

        // first launch
        if(PrefStore.getInstance().isFirstLaunch()) {
            // The flag is cleared at once, so the delayed task opens the first how-to screen only
            // once. Music is switched off before that screen opens.
            PrefStore.getInstance().setFirstLaunchDone();
            BackgroundRunner.postDelayed(new BackgroundRunner.DelayedTask() {
                @Override
                public void run()
                {
                    setPlayMusic(false);
                    openFirstHowTo();
                }
            }, 1000);
        }

        setupBalloonButton();

        showAd();

        // check update
        new UpdateChecker().checkAsync(this);

        // show review dialog
        countAppLaunch();

        super.onCreate(savedInstanceState);
    }

    protected void onResume()
    {
        // loadProgress must come first because updateProgress, updateRecoverTime and the timer
        // read exScore and level. updateRecoverTime also restarts the countdown that onPause
        // cancelled.
        loadProgress();
        updateProgress();
        updateStageButtons();
        updateRecoverTime();
        updateHighScore();

        PrefStore.getInstance().setLastLaunchTime(System.currentTimeMillis());

        super.onResume();

        if(PrefStore.getInstance().isFirstLaunch()) {
            PrefStore.getInstance().setFirstLaunchDone();
            setPlayMusic(false);
            openHowTo();
        }

        // ads : stage 10
        if(PrefStore.getInstance().getClearedStage() >= 9) {
            // With nine or more stages cleared, the interstitial is shown on a resume only when
            // getRandomInt returns 0, and it gets no callback.
            int random = AppUtils.getRandomInt(3, -1);
            if(random == 0) {
                adHelper.showAdOrFallback(null);
            }
        }
    }

    protected void onStart()
    {
        super.onStart();
    }

    private void initViews()
    {
        setContentView(R.layout.activity_home);

        for(int i = 0; i < 10; i++) {
            starViews[i] = findViewById(starIds[i]);
        }

        recoverTimeText = findViewById(R.id.TextRecoverTime);

        applyTopInset(AppUtils.getTopInset(this));

        setupStageButtons();

        // how to
        View howToButton = findViewById(R.id.ButtonHowTo);
        howToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setPlayMusic(false);
                openHowTo();
            }
        });

        // level
        View levelButton = findViewById(R.id.ImageLevel);
        levelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setPlayMusic(false);
                openLevelSelect();
            }
        });
    }

    private void setupStageButtons()
    {
        for(int i = 0, l = stageButtonIds.length; i < l; i++) {
            View view = findViewById(stageButtonIds[i]);
            // The stage number is stored as the view's tag and read back in the click handler, so
            // one listener shape serves all 22 buttons. A click sends the number to
            // GameStoryActivity as extra_stage.
            final int stageNo = i + 1;
            view.setTag(stageNo);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Integer tag = (Integer)v.getTag();
                    Intent intent = new Intent(HomeActivity.this, GameStoryActivity.class);
                    intent.putExtra("extra_stage", tag.intValue());
                    startActivity(intent);

                    overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
                }
            });
        }
    }

    /**
     * Counts launches toward a review prompt, and a negative stored count skips counting
     * altogether. Otherwise the count is raised by one and saved, but once it reaches 5 the review
     * dialog is shown and the new count is not saved. For example, a stored 4 becomes 5, opens the
     * dialog, and stays 4 in the store.
     */
    private void countAppLaunch()
    {
        int count = PrefStore.getInstance().getCountForReview();
        if(count >= 0) {
            ++count;
            if(count >= 5) {
                ScoreUtils.showReviewDialog(this, null);
            } else {
                PrefStore.getInstance().setCountForReview(count);
            }
        }
    }

    protected void onPause()
    {
        // Removes the pending tick so the countdown does not run while the screen is hidden;
        // onResume recalculates the time from the store.
        cancelTimer();

        super.onPause();
    }

    protected void onStop()
    {
        super.onStop();
    }

    protected void onDestroy()
    {
        releaseTimer();
        super.onDestroy();
    }

    private void showExitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.app_exit_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    private void cancelTimer()
    {
        if(timerHandler != null) {
            // Only messages with what 0 are removed, which is the only kind tickRecoverTimer
            // sends.
            timerHandler.removeMessages(0);
        }
    }

    private void releaseTimer()
    {
        cancelTimer();
        timerHandler = null;
    }

    /**
     * Hidden when the stored high score is 0 or less. Otherwise the background colour steps up
     * every ten points: 1 to 9 get a fully transparent colour, then 10 to 19, 20 to 29 and 30 to
     * 39 each get their own, and 40 and above share the last one. For example, 25 falls in the
     * third band.
     */
    private void updateHighScore()
    {
        int score = PrefStore.getInstance().getHighScore();
        TextView scoreView = findViewById(R.id.TextHighScore);
        if(score > 0) {
            scoreView.setVisibility(View.VISIBLE);
            scoreView.setText("HIGHT SCORE\n" + score);
            String color;
            if(score <= 9) {
                color = "#00000000";
            } else if(score <= 19) {
                color = "#828282";
            } else if(score <= 29) {
                color = "#269513";
            } else if(score <= 39) {
                color = "#B78A10";
            } else {
                color = "#E14A07";
            }
            scoreView.setBackgroundColor(Color.parseColor(color));
        } else {
            scoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows experience, the level badge and, below the top level, a bar for progress inside the
     * current level. scoreLimits[level - 1] ends the current level, and the previous limit, or 0
     * at level 1, starts it. With limits 100 and 250 and an experience of 160, the text reads [ 60
     * / 150 ] and the bar is 100 dp times 60 / 150, about 40 dp wide.
     */
    private void updateProgress()
    {
        TextView scoreView = findViewById(R.id.TextScore);
        scoreView.setText("Ex: " + exScore);

        ImageView levelView = findViewById(R.id.ImageLevel);
        levelView.setImageResource(ResourceIds.ids[level - 1]);

        // At the last level, where level equals the number of badge images, there is no next
        // limit, so the bar and its text are hidden instead.
        if(level < ResourceIds.ids.length) {
            int prev;
            if(level == 1) {
                prev = 0;
            } else {
                prev = ScoreUtils.scoreLimits[level - 2];
            }
            int scoreWidth = ScoreUtils.scoreLimits[level - 1] - prev;
            int scoreProgress = (exScore - prev);
            TextView indicatorText = findViewById(R.id.TextIndicator);
            indicatorText.setText("[ " + scoreProgress + " / " + scoreWidth + " ]");
            ImageView indicatorView = findViewById(R.id.ImageIndicator);
            int indicatorWidth = AppUtils.dpToPx(getApplicationContext(), 100.0F);
            // Multiplying before dividing keeps the integer fraction from truncating to 0.
            int indicatorProgress = indicatorWidth * scoreProgress / scoreWidth;
            indicatorView.setLayoutParams(new RelativeLayout.LayoutParams(indicatorProgress, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            findViewById(R.id.LayoutIndicator).setVisibility(View.GONE);
            findViewById(R.id.TextIndicator).setVisibility(View.GONE);
        }
    }

    private void updateStageButtons()
    {
        // Stage buttons are revealed up to one past the cleared count: with 3 cleared, stages 1 to
        // 4 are visible. INVISIBLE rather than GONE keeps the space of locked buttons in the
        // layout.
        int cleared = PrefStore.getInstance().getClearedStage();
        for(int i = 0, l = stageButtonIds.length; i < l; i++) {
            View view = findViewById(stageButtonIds[i]);
            if(i <= cleared) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds the star count from the time since a star was last used, adding one star per full
     * 180000 ms, up to the level's maximum. For 400000 ms with 3 stored stars, 2 stars are
     * regained, giving 5, with 40000 ms already spent on the next one, so secondsLeft is 180 - 40
     * = 140. Math.abs counts a clock that moved backwards as elapsed time too.
     */
    private void updateRecoverTime()
    {
        int maxStars = ScoreUtils.getMaxStars(level);
        int savedStar = PrefStore.getInstance().getStar();
        if(savedStar == maxStars) {
            showStars(maxStars);
            setRecoverText("FULL");
        } else {
            long oldTime = PrefStore.getInstance().getLastStarUsedTime();
            long newTime = System.currentTimeMillis();
            long timeDiff = Math.abs(newTime - oldTime);
            // one star recovers every 3 minutes
            int starDiff = (int)(timeDiff / 180000L);
            int star = savedStar + starDiff;
            if(star >= maxStars) {
                showStars(maxStars);
                setRecoverText("FULL");
                star = maxStars;
            } else {
                showStars(star);
                // The cast applies to the remainder before the division by 1000, so partial
                // seconds are dropped. Since the remainder is under 180000, the result stays
                // between 1 and 180.
                secondsLeft = 180 - (int)(timeDiff - starDiff * 180000L) / 1000;
                showCountdown(secondsLeft);
                // Calling the tick right away decrements once and schedules the next one; in the
                // example above, the display moves straight to 02:19.
                tickRecoverTimer();
            }
            // The store is written only when at least one whole star was regained. The stored time
            // keeps the part of the current three minutes that has passed.
            if(starDiff > 0) {
                PrefStore.getInstance().setStar(star);
                PrefStore.getInstance().setLastStarUsedTime(newTime - timeDiff % 180000L);
            }
        }
    }

    /**
     * Advances the countdown by one second. When secondsLeft reaches 0, one star is added to the
     * stored count and the last-use time is reset to now. The countdown then restarts at 180,
     * unless the stars are full: in that case FULL is shown and no further tick is scheduled, so
     * the loop stops on its own.
     */
    private void tickRecoverTimer()
    {
        --secondsLeft;
        if(secondsLeft > 0) {
            showCountdown(secondsLeft);
        } else {
            int maxStars = ScoreUtils.getMaxStars(level);
            int star = PrefStore.getInstance().getStar();
            ++star;
            if(star >= maxStars) {
                showStars(maxStars);
                setRecoverText("FULL");
                PrefStore.getInstance().setStar(maxStars);
                PrefStore.getInstance().setLastStarUsedTime(System.currentTimeMillis());
                return;
            } else {
                showStars(star);
                secondsLeft = 180;
                showCountdown(secondsLeft);
                PrefStore.getInstance().setStar(star);
                PrefStore.getInstance().setLastStarUsedTime(System.currentTimeMillis());
            }
        }
        // Re-arms the loop: the message with what 0 comes back through the Handler to this method
        // one second later.
        timerHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private void showCountdown(int secondsLeft)
    {
        // For 140 seconds this gives 2 and 20, shown as 02:20.
        int min = secondsLeft / 60;
        int sec = secondsLeft % 60;
        setRecoverText(String.format("%02d:%02d", min, sec));
    }

    private void setRecoverText(String text)
    {
        recoverTimeText.setText(text);
    }

    /**
     * Shows the first n star views and removes the rest from the layout. An n of 0 or less hides
     * all of them, and an n above ten shows all ten.
     */
    private void showStars(int n)
    {
        for(int i = 0; i < 10; i++) {
            if(i < n) {
                starViews[i].setVisibility(View.VISIBLE);
            } else {
                starViews[i].setVisibility(View.GONE);
            }
        }
    }
}
