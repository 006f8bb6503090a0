/*
 * Click handler that shares the current feed's real URL and title as text through
 * WidgetUtils.shareText.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.logic.WidgetUtils;

final class ConfigurationFlagFromFieldListener implements View.OnClickListener {
	private ConfigurationXWebview webview;

	ConfigurationFlagFromFieldListener(ConfigurationXWebview webview) {
		this.webview = webview;
	}

	@Override
	public final void onClick(View v) {
		// Both values are read when the click happens, so the feed loaded at that moment is the
		// one shared.
		WidgetUtils.shareText(v.getContext(), webview.feedRealUrl, webview.feedTitle);
	}
}
