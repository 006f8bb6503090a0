/*
 * Opens the culture selection screen from the Feedzilla config page and waits for its reply.
 */
package nax.naxan.naxReader.plugin.ui;

import android.content.Intent;
import android.view.View;

import nax.naxan.naxReader.specific.Feedzilla.newsbrowser.CultureSelection;

final class ConfigPageFeedzillaCultureClickListener implements View.OnClickListener {
	private ConfigPageFeedzilla page;
	
	ConfigPageFeedzillaCultureClickListener(ConfigPageFeedzilla page) {
		this.page = page;
	}
	
	@Override
	public final void onClick(View v) {
    	Intent intent = new Intent(page, CultureSelection.class);
    	// Android delivers the reply to this page's onActivityResult with request code 910197876,
    	// so the code checked there must match this one.
    	page.startActivityForResult(intent, 910197876);
	}
}
