/*
 * Share button: it logs the event and shares the selected feed's real URL with its title, using
 * the feed values rather than the page currently shown in the browser.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.logic.WidgetUtils;

final class XWebviewShareListener implements View.OnClickListener {

    private XWebview webview;

    XWebviewShareListener(XWebview xwebview) {
        this.webview = xwebview;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.trackEvent("XWebview", "Button", "ShareLink", 0);
        WidgetUtils.shareText(view.getContext(), this.webview.selectedFeedRealUrl,
                this.webview.selectedFeedTitle);
    }
}
