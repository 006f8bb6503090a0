/*
 * Zoom-in button: it zooms the browser one step and updates both zoom buttons. WebView.zoomIn
 * returns false when it cannot zoom in further, in which case the plus button hides; otherwise
 * both stay visible.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class XWebviewZoomInListener implements View.OnClickListener {

    private XWebview webview;

    XWebviewZoomInListener(XWebview xwebview) {
        this.webview = xwebview;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.trackEvent("XWebview", "Button", "ZoomPlus", 0);
        // After zooming in, zooming out is always possible, so the minus button is shown in both
        // branches.
        if(!this.webview.browserWebView.zoomIn()) {
            this.webview.zoomPlusButton.setVisibility(View.INVISIBLE);
            this.webview.zoomMinusButton.setVisibility(View.VISIBLE);
        }
        else {
            this.webview.zoomPlusButton.setVisibility(View.VISIBLE);
            this.webview.zoomMinusButton.setVisibility(View.VISIBLE);
        }
    }
}
