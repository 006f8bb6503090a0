/*
 * AnalyticsTracker.dispatch queues this task; it sends pending hits through the shared tracker and
 * swallows any failure.
 */
package nax.naxan.naxReader.analytics;

final class DispatchTask implements Runnable {
	@Override
	public final void run() {
		try {
			AnalyticsTracker.ensureTracker();
			AnalyticsTracker.tracker.dispatch();
		} catch (Exception e) {
		}
	}
}
