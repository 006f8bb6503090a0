/*
 * Starts adding an entry to a PrefArrayRow, using the entry types its model returns. With no types
 * the click does nothing. With one type, that type's target activity is launched at once. With
 * several, a titled list of labels is shown and EntryTypeSelectListener launches the chosen type.
 */
package nax.naxan.naxReader.preferences;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class AddEntryClickListener implements View.OnClickListener {

	final PrefArrayRow row;

	AddEntryClickListener(PrefArrayRow prefArrayRow) {
		row = prefArrayRow;
	}

	@Override
	public final void onClick(View v) {
		ArrayList items = row.entries.getItems();
		  if (items.size() == 0) return;
		  
		  if (items.size() == 1) {
		    ArrayRowEntry item = (ArrayRowEntry)items.get(0);
		    final RowData rowData = item.getRowData();
		    final Class cls = item.getTargetClass();
		    if (cls != null) {
		    	Intent i = new Intent(row.getContext(), cls);
		    	// An entry id of -1 marks an add, while the edit path passes the row's position.
		    	i.putExtra("EXTRA_ENTRYID", -1);
		    	i.putExtra("EXTRA_ROWDATA", rowData.getKey());
		    	AnalyticsTracker.trackEvent("PrefArrayRow", "PrefArrayRow", "Add_" + item.getLabel(), 0);
				row.activity.startActivityForResult(i, row.requestCode);
		    }
			// The model is notified even when the entry has no target class and nothing was
			// launched.
			row.entries.notifyChanged();
		    return;
		  }
		  
		  if (items.size() > 1) {
		  
		    final ArrayList labels = new ArrayList();
		    for(Iterator it = items.iterator(); it.hasNext();) {
		      ArrayRowEntry item = (ArrayRowEntry)it.next();
		      labels.add(item.getLabel());
		    }
		    
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
	    	  builder.setTitle(row.entries.getTitle());
	    	  builder.setItems((String[])labels.toArray(new String[labels.size()]), new EntryTypeSelectListener(this, items));
	    	  AlertDialog alert = builder.create();
	    	  alert.show();
	    	  return;
		  }
	}

}
