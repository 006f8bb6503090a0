/*
 * Each change of the watched value starts a new folder load task for the page, passing the new
 * value as the account key to look up.
 */
package nax.naxan.naxReader.plugin.ui;

import nax.naxan.naxReader.preferences.ValueChangeListener;

final class ConfigPageGoogleReaderOAuthChangeListener implements ValueChangeListener {
	private ConfigPageGoogleReaderOAuth page;
	
	ConfigPageGoogleReaderOAuthChangeListener(ConfigPageGoogleReaderOAuth page) {
		this.page = page;
	}
	
	@Override
	public final void onValueChanged(Object oldv, Object newv) {
		new GoogleReaderFoldersLoadTask(page).execute(newv);
	}
}
