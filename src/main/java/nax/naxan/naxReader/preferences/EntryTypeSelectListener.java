/*
 * Handles a choice from the entry type list shown by AddEntryClickListener. It starts the chosen
 * type's activity for a new entry, applying the model's IntentConfigurer if there is one, and then
 * notifies the model.
 */
package nax.naxan.naxReader.preferences;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class EntryTypeSelectListener implements DialogInterface.OnClickListener {

	private final ArrayList items;
	private AddEntryClickListener owner;

	EntryTypeSelectListener(AddEntryClickListener owner, ArrayList items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which indexes the same list the labels were built from, in the same order, so position 0
		// is the first label shown.
		ArrayRowEntry item = (ArrayRowEntry)items.get(which);
		final RowData rowData = item.getRowData();
	    final Class cls = item.getTargetClass();
	    if (cls != null) {
	    	Intent i = new Intent(owner.row.getContext(), cls);
	    	i.putExtra("EXTRA_ENTRYID", -1);
	    	i.putExtra("EXTRA_ROWDATA", rowData.getKey());
	    	IntentConfigurer configurer = owner.row.entries.getIntentConfigurer();
	    	if (configurer != null) { configurer.configure(i); }
	    	AnalyticsTracker.trackEvent("PrefArrayRow", "PrefArrayRow", "Add_" + item.getLabel(), 0);
			owner.row.activity.startActivityForResult(i, owner.row.requestCode);
	    }
		
		owner.row.entries.notifyChanged();
	}

}
