package org.garvivo.android.catwhatif;

public class ResourceIds {
	/**
	 * Twelve level badges, indices 0 to 11, for levels 1 to 12 in order.
	 */
	public static final int[] ids = {
		R.drawable.img_lv_01,
		R.drawable.img_lv_02,
		R.drawable.img_lv_03,
		R.drawable.img_lv_04,
		R.drawable.img_lv_05,
		R.drawable.img_lv_06,
		R.drawable.img_lv_07,
		R.drawable.img_lv_08,
		R.drawable.img_lv_09,
		R.drawable.img_lv_10,
		R.drawable.img_lv_11,
		R.drawable.img_lv_12,
	};
}
