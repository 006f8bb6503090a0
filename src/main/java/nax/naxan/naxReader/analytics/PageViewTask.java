/*
 * Holds one page name from AnalyticsTracker.trackPageView and reports it through the shared
 * tracker on the executor thread.
 */
package nax.naxan.naxReader.analytics;

final class PageViewTask implements Runnable {
	private final String page;

	PageViewTask(String page) {
		this.page = page;
	}

	@Override
	public final void run() {
		try {
			AnalyticsTracker.ensureTracker();
			AnalyticsTracker.tracker.trackPageView(page);
		} catch (Exception e) {
		}
	}
}
