/*
 * Cancel button of the webview activity: it logs the event, returns RESULT_CANCELED with an empty
 * intent and closes the activity, so the caller receives no selection extras.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class XWebviewCancelListener implements View.OnClickListener {

    private XWebview webview;

    XWebviewCancelListener(XWebview xwebview) {
        this.webview = xwebview;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.trackEvent("XWebview", "Button", "Cancel", 0);

        Intent emptyIntent = new Intent();
        this.webview.setResult(Activity.RESULT_CANCELED, emptyIntent);

        this.webview.finish();
    }
}
