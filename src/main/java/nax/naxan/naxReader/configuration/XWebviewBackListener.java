package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

/**
 * Back button of the in-app browser: it goes back one page when history exists, then shows itself
 * only while more history remains.
 */
final class XWebviewBackListener implements View.OnClickListener {

    private XWebview webview;

    XWebviewBackListener(XWebview xwebview) {
        this.webview = xwebview;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.trackEvent("XWebview", "Button", "BrowserBack", 0);
        if (this.webview.browserWebView.canGoBack()) {
            this.webview.browserWebView.goBack();
        }
        // The check is made again after goBack, so the button is hidden once no earlier page
        // remains.
        this.webview.backButton.setVisibility(
                this.webview.browserWebView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
    }
}
