/*
 * Runs on the analytics executor and calls start on the shared tracker with the account ID, the
 * context and a fixed dispatch period of 30. Any failure is ignored.
 */
package nax.naxan.naxReader.analytics;

import android.content.Context;

final class StartTask implements Runnable {
	private final String accountID;
	private final Context context;
	private final int dispatchPeriod;

	StartTask(String accountID, Context context) {
		this.accountID = accountID;
		dispatchPeriod = 30;
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			AnalyticsTracker.ensureTracker();
			AnalyticsTracker.tracker.start(accountID, dispatchPeriod, context);
		} catch (Exception e) {
		}
	}
}
