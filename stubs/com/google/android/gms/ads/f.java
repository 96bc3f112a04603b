// Stand-in for the Google Mobile Ads SDK's ad request: carries nothing.
package com.google.android.gms.ads;

public class f {
	public static class a_2 {
		public f c() {
			return new f();
		}
	}
}
