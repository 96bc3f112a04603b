/*
 * Plays a six-frame score effect on this image view. start shows the first frame, and nextFrame
 * chains delayed tasks 50 ms apart, each advancing frameIndex until the last frame. At that point
 * running is cleared and the registered listener is told the effect ended. While a sequence is in
 * progress, the running flag makes start ignore further calls.
 */
package org.garvivo.android.catwhatif.view;

import android.content.Context;
import android.widget.ImageView;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.common.BackgroundRunner;

public class CardEffectImageView extends ImageView {
	
	public interface EffectListener {
		void onEffectEnd();
	}

	private static final int[] frameIds = {
		R.drawable.img_effect_score_01,
		R.drawable.img_effect_score_02,
		R.drawable.img_effect_score_03,
		R.drawable.img_effect_score_04,
		R.drawable.img_effect_score_05,
		R.drawable.img_effect_score_06,
	};
	
	private int frameIndex = 0;
	private boolean running = false;
	
	private EffectListener listener = null;
	
	public CardEffectImageView(Context context) {
		super(context);
	}

	private void nextFrame() {
		
		BackgroundRunner.postDelayed(new BackgroundRunner.DelayedTask() {
			
			@Override
			public void run() {
				frameIndex++;
				
				// フレームを表示
				setImageResource(frameIds[frameIndex]);
				// Index 5 is the last of the six frames, so the sequence ends after five delayed
				// steps, about 250 ms after start.
				if (frameIndex >= 5) {
					running = false;
					if (listener != null) {
						listener.onEffectEnd();
					}
				} else {
					setImageResource(frameIds[frameIndex]);
					nextFrame();
				}
			}
		}, 50L);
		
	}
	
	public void start() {
		
		if (!running) {
			frameIndex = 0;
			running = true;
			setImageResource(frameIds[frameIndex]);
			nextFrame();
		}
	}
	
	public void setOnEffectListener(EffectListener listener) {
		this.listener = listener;
	}
}
