package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.logic.WidgetUtils;

/**
 * Opens the current feed URL in an external browser, not as a new tab.
 */
final class ConfigurationFlagOffListener implements View.OnClickListener {
	private ConfigurationXWebview webview;

	ConfigurationFlagOffListener(ConfigurationXWebview webview) {
		this.webview = webview;
	}

	@Override
	public final void onClick(View v) {
		WidgetUtils.openUrl(v.getContext(), webview.feedRealUrl, false);
	}
}
