/*
 * Forwards WebView load progress to the activity, and while a page is still loading it keeps the
 * OK button disabled with no tag.
 */
package nax.naxan.naxReader.configuration;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ConfigurationChromeClient extends WebChromeClient {
	private ConfigurationXWebview webview;

	ConfigurationChromeClient(ConfigurationXWebview webview) {
		super();
		this.webview = webview;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		// WebView reports 0 to 100 while Activity.setProgress expects 0 to 10000, so 37 becomes
		// 3700.
		webview.setProgress(progress * 100);
		// At 100 this method leaves the button untouched.
		if (progress < 100) {
			webview.okButton.setTag(null);
			webview.okButton.setEnabled(false);
		}
	}
}
