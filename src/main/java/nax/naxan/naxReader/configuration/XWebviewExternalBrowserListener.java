/*
 * Opens the page shown in the in-app browser in an external browser, with the new-tab flag off.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.logic.WidgetUtils;

final class XWebviewExternalBrowserListener implements View.OnClickListener {

    private XWebview webview;

    XWebviewExternalBrowserListener(XWebview xwebview) {
        this.webview = xwebview;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.trackEvent("XWebview", "Button", "ExternalBrowser", 0);
        String siteUrl = this.webview.browserWebView.getUrl();
        boolean asNewTab = false;
        // When the browser reports no URL, for example before any page has loaded, the selected
        // feed's real URL is opened instead.
        if (siteUrl == null) {
            siteUrl = this.webview.selectedFeedRealUrl;
        }
        WidgetUtils.openUrl(view.getContext(), siteUrl, asNewTab);
    }
}
