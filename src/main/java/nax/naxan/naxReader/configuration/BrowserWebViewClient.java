package nax.naxan.naxReader.configuration;

import android.content.ActivityNotFoundException;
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
			// A scheme that no app handles leaves the browser on its page.
			try {
				webview.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		} else {
			webview.browserWebView.loadUrl(url);
			// The page being left stays in the history, so there is a page to go back to once the
			// load commits.
			webview.backButton.setVisibility(View.VISIBLE);
			webview.setTitle(url);
		}
		// Returning true means this client has handled every URL itself and the WebView never
		// loads one on its own.
		return true;
	}
}
