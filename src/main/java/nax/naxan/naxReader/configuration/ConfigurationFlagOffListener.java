package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.logic.WidgetUtils;

/**
 * Opens the current feed URL with openUrl's flag set to false.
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
