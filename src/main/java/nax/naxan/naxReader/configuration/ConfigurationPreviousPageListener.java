/*
 * Stops the current WebView load and asks WidgetUtils to open the previous feed entry for this
 * widget.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.logic.WidgetUtils;

final class ConfigurationPreviousPageListener implements View.OnClickListener {
	private ConfigurationXWebview webview;

	ConfigurationPreviousPageListener(ConfigurationXWebview webview) {
		this.webview = webview;
	}

	@Override
	public final void onClick(View v) {
		webview.webView.stopLoading();

		// The target is feedIndex - 1, so index 0 passes -1 on to sendOpenLinkAction as is.
		WidgetUtils.sendOpenLinkAction(v.getContext(), webview.appWidgetId, webview.feedIndex - 1);
	}
}
