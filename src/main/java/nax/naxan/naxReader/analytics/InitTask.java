/*
 * Runs on the analytics executor and fills AnalyticsTracker's shared tracker with the library's
 * singleton instance.
 */
package nax.naxan.naxReader.analytics;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

final class InitTask implements Runnable {
	@Override
	public final void run() {
		AnalyticsTracker.tracker = GoogleAnalyticsTracker.getInstance();
	}
}
