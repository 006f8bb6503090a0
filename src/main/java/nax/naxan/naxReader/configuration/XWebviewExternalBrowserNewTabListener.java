/*
 * Like the external-browser button, but asks for a new tab and passes the browser's current URL as
 * is, without substituting the feed URL.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.logic.WidgetUtils;

final class XWebviewExternalBrowserNewTabListener implements View.OnClickListener {

    private XWebview webview;

    XWebviewExternalBrowserNewTabListener(XWebview xwebview) {
        this.webview = xwebview;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.trackEvent("XWebview", "Button", "ExternalBrowserNewTab", 0);
        String siteUrl = this.webview.browserWebView.getUrl();
        WidgetUtils.openUrl(view.getContext(), siteUrl, true);
    }
}
