/*
 * Cancel button of ConfigurationXWebview: returns RESULT_CANCELED with an empty Intent, so no feed
 * URL extra reaches the caller, and closes the screen.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ConfigurationCancelListener implements View.OnClickListener {
	private ConfigurationXWebview webview;

	ConfigurationCancelListener(ConfigurationXWebview webview) {
		this.webview = webview;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		webview.setResult(Activity.RESULT_CANCELED, intent);
		webview.finish();
	}
}
