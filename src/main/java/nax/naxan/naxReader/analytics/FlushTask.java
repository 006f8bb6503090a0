/*
 * AnalyticsTracker.flush queues this task; on the executor thread it calls stop on the shared
 * tracker and ignores failures.
 */
package nax.naxan.naxReader.analytics;

final class FlushTask implements Runnable {
	@Override
	public final void run() {
		try {
			AnalyticsTracker.ensureTracker();
			AnalyticsTracker.tracker.stop();
		} catch (Exception e) {
		}
	}
}
