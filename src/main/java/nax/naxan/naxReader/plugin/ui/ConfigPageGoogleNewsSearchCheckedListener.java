/*
 * Reacts to the headlines checkbox on the Google News search page: turning it on clears the topic
 * and sets both caption and category to the localized ShowHeadlines text.
 */
package nax.naxan.naxReader.plugin.ui;

import android.content.res.Resources;
import android.widget.CompoundButton;

import nax.naxan.naxReader.R;

final class ConfigPageGoogleNewsSearchCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private ConfigPageGoogleNewsSearch page;
	
	ConfigPageGoogleNewsSearchCheckedListener(ConfigPageGoogleNewsSearch page) {
		this.page = page;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Resources resources = buttonView.getResources();
		
		// Unchecking does nothing here, so it leaves topic, caption and category as they are.
		if (isChecked) {			
			page.topicRow.setValue("");
			page.captionRow.setValue(resources.getString(R.string.ShowHeadlines));
			page.categoryRow.setValue(resources.getString(R.string.ShowHeadlines));			
		}
	}
}
