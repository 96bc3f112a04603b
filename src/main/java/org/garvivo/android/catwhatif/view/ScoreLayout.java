/*
 * Shows a two-digit score and a two-digit norm as digit images inside an inflated ribbon layout,
 * with a heart effect overlay on top. The constructor inflates and wires the child views. Callers
 * then set size, margins and scale and call applyLayout, which only reads those stored fields.
 * setScore and setNorm split a value into tens and ones, pick drawables from the digit tables and
 * hide the tens image below 10. playEffect shows the overlay and starts it, and the overlay hides
 * itself when its effect ends.
 */
package org.garvivo.android.catwhatif.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.garvivo.android.catwhatif.R;

public class ScoreLayout extends FrameLayout {
	
	/**
	 * Index i holds the image for digit i, so a digit value is used directly as the index.
	 */
	private static final int scoreDigitIds[] = {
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
	
	private static final int normDigitIds[] = {
			R.drawable.img_font_norm_count_0,
			R.drawable.img_font_norm_count_1,
			R.drawable.img_font_norm_count_2,
			R.drawable.img_font_norm_count_3,
			R.drawable.img_font_norm_count_4,
			R.drawable.img_font_norm_count_5,
			R.drawable.img_font_norm_count_6,
			R.drawable.img_font_norm_count_7,
			R.drawable.img_font_norm_count_8,
			R.drawable.img_font_norm_count_9,	
	};

	private int width = 0;
	private int height = 0;
	private int leftMargin = 0;
	private int topMargin = 0;
	private float scale = 1.0f;

	private FrameLayout container = null;

	private ScoreEffectImageView effectView = null;
	private ImageView scoreTens = null;
	private ImageView scoreOnes = null;

	private ImageView normImage = null;
	private ImageView normTens = null;
	private ImageView normOnes = null;

	private int score = 0;
	
	public ScoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initViews();
	}

	private void initViews() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with no parent so it can be added here by addView and sized later in
		// applyLayout.
		container = (FrameLayout) inflater.inflate(R.layout.inflate_ribbon, null);

		scoreTens = container.findViewById(R.id.ImageNum10);
		scoreOnes = container.findViewById(R.id.ImageNum01);

		normImage = container.findViewById(R.id.ImageNorm);
		normTens = container.findViewById(R.id.ImageNorm10);
		normOnes = container.findViewById(R.id.ImageNorm01);
		this.addView(container);
		effectView = container.findViewById(R.id.EffectHeart);
		// Because the overlay is hidden when its effect ends, playEffect must make it visible
		// again before each start.
		effectView.setOnEffectListener(new ScoreEffectImageView.EffectListener() {
			@Override
			public void onEffectEnd() {
				effectView.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Call this after setSize, setLeftMargin, setTopMargin and setScale, since it only applies
	 * their stored values. Width and height stay 0 if setSize was never called.
	 */
	public void applyLayout() {
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.setMargins(leftMargin, topMargin, 0, 0);
		this.setLayoutParams(layoutParams);
		// One params object sized to the whole layout is shared by the ribbon and the effect
		// overlay, so both fill the same centered area.
		FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		container.setLayoutParams(childParams);
		effectView.setLayoutParams(childParams);
		
		// At scale 1.0 the inflated layout's own digit sizes are kept. Otherwise each image is
		// sized from its drawable: for example, a 40 by 50 digit at scale 1.5 becomes 60 by 75,
		// with fractions truncated.
		if (scale != 1.0f) {
			Resources res = getResources();
			
			{
				Drawable d = res.getDrawable(R.drawable.img_font_score_00);
				int w = d.getIntrinsicWidth();
				int h = d.getIntrinsicHeight();
				
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams((int)(w * scale), (int)(h * scale));
				
				scoreTens.setLayoutParams(l);
				scoreOnes.setLayoutParams(l);
			}
			
			{
				Drawable d = res.getDrawable(R.drawable.img_font_norm_count);
				int w = d.getIntrinsicWidth();
				int h = d.getIntrinsicHeight();
				
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams((int)(w * scale), (int)(h * scale));
				
				normImage.setLayoutParams(l);
			}
			
			{
				Drawable d = res.getDrawable(R.drawable.img_font_norm_count_0);
				int w = d.getIntrinsicWidth();
				int h = d.getIntrinsicHeight();
				
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams((int)(w * scale), (int)(h * scale));
				
				normTens.setLayoutParams(l);
				normOnes.setLayoutParams(l);
			}
		}
		
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public void playEffect() {
		if (effectView != null) {
			effectView.setVisibility(View.VISIBLE);
			effectView.startEffect();
		}
	}
	
	/**
	 * Going through setScore keeps the stored score and the digit images in step.
	 */
	public void incrementScore() {
		score++;
		setScore(score);
	}
	
	public int getScore() {
		return score;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	/**
	 * Only norms 0 to 99 map into the ten-entry table: 7 hides the tens image and shows 7, while
	 * 23 shows 2 and 3.
	 */
	public void setNorm(int norm) {

		normTens.setVisibility((norm < 10) ? View.GONE : View.VISIBLE);
		int tens = norm / 10;
		int ones = norm % 10;

		normTens.setImageResource(normDigitIds[tens]);
		normOnes.setImageResource(normDigitIds[ones]);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * The same 0 to 99 range holds here: 42 shows 4 and 2, and 5 hides the tens image and shows 5.
	 */
	public void setScore(int score) {
		this.score = score;
		scoreTens.setVisibility((this.score < 10) ? View.GONE : View.VISIBLE);
		int tens = this.score / 10;
		int ones = this.score % 10;
		scoreTens.setImageResource(scoreDigitIds[tens]);
		scoreOnes.setImageResource(scoreDigitIds[ones]);
	}
	
	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}
}
