/*
 * Reads the clear flag, level-up flag and score from the starting intent, shows the matching
 * result and peso images with an animation, and prints the score against the level id. An
 * interstitial is loaded in onCreate, and its close callback runs NextScreenRunnable. Tapping the
 * peso image either shows a review dialog or asks for the ad, running NextScreenRunnable when none
 * is available. NextScreenRunnable picks the next screen and finishes this one.
 */
package org.garvivo.android.catwhatif.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.ScoreUtils;
import org.garvivo.android.catwhatif.SoundManager;
import org.garvivo.android.catwhatif.common.BannerLoader;
import org.garvivo.android.catwhatif.common.InterstitialLoader;
import org.garvivo.android.catwhatif.common.PrefStore;

/**
 * Shows success or miss from the extras, then moves on to the level-up, game over or stage clear
 * after the interstitial step.
 */
public class GameResultActivity extends BaseActivity 
{
	private boolean stageClear;
	private boolean levelUp;

	private int score;
    private InterstitialLoader transitionHelper;
    
	private void setupView()
    {
		setContentView(R.layout.activity_game_result);
        
        //背景設定
        fitBackgroundToScreen();
                
        //成功 or 失敗に応じて  結果とペソを設定        
        ImageView resultImage = findViewById(R.id.ImageResult);
        ImageView pesoImage = findViewById(R.id.ImageResultPeso);
        
        int pesoId = 0; 
        
        if (stageClear)
        {
        	resultImage.setImageResource(R.drawable.img_font_success);
        	pesoId = R.drawable.img_result_success;
        }
        else
        {
        	resultImage.setImageResource(R.drawable.img_font_miss);
        	pesoId = R.drawable.img_result_miss;
        }
        pesoImage.setImageResource(pesoId);
        
        //結果画像をアニメーションさせる
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_result);
        resultImage.startAnimation(anim);
        
        //ペソをタップしたら次へ
        ImageView peso = findViewById(R.id.ImageResultPeso);
        peso.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                int count = PrefStore.getInstance().getCountForReview();
                
                // The review dialog shows only for a cleared stage 7 with a stored count of -2; in
                // that case this tap starts no screen change.
                if(stageClear && count != -1 && getStage() == 7 && count == -2)
                {
                    //レビューの表示
                    ScoreUtils.showReviewDialog(GameResultActivity.this, null);
                }
                else
                {
                	transitionHelper.showAdOrFallback(new InterstitialLoader.InterstitialListener() 
                    {
				    	@Override
						public void onShown() 
						{
						}
				    	
						@Override
						public void onUnavailable() 
						{
							// Without an ad the next screen opens directly from the tap.
							new NextScreenRunnable().run();
						}
                    });                	
                }
            }
        });
		
		//結果テキスト設定
        String scoreText = String.format(getString(R.string.result_score), score, getLevelId());
		TextView tv = findViewById(R.id.TextResult);
		tv.setText(scoreText);
    }
    
    /**
     * Checks level-up first. Otherwise a miss plays a sound and goes to the game start screen, and
     * a clear of any stage but 22 plays another sound and goes home. This activity finishes in
     * every case.
     */
    private class NextScreenRunnable implements Runnable 
    {
	    @Override
	    public void run() 
	    {
	    	// A level-up goes to the level-up screen whatever the stage result, passing whether the stage
	    	// was cleared.
	    	if(levelUp)
	    	{
	    		openLevelUp(stageClear);
	    	}
	    	else
	    	{
                if (!stageClear)
                {
                    SoundManager.getInstance().playOneShot(getApplicationContext(), R.raw.cat_cry1);
                	
                	// Keeps the stage loop playing into the game start screen.
                	setPlayMusic(false);
                	openGameStart();
                }
                else
                {
                    // Clearing stage 22, the last entry in the stage color tables, goes to the
                    // clear screen instead of stage clear.
                    if (getStage() == 22)
                    {
                    	openLevelUp(true);
                    }
                    else
                    {
                        SoundManager.getInstance().playOneShot(getApplicationContext(), R.raw.cat_cry2);
                        goHome();
                    }
                }
	    	}
            
    		finish();
	    }
    }
    
    /**
     * Consumes the back key press, so back does not close this screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        if(event.getAction() == KeyEvent.ACTION_DOWN) 
        {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
            {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        
        stageClear = intent.getBooleanExtra("extra_is_stage_clear", false);
        levelUp = intent.getBooleanExtra("extra_is_level_up", false);
        score = intent.getIntExtra("extra_score", 0);

        // setupView reads stageClear and score, so the extras must be read first.
        setupView();
        
        //バナー広告
    	BannerLoader bannerHelper = new BannerLoader(this);
    	bannerHelper.load();

    	//トランジション
        transitionHelper = new InterstitialLoader(this);        
    	// Closing the interstitial also runs NextScreenRunnable.
    	transitionHelper.loadAndShow(new InterstitialLoader.CloseCallback() {
			@Override
			public void onClosed() 
			{
				new NextScreenRunnable().run();
			}
		});
    }
}
