/*
 * Moves analytics calls off the caller's thread: each public method queues a Runnable on one
 * single-thread executor, so the tasks run one at a time in the order they were queued. The static
 * tracker starts empty. InitTask fills it on that same thread, and the other tasks call
 * ensureTracker before they use it. A counter of queued calls triggers a dispatch at 200.
 */
package nax.naxan.naxReader.analytics;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AnalyticsTracker {
	static GoogleAnalyticsTracker tracker;
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	private static int eventCount = 0;

	public AnalyticsTracker() {
		ensureTracker();
	}

	public static void trackEvent(String category, String action, String label, int value) {
		checkDispatchLimit();
		
		executor.submit(new EventTask(category, action, label, value));
	}

	public static void trackPageView(String pagename) {
		checkDispatchLimit();
		
		executor.submit(new PageViewTask(pagename));
	}

	public static void startTracker(String accountID, Context context) {
		checkDispatchLimit();
		
		executor.submit(new StartTask(accountID, context));
	}

	public static void flush() {
		checkDispatchLimit();
		
		executor.submit(new FlushTask());
	}

	private static void checkDispatchLimit() {
		// This runs on the caller's thread before the task is queued, so the 200th call queues its
		// dispatch ahead of its own task.
		eventCount++;
		if (eventCount >= 200)
			{
			ensureTracker();
			dispatch();
			}
	}
	public static void dispatch() {
		eventCount = 0;
		executor.submit(new DispatchTask());
	}

	static void ensureTracker() {
		if (tracker == null)
			executor.submit(new InitTask());
	}
}
