package nax.naxan.naxReader.configuration;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

/**
 * Keeps web links inside the embedded browser and hands every other scheme to the system.
 */
final class BrowserWebViewClient extends WebViewClient {
	private XWebview webview;

	public BrowserWebViewClient(XWebview webview) {
		super();
		this.webview = webview;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		AnalyticsTracker.trackEvent("XWebview", "Browser", "SurfingOn", 0);
		webview.browserWebView.stopLoading();
		// Only http, https and file URLs load in place; anything else, such as mailto or market,
		// goes to an ACTION_VIEW intent.
		if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("file:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			webview.startActivity(intent);
		} else {
			webview.browserWebView.loadUrl(url);
			// The back button shows only while there is history to go back to.
			webview.backButton.setVisibility(webview.browserWebView.canGoBack() == false ? View.INVISIBLE : View.VISIBLE);
			webview.setTitle(url);
		}
		// Returning true means this client has handled every URL itself and the WebView never
		// loads one on its own.
		return true;
	}
}
