/*
 * ImageView subclass that holds an ordered list of eleven capsule drawables, a frame position, a
 * running flag and an optional AnimListener, all set to their start values in the constructor.
 */
package org.garvivo.android.catwhatif.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.garvivo.android.catwhatif.R;

public class GachaAnimImageView extends ImageView {
	/**
	 * Repeated entries fill consecutive slots with the same image: the first image takes six slots
	 * and the last one takes three.
	 */
	private static final int[] capsuleImages = { 
			R.drawable.img_capsule_01,
			R.drawable.img_capsule_01,
			R.drawable.img_capsule_01,
			R.drawable.img_capsule_01,
			R.drawable.img_capsule_01,
			R.drawable.img_capsule_01,
			R.drawable.img_capsule_02,
			R.drawable.img_capsule_03,
			R.drawable.img_capsule_04,
			R.drawable.img_capsule_04,
			R.drawable.img_capsule_04
	};
	
	private int frameIndex;
	private boolean running;
	private AnimListener listener;


	public GachaAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frameIndex = 0;
		running = false;
		listener = null;
	}


	public void setOnListener(AnimListener listener) {
		this.listener = listener;
	}

	/**
	 * Declares no methods, so a listener set through setOnListener receives no calls through this
	 * type.
	 */
	public interface AnimListener {
	}
}
