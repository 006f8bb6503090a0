/*
 * Passes a newly chosen value to the search page as its feed mode, skipping the call when it
 * equals the old value.
 */
package nax.naxan.naxReader.plugin.ui;

import nax.naxan.naxReader.preferences.ValueChangeListener;

final class ConfigPageGoogleNewsSearchValueListener implements ValueChangeListener {
	private ConfigPageGoogleNewsSearch page;
	
	ConfigPageGoogleNewsSearchValueListener(ConfigPageGoogleNewsSearch page) {
		this.page = page;
	}
	
	@Override
	public final void onValueChanged(Object oldv, Object newv) {
		// With a null old value the new one is always passed on, e.g. null to "1" calls
		// setFeedMode("1").
		if (oldv != null && oldv.equals(newv))
			return;
		
		page.setFeedMode((String)newv);
	}
}
