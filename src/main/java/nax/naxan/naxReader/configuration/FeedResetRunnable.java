/*
 * Removes the detected feed links from the webview's OK button tag and disables the button,
 * undoing what the feeds-available runnables set.
 */
package nax.naxan.naxReader.configuration;

final class FeedResetRunnable implements Runnable {

    private FeedLinkDetector feedHolder;

    FeedResetRunnable(FeedLinkDetector feedLinkDetector) {
        this.feedHolder = feedLinkDetector;
    }

    @Override
    public final void run() {
        this.feedHolder.webview.okButton.setTag(null);
        this.feedHolder.webview.okButton.setEnabled(false);
    }
}
