package nax.naxan.naxReader.configuration;

import nax.naxan.naxReader.logic.ProgressListener;

/**
 * Relays cache-clear progress on channel 2.
 */
final class PreferencesTaskSecondaryProgress implements ProgressListener {
	private CacheClearTask t;

	PreferencesTaskSecondaryProgress(CacheClearTask t) {
		this.t = t;
	}

	@Override
	public final void onProgress(int pos, int max) {
		t.relayProgress(new Integer[] { 2, pos, max });
	}
}
