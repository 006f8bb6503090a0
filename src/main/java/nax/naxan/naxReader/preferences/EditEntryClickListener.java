/*
 * Opens the editor for an existing row of a PrefArrayRow. The clicked view's tag holds the row's
 * RowData, and the row's position among rowContainer's children becomes the entry id. The matching
 * entry type supplies the activity to start, and the model's editItem hook runs afterwards.
 */
package nax.naxan.naxReader.preferences;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class EditEntryClickListener implements View.OnClickListener {

    private PrefArrayRow row;

	EditEntryClickListener(PrefArrayRow prefArrayRow) {
		row = prefArrayRow;
	}

	@Override
	public final void onClick(View v) {
        final RowData rowData = (RowData)v.getTag();
        // Stays -1 if the row view is not a direct child of rowContainer; a match as the third
        // child gives 2.
        int index = -1;
        View rowView;
        // An ImageButton sits three levels inside its row view, so the row is its
        // great-grandparent; any other clicked view is taken as the row itself.
        if (v instanceof ImageButton) {
               rowView = (View)v.getParent().getParent().getParent();
        } else {
               rowView = v;
        }
        for (int i = 0; i < this.row.rowContainer.getChildCount(); i++) {
               View child = this.row.rowContainer.getChildAt(i);
               if (child == rowView) {
                      index = i;
                      break;
              }
        }
        
        final ArrayRowEntry item = this.row.entries.findEntry(rowData);

        if (item.getTargetClass() != null) {
                   AnalyticsTracker.trackEvent("PrefArrayRow", "PrefArrayRow", "Edit_" + item.getLabel(), 0);
                   Intent i = new Intent(this.row.getContext(), item.getTargetClass());
                   i.putExtra("EXTRA_ENTRYID", index);
                   i.putExtra("EXTRA_ROWDATA", rowData.getKey());
                   IntentConfigurer configurer = row.entries.getIntentConfigurer();
                   if (configurer != null) {
                            configurer.configure(i);
                   }
                   this.row.activity.startActivityForResult(i, this.row.requestCode);
        }
        this.row.entries.editItem(rowData); 
	}

}
