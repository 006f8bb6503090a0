package nax.naxan.naxReader.configuration;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The discovery browser's client: web links load in place, other schemes go to the system; in
 * find mode every finished page is handed to the HTMLOUT FeedLinkDetector.
 */
final class FeedWebViewClient extends WebViewClient {
	ConfigurationXWebview webview;
	private boolean findFeedMode;

	FeedWebViewClient(ConfigurationXWebview webview, boolean findFeedMode) {
		super();
		this.webview = webview;
		this.findFeedMode = findFeedMode;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only http, https and file load in this view. Any other scheme, such as mailto, goes to
		// an ACTION_VIEW activity.
		if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("file:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// A scheme that no app handles leaves the browser on its page.
			try {
				webview.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		} else {
			view.loadUrl(url);
			webview.urlBox.setText(url);
			webview.setTitle(url);
		}
		// Returning true keeps the WebView from loading the URL itself. The load above is done by
		// hand so the URL box and title follow it.
		return true;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// A new page drops the feeds found on the last one.
		if (findFeedMode) {
			webview.handler.post(new HideButtonRunnable(this));
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The probes go to the detector in the order rss, rdf, atom, then the page's markup.
		if (findFeedMode) {
			// window.HTMLOUT must be registered as a JavaScript interface, or the first call
			// throws in the page and the rest never run. A missing element concatenates as
			// "undefined", so a page with no rss element sends "<rss>undefined</rss>".
			view.loadUrl("javascript:"
					+ "window.HTMLOUT.showHTML('<rss>'+document.getElementsByTagName('rss')[0]+'</rss>');"
					+ "window.HTMLOUT.showHTML('<rdf>'+document.getElementsByTagName('rdf:RDF')[0]+'</rdf>');"
					+ "window.HTMLOUT.showHTML('<atom>'+document.getElementsByTagName('feed')[0]+'</atom>');"
					+ "window.HTMLOUT.showHTML('<html>'+document.documentElement.innerHTML+'</html>');");
		}
	}
}
