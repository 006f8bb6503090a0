/*
 * Clears the holder webview's OK button tag and disables it, the same reset
 * ConfigurationChromeClient applies while a page loads.
 */
package nax.naxan.naxReader.configuration;

final class HideButtonRunnable implements Runnable {
	private FeedWebViewClient holder;

	HideButtonRunnable(FeedWebViewClient holder) {
		this.holder = holder;
	}

	@Override
	public final void run() {
		holder.webview.okButton.setTag(null);
		holder.webview.okButton.setEnabled(false);
	}
}
