/*
 * Removes the entry whose RowData is the clicked view's tag and rebuilds the row views. Only then
 * is each change listener told the removed data with null as the new value, so listeners see the
 * updated model.
 */
package nax.naxan.naxReader.preferences;

import android.view.View;

import java.util.Iterator;

final class RemoveEntryClickListener implements View.OnClickListener {
	private PrefArrayRow row;

	RemoveEntryClickListener(PrefArrayRow prefArrayRow) {
		row = prefArrayRow;
	}

	@Override
	public final void onClick(View v) {
		final RowData tag = (RowData)v.getTag();
		row.entries.removeItem(tag);
		row.refreshRows(v.getContext());
        for(Iterator it = row.changeListeners.iterator(); it.hasNext();) {
     	   ValueChangeListener listener = (ValueChangeListener)it.next();
     	   listener.onValueChanged(tag, null);
        }
	}

}
