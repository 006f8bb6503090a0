package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.logic.WidgetUtils;

/**
 * Opens the current feed URL in an external browser as a new tab.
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
