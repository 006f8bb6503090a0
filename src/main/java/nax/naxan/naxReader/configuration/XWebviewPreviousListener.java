/*
 * Previous-message button: it stops the current load and asks the widget to open the item at
 * selectedFeedIndex - 1. The index is passed as computed, so at index 0 it sends -1.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.logic.WidgetUtils;

final class XWebviewPreviousListener implements View.OnClickListener {

    private XWebview webview;

    XWebviewPreviousListener(XWebview xwebview) {
        this.webview = xwebview;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.trackEvent("XWebview", "Button", "PreviousMessage", 0);
        this.webview.browserWebView.stopLoading();
        WidgetUtils.sendOpenLinkAction(view.getContext(), this.webview.appWidgetId,
                this.webview.selectedFeedIndex - 1);
    }
}
