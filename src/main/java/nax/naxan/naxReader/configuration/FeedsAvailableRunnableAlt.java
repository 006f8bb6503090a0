/*
 * Performs the same steps as FeedsAvailableRunnable: it stores the detector's links as the OK
 * button's tag, enables the button and shows a long feeds-available toast, with the webview
 * activity as the toast's context.
 */
package nax.naxan.naxReader.configuration;

import android.content.res.Resources;
import android.widget.Toast;

import nax.naxan.naxReader.R;

final class FeedsAvailableRunnableAlt implements Runnable {

    private FeedLinkDetector feedHolder;

    FeedsAvailableRunnableAlt(FeedLinkDetector feedLinkDetector) {
        this.feedHolder = feedLinkDetector;
    }

    @Override
    public final void run() {
        this.feedHolder.webview.okButton.setTag(this.feedHolder.links);
        this.feedHolder.webview.okButton.setEnabled(true);
        Resources resources = this.feedHolder.webview.getResources();
        String message = resources.getString(R.string.FeedsAvailable);
        Toast.makeText(this.feedHolder.webview, message, Toast.LENGTH_LONG).show();
    }
}
