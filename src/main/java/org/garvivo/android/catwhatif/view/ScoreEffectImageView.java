/*
 * Plays a one-shot 20-frame animation on this image. startEffect shows frame 0, and nextFrame then
 * moves on one frame every 50 ms through BackgroundRunner, with each step scheduling the next. On
 * reaching the last frame it clears playing and calls the listener. Calls to startEffect while the
 * animation is playing are ignored.
 */
package org.garvivo.android.catwhatif.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.common.BackgroundRunner;

public class ScoreEffectImageView extends ImageView {
    /**
     * Twenty frames at indices 0 to 19; the 19 checked in nextFrame is the last index.
     */
    private static final int[] effectFrames = {
            R.drawable.img_effect_pass_01,
            R.drawable.img_effect_pass_02,
            R.drawable.img_effect_pass_03,
            R.drawable.img_effect_pass_04,
            R.drawable.img_effect_pass_05,
            R.drawable.img_effect_pass_06,
            R.drawable.img_effect_pass_07,
            R.drawable.img_effect_pass_08,
            R.drawable.img_effect_pass_09,
            R.drawable.img_effect_pass_10,
            R.drawable.img_effect_pass_11,
            R.drawable.img_effect_pass_12,
            R.drawable.img_effect_pass_13,
            R.drawable.img_effect_pass_14,
            R.drawable.img_effect_pass_15,
            R.drawable.img_effect_pass_16,
            R.drawable.img_effect_pass_17,
            R.drawable.img_effect_pass_18,
            R.drawable.img_effect_pass_19,
            R.drawable.img_effect_pass_20,
    };

    public interface EffectListener {
        void onEffectEnd();
    }

    private int frame = 0;

    /**
     * Guards startEffect so a running animation is not restarted; it is cleared only when the last
     * frame is reached.
     */
    private boolean playing = false;

    private EffectListener listener = null;

    public ScoreEffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void nextFrame()
    {
        BackgroundRunner.postDelayed(new BackgroundRunner.DelayedTask() {
            @Override
            public void run() {
                // Increments before showing, so startEffect shows frame 0 and these tasks show 1
                // through 19. That takes 19 steps, about 950 ms plus scheduling delay.
                frame++;
                setImageResource(effectFrames[frame]);
                if (frame >= 19) {
                    playing = false;
                    if (listener != null) {
                        listener.onEffectEnd();
                    }
                } else {
                    setImageResource(effectFrames[frame]);
                    nextFrame();
                }
            }
        }, 50);
    }

    public void startEffect() {
        if (!this.playing) {
            // Resets the counter so each new run starts from the first frame.
            this.frame = 0;
            this.playing = true;
            this.setImageResource(effectFrames[0]);
            this.nextFrame();
        }
    }

    public void setOnEffectListener(EffectListener listener) {
        this.listener = listener;
    }
}
