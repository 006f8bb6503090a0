/*
 * Hides the retry button and starts a new CategoryLoader for the same CategorySelection, since a
 * finished AsyncTask cannot run again.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.view.View;

final class CategoryRetryListener implements View.OnClickListener {

	private CategorySelection selection;

	CategoryRetryListener(CategorySelection selection) {
		this.selection = selection;
	}

	@Override
	public final void onClick(View view) {
		selection.retryButton.setVisibility(View.GONE);
		new CategoryLoader(selection).execute(new Void[]{null});
	}

}
