/*
 * When the watched toggle turns off, sets the search page's feed mode to "0"; turning it on leaves
 * the mode unchanged.
 */
package nax.naxan.naxReader.plugin.ui;

import nax.naxan.naxReader.preferences.ValueChangeListener;

final class ConfigPageGoogleNewsSearchToggleListener implements ValueChangeListener {
	private ConfigPageGoogleNewsSearch page;
	
	ConfigPageGoogleNewsSearchToggleListener(ConfigPageGoogleNewsSearch page) {
		this.page = page;
	}
	
	@Override
	public final void onValueChanged(Object oldv, Object newv) {
		// newv must be a non-null Boolean, since unboxing null throws.
		boolean enabled = ((Boolean)newv).booleanValue();
		if (!enabled) {
			page.setFeedMode("0");
		}
	}
}
