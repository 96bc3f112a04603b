/*
 * Plays the ending sequence: two still pictures, then a looping video, then a way back home.
 * setupImages scales the first background to the screen width and puts the second picture's size
 * on both image views. Each tap on the text image swaps in the next step by replacing its click
 * listener: first showSecondEnding, then playEndingVideo. The first time the video completes, a
 * fade-in image appears, and when that fade ends a back button is shown that opens HomeActivity.
 * Back key presses are consumed throughout, and a music loop runs between onResume and onPause.
 */
package org.garvivo.android.catwhatif.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.VideoView;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.SoundManager;
import org.garvivo.android.catwhatif.common.AppUtils;
import org.garvivo.android.catwhatif.common.Logger;

public class EndingActivity extends Activity {

	private void initLayout() {
		setContentView(R.layout.activity_ending);
		setupImages();
	}
	
	private void setupImages() {
		Resources r = getResources();
		Drawable backDrawable = r.getDrawable(R.drawable.img_ending_01);
		int width = backDrawable.getIntrinsicWidth();
		int height = backDrawable.getIntrinsicHeight();
		int screenWidth = AppUtils.getScreenWidth(this);
		// Keeps the drawable's aspect ratio at full screen width; for example a 640x960 drawable
		// on a 1080-pixel-wide screen gives 960 * 1080 / 640 = 1620. Multiplying before dividing
		// keeps integer truncation to the final step.
		int screenHeight = height * screenWidth / width;
		ImageView backImage = findViewById(R.id.ImageBack);
		backImage.setLayoutParams(new LayoutParams(screenWidth, screenHeight));
		backImage.setImageDrawable(backDrawable);
		
		Drawable textDrawable = r.getDrawable(R.drawable.img_ending_01_text);
		ImageView textImage = findViewById(R.id.ImageBack2);
		// Uses the same width and height as the background so the text overlay covers the same
		// box.
		textImage.setLayoutParams(new LayoutParams(screenWidth, screenHeight));
		textImage.setImageDrawable(textDrawable);
		textImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSecondEnding();
			}
		});
	}
	
	/**
	 * 2枚目の絵を表示します
	 */
	private void showSecondEnding() {
		Resources r = getResources();
		Drawable backDrawable = r.getDrawable(R.drawable.img_ending_02);
		ImageView backImage = findViewById(R.id.ImageBack);
		// Only the drawables change; the layout params sized from the first background in
		// setupImages stay in place.
		backImage.setImageDrawable(backDrawable);
		
		Drawable textDrawable = r.getDrawable(R.drawable.img_ending_02_text);
		ImageView textImage = findViewById(R.id.ImageBack2);
		textImage.setImageDrawable(textDrawable);
		// Replacing the listener makes the next tap advance to the video instead of reloading this
		// second picture.
		textImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playEndingVideo();
			}
		});
	}
	
	/**
	 * 最後の動画再生と、終了メッセージを表示します
	 */
	private void playEndingVideo() {
		// Switches from the picture layouts to the third layout, which holds the video view.
		findViewById(R.id.LayoutFirst).setVisibility(View.GONE);
		findViewById(R.id.LayoutSecond).setVisibility(View.GONE);
		findViewById(R.id.LayoutThird).setVisibility(View.VISIBLE);
		
		String uriPath = "android.resource://" + getPackageName() + "/raw/shutterstock_v4258028";
		Uri uri = Uri.parse(uriPath);
		final VideoView videoView = findViewById(R.id.VideoEnding);
		videoView.setVideoURI(uri);
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Logger.log("onCompletion");
				// Rewinding and restarting on every completion makes the video loop indefinitely.
				videoView.seekTo(0);
				videoView.start();
				ImageView finImage = findViewById(R.id.ImageFin);
				// The visibility check limits the fade-in and back-button setup to the first
				// completion; later completions only restart the video.
				if (finImage.getVisibility() != View.VISIBLE) {
					Animation in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadein);
					finImage.setVisibility(View.VISIBLE);
					finImage.setAnimation(in);
					in.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The back button appears only after the fade-in ends, so it cannot be
							// tapped while the end image is still fading.
							ImageButton backButton = findViewById(R.id.ButtonBack);
							backButton.setVisibility(View.VISIBLE);
							backButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Finishing first keeps this activity off the back stack, and
									// the transition override follows startActivity so it applies
									// to this switch.
									finish();
									Intent i = new Intent(EndingActivity.this, HomeActivity.class);
									startActivity(i);
									overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
								}
							});
						}
					});
				}
			}
		});
		
		// Starts the first playback; the looping itself is handled by the completion listener.
		videoView.start();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consuming Back on key down means the ending can be left only through the back button.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initLayout();
		// Hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
	}
	
    @Override
    protected void onPause() {
		// Stops the loop started in onResume so it does not keep playing in the background.
		SoundManager.getInstance().stopLoop();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
		SoundManager.getInstance().playLoop(getApplicationContext(), R.raw.game_maoudamashii_5_town24, true);
        super.onResume();
    }

	@Override
	protected void onStart() {
		super.onStart();
	}
}
