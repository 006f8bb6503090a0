/*
 * Serves as a value converter for a submitted search text: it copies the text into the caption and
 * category rows and unchecks the headlines row.
 */
package nax.naxan.naxReader.plugin.ui;

import nax.naxan.naxReader.preferences.ValueConverter;

final class ConfigPageGoogleNewsSearchSubmitListener implements ValueConverter {
	private ConfigPageGoogleNewsSearch page;
	
	ConfigPageGoogleNewsSearchSubmitListener(ConfigPageGoogleNewsSearch page) {
		this.page = page;
	}
	
	@Override
	public final String convert(String str) {
		page.captionRow.setValue(str);
		page.categoryRow.setValue(str);			
		page.headlinesRow.setChecked(false);
		// Returns null for every input.
		return null;
	}
}
