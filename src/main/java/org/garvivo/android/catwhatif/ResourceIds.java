package org.garvivo.android.catwhatif;

public class ResourceIds {
	/**
	 * Twelve clips, indices 0 to 11, in order voice1 to voice12.
	 */
	public static final int[] ids = {
		R.raw.voice1,
		R.raw.voice2,
		R.raw.voice3,
		R.raw.voice4,
		R.raw.voice5,
		R.raw.voice6,
		R.raw.voice7,
		R.raw.voice8,
		R.raw.voice9,
		R.raw.voice10,
		R.raw.voice11,
		R.raw.voice12,
	};
}
