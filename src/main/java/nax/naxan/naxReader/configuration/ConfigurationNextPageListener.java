/*
 * Stops the current WebView load and asks WidgetUtils to open the next feed entry for this widget.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.logic.WidgetUtils;

final class ConfigurationNextPageListener implements View.OnClickListener {
	private ConfigurationXWebview webview;

	ConfigurationNextPageListener(ConfigurationXWebview webview) {
		this.webview = webview;
	}

	@Override
	public final void onClick(View v) {
		webview.webView.stopLoading();

		// The target is feedIndex + 1, so index 4 requests entry 5; this listener does no range
		// check.
		WidgetUtils.sendOpenLinkAction(v.getContext(), webview.appWidgetId, webview.feedIndex + 1);
	}
}
