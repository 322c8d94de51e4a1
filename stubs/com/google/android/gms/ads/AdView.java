// Stand-in for the ad service's banner view, which no reachable registry serves: a plain View
// that the layout inflates; loadAd keeps the request as the view's tag and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The real AdView fetches and displays an ad here instead.
	 */
	public void loadAd(AdRequest request) {
		setTag(request);
	}
}
