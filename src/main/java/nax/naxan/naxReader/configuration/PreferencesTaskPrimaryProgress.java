package nax.naxan.naxReader.configuration;

import nax.naxan.naxReader.logic.ProgressListener;

/**
 * Relays cache-clear progress on channel 1.
 */
final class PreferencesTaskPrimaryProgress implements ProgressListener {
	private CacheClearTask t;

	PreferencesTaskPrimaryProgress(CacheClearTask t) {
		this.t = t;
	}

	@Override
	public final void onProgress(int pos, int max) {
		t.relayProgress(new Integer[] { 1, pos, max });
	}
}
