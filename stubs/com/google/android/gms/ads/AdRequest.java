// Stand-in for the ad service's request, which no reachable registry serves: built empty by its
// Builder and handed to AdView.loadAd.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
