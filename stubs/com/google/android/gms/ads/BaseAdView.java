// Stand-in for the Google Mobile Ads SDK's banner view: a plain, empty view of its banner size.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class BaseAdView extends View {
	private AdSize size;

	BaseAdView(Context context) {
		super(context);
	}

	/**
	 * The stand-in serves no ads, so the unit id is not kept.
	 */
	public void setAdUnitId(String unitId) {
	}

	public void setAdSize(AdSize size) {
		this.size = size;
		requestLayout();
	}

	/**
	 * Nothing is fetched: the view stays a plain area of its size.
	 */
	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (size == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = Math.round(size.widthDp * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(size.getHeightInPixels(getContext()), heightMeasureSpec));
	}
}
