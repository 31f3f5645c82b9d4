/*
 * Stand-in for the ads SDK's listener: the events that an interstitial reports.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
