/*
 * Hides the retry button and runs a fresh CultureLoadTask for the same CultureSelection, as an
 * AsyncTask cannot be executed twice.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.view.View;

final class CultureRetryListener implements View.OnClickListener {

	private CultureSelection selection;

	CultureRetryListener(final CultureSelection selection) {
		this.selection = selection;
	}

	@Override
	public final void onClick(final View view) {
		selection.retryButton.setVisibility(View.GONE);
		new CultureLoadTask(selection).execute(new Void[]{null});
	}

}
