/*
 * Logs a cancel event, has the Feedzilla config page record its canceled result, then closes the
 * page; the result is set before finish() so it is the one handed back to the caller.
 */
package nax.naxan.naxReader.plugin.ui;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class ConfigPageFeedzillaCancelListener implements View.OnClickListener {
	private ConfigPageFeedzilla page;
	
	ConfigPageFeedzillaCancelListener(ConfigPageFeedzilla page) {
		this.page = page;
	}
	
    @Override
    public final void onClick(View v) {
    	AnalyticsTracker.trackEvent("ConfigPageFeedzilla", "Button", "Cancel", 0);
    	ConfigPageFeedzilla.setCanceledResult(page);
    	
        page.finish();
    }
}
