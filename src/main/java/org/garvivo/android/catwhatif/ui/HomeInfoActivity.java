/*
 * Shows the info screen: links to more apps, news, a review page and games, two openLine targets,
 * four cross-promoted apps, and a back button. Every clickable view gets its own
 * ButtonClickListener, which picks its action from the clicked view's id. All branches except Back
 * record the click with AppUtils.trackClick before acting. An interstitial is loaded in onCreate
 * and shown when the games button is pressed.
 */
package org.garvivo.android.catwhatif.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.common.AppUtils;
import org.garvivo.android.catwhatif.common.BannerAd;
import org.garvivo.android.catwhatif.common.InterstitialLoader;

public class HomeInfoActivity extends HomeBaseActivity
{
	/**
	 * Created and loaded in onCreate; the games click handler uses it, so that click relies on
	 * onCreate having run.
	 */
	private InterstitialLoader adHelper = null;
	
    protected void onCreate(Bundle savedInstanceState)
    {
    	setupButtons();

        final BannerAd bannerAd = new BannerAd(this);
        bannerAd.loadDefaultBanner();
    	
        adHelper = new InterstitialLoader(this);
		adHelper.load();

        showAd();

        super.onCreate(savedInstanceState);
    }

    private void setupButtons()
	{
    	// The content view has to be set before the findViewById calls below, which would
    	// otherwise return null.
    	setContentView(R.layout.activity_info);
        applyTopInset(AppUtils.getTopInset(this));

    	findViewById(R.id.ImageApps).setOnClickListener(new ButtonClickListener());
    	findViewById(R.id.ImageNews).setOnClickListener(new ButtonClickListener());
    	findViewById(R.id.ImageReview).setOnClickListener(new ButtonClickListener());

        ImageView gamesButton = findViewById(R.id.ImageGames);
        // When games are unavailable, the button gets no listener and is made INVISIBLE, which
        // keeps its space in the layout.
        if(AppUtils.isGamesAvailable()) {
            gamesButton.setOnClickListener(new ButtonClickListener());
        } else {
            gamesButton.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.ButtonLine1).setOnClickListener(new ButtonClickListener());
        findViewById(R.id.ButtonLine2).setOnClickListener(new ButtonClickListener());

        // - cross promotion
        findViewById(R.id.ImageCatBattery).setOnClickListener(new ButtonClickListener());
        findViewById(R.id.ImageCatPhotoMemo).setOnClickListener(new ButtonClickListener());
        findViewById(R.id.ImagePesoClock).setOnClickListener(new ButtonClickListener());
        findViewById(R.id.ImagePesoSpin).setOnClickListener(new ButtonClickListener());

    	findViewById(R.id.ButtonBack).setOnClickListener(new ButtonClickListener());
	}

	@Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Back key-down is consumed; it closes the screen just as the back button does,
        // with music off and the same transition.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        finish();
	        setPlayMusic(false);
	        overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
	        return true;
	    }
	    return super.dispatchKeyEvent(event);
    }

    /**
     * Dispatches on the view id with an early return in each branch, so one action at most runs
     * per click, and an id that matches no check does nothing. A new button needs both a
     * setOnClickListener call in setupButtons and a branch here.
     */
    private class ButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
        	final int id = v.getId();
            if(id == R.id.ImageApps) {
                AppUtils.trackClick(getApplicationContext());
                String url = "https://maker.example/lite/market.php?from=catwhatif&type=pub&val=peso.apps.pub.arts";
                AppUtils.openUrl(HomeInfoActivity.this, url);
                return;
            }

            if(id == R.id.ImageNews) {
                AppUtils.trackClick(getApplicationContext());
                AppUtils.openNews(HomeInfoActivity.this);
                return;
            }

            if(id == R.id.ImageReview) {
                AppUtils.trackClick(getApplicationContext());
                String url = "https://maker.example/lite/market.php?from=catwhatif&type=detail&val=org.garvivo.android.catwhatif";
                AppUtils.openUrl(HomeInfoActivity.this, url);
                return;
            }

            if(id == R.id.ImageGames) {
                AppUtils.trackClick(getApplicationContext());
                // The interstitial is shown with a null callback; what happens when no ad is ready
                // is left to showAdOrFallback.
                adHelper.showAdOrFallback(null);
                return;
            }

            if(id == R.id.ButtonLine1) {
                AppUtils.trackClick(getApplicationContext());
                // The two openLine buttons differ only in the number passed.
                AppUtils.openLine(HomeInfoActivity.this, 1040279);
                return;
            }
            if(id == R.id.ButtonLine2) {
                AppUtils.trackClick(getApplicationContext());
                AppUtils.openLine(HomeInfoActivity.this, 1053586);
                return;
            }

            if(id == R.id.ImageCatBattery) {
                AppUtils.trackClick(getApplicationContext());
                String url = "https://maker.example/lite/market.php?from=catwhatif&type=detail&val=org.garvivo.android.catbattery";
                AppUtils.openUrl(HomeInfoActivity.this, url);
                return;
            }
            if(id == R.id.ImageCatPhotoMemo) {
                AppUtils.trackClick(getApplicationContext());
                String url = "https://maker.example/lite/market.php?from=catwhatif&type=detail&val=org.garvivo.android.catphotomemo";
                AppUtils.openUrl(HomeInfoActivity.this, url);
                return;
            }
            if(id == R.id.ImagePesoClock) {
                AppUtils.trackClick(getApplicationContext());
                String url = "https://maker.example/lite/market.php?from=catwhatif&type=detail&val=org.garvivo.android.pesoclocklite";
                AppUtils.openUrl(HomeInfoActivity.this, url);
                return;
            }
            if(id == R.id.ImagePesoSpin) {
                AppUtils.trackClick(getApplicationContext());
                String url = "https://maker.example/lite/market.php?from=catwhatif&type=detail&val=org.garvivo.android.pesomawashi";
                AppUtils.openUrl(HomeInfoActivity.this, url);
                return;
            }

            // Unlike the other branches, the back button records no click.
            if(id == R.id.ButtonBack) {
                setPlayMusic(false);
                finish();

                overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
                return;
            }
        }
    }
}
