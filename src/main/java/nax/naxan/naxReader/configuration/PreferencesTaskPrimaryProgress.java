/*
 * Relays primary progress of a CacheClearTask, tagging each update with channel 1.
 */
package nax.naxan.naxReader.configuration;

import nax.naxan.naxReader.logic.ProgressListener;

final class PreferencesTaskPrimaryProgress implements ProgressListener {
	private CacheClearTask task;

	PreferencesTaskPrimaryProgress(CacheClearTask task) {
		this.task = task;
	}

	@Override
	public final void onProgress(int pos, int max) {
		// Array layout is {channel, pos, max}, e.g. {1, 3, 10}.
		task.relayProgress(new Integer[] { 1, pos, max });
	}
}
