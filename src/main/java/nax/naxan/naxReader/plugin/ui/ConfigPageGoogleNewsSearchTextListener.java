/*
 * Sets the Google News search page's feed mode from the text content: non-empty text selects mode
 * "0", empty or null text selects mode "1".
 */
package nax.naxan.naxReader.plugin.ui;

import android.text.TextUtils;

import nax.naxan.naxReader.preferences.ValueChangeListener;

final class ConfigPageGoogleNewsSearchTextListener implements ValueChangeListener {
	private ConfigPageGoogleNewsSearch page;
	
	ConfigPageGoogleNewsSearchTextListener(ConfigPageGoogleNewsSearch page) {
		this.page = page;
	}
	
	@Override
	public final void onValueChanged(Object oldv, Object newv) {
		// newv must be a String; TextUtils.isEmpty counts null as empty.
		if (!TextUtils.isEmpty((String)newv)) {
			page.setFeedMode("0");
		} else {
			page.setFeedMode("1");
		}
	}
}
