// Stand-in for the outside ad SDK's AdView: a plain view that layouts can name, which shows no
// ad and does nothing on a network.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
