/*
 * Zoom-out button: it zooms the browser one step out and updates both zoom buttons.
 * WebView.zoomOut returns false when it cannot zoom out further, in which case the minus button
 * hides; otherwise both stay visible.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class XWebviewZoomOutListener implements View.OnClickListener {

    private XWebview webview;

    XWebviewZoomOutListener(XWebview xwebview) {
        this.webview = xwebview;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.trackEvent("XWebview", "Button", "ZoomMinus", 0);
        // After zooming out, zooming in is always possible, so the plus button is shown in both
        // branches.
        if(!this.webview.browserWebView.zoomOut()) {
            this.webview.zoomPlusButton.setVisibility(View.VISIBLE);
            this.webview.zoomMinusButton.setVisibility(View.INVISIBLE);
        }
        else {
            this.webview.zoomPlusButton.setVisibility(View.VISIBLE);
            this.webview.zoomMinusButton.setVisibility(View.VISIBLE);
        }
    }
}
