/*
 * Carries one event's category, action, label and value from AnalyticsTracker.trackEvent to the
 * executor thread. There run forwards them to the shared tracker and ignores any exception.
 */
package nax.naxan.naxReader.analytics;

final class EventTask implements Runnable {
	private final String action;
	private final String category;
	private final String label;
	private final int value;

	EventTask(String category, String action, String label, int value) {
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
	}

	@Override
	public final void run() {
		try {
			AnalyticsTracker.ensureTracker();
			AnalyticsTracker.tracker.trackEvent(category, action, label, value);
		} catch (Exception e) {
		}
	}
}
