/*
 * Relays secondary progress of a CacheClearTask, tagging each update with channel 2.
 */
package nax.naxan.naxReader.configuration;

import nax.naxan.naxReader.logic.ProgressListener;

final class PreferencesTaskSecondaryProgress implements ProgressListener {
	private CacheClearTask task;

	PreferencesTaskSecondaryProgress(CacheClearTask task) {
		this.task = task;
	}

	@Override
	public final void onProgress(int pos, int max) {
		// Array layout is {channel, pos, max}, e.g. {2, 7, 20}.
		task.relayProgress(new Integer[] { 2, pos, max });
	}
}
