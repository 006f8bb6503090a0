// Stand-in for the outside analytics SDK's tracker: it records nothing and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class v {
	private static v instance;

	public static synchronized v a() {
		if (instance == null)
			instance = new v();
		return instance;
	}

	public void a(String accountId, int dispatchPeriod, Context context) {
	}

	public void a(String page) {
	}

	public void a(String category, String action, String label, int value) {
	}

	public boolean b() {
		return false;
	}

	public void d() {
	}
}
