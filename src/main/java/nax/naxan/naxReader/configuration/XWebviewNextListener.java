/*
 * Next-message button: it stops the current page load and asks the widget, by app widget id, to
 * open the item at selectedFeedIndex + 1; this listener leaves selectedFeedIndex itself unchanged.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.logic.WidgetUtils;

final class XWebviewNextListener implements View.OnClickListener {

    private XWebview webview;

    XWebviewNextListener(XWebview xwebview) {
        this.webview = xwebview;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.trackEvent("XWebview", "Button", "NextMessage", 0);
        this.webview.browserWebView.stopLoading();
        WidgetUtils.sendOpenLinkAction(view.getContext(), this.webview.appWidgetId,
                this.webview.selectedFeedIndex + 1);

    }
}
