/*
 * Handles a tap in the culture list. It logs the chosen culture code to analytics and opens
 * CategorySelection for a result, passing the Culture under the culture_code key.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.specific.Feedzilla.adapters.CountryAdapter;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Culture;

final class CultureItemClickListener implements AdapterView.OnItemClickListener {

	private CultureLoadTask loadTask;
	private final CountryAdapter adapter;

	CultureItemClickListener(final CultureLoadTask loadTask, final CountryAdapter adapter) {
		this.loadTask = loadTask;
		this.adapter = adapter;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		final Culture selectionCulture=(Culture)adapter.getItem(position);
		AnalyticsTracker.trackEvent("Feedzilla_CultureSelection", "RowEntry", selectionCulture.culture_code, 0);
		final Intent intent = new Intent(loadTask.selection, CategorySelection.class);
		intent.putExtra("culture_code", selectionCulture);
		
		// Request code 109 must match the check in CultureSelection.onActivityResult, or the
		// chosen category is never forwarded.
		loadTask.selection.startActivityForResult(intent, 109);
	}

}
