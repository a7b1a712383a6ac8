// Stand-in for the ads SDK's listener: no ad ever calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
