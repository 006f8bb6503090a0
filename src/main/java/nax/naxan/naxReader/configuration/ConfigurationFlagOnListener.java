package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.logic.WidgetUtils;

/**
 * Opens the current feed URL with openUrl's flag set to true.
 */
final class ConfigurationFlagOnListener implements View.OnClickListener {
	private ConfigurationXWebview webview;

	ConfigurationFlagOnListener(ConfigurationXWebview webview) {
		this.webview = webview;
	}

	@Override
	public final void onClick(View v) {
		WidgetUtils.openUrl(v.getContext(), webview.feedRealUrl, true);
	}
}
