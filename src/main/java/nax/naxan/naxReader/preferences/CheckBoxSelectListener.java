/*
 * Handles a tick in the multi-choice dialog of a PrefCheckBoxListRow. It updates the row's
 * selected values for the tapped entry, notifies the row's listeners if the selection changed, and
 * refreshes the summary text.
 */
package nax.naxan.naxReader.preferences;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

final class CheckBoxSelectListener implements DialogInterface.OnMultiChoiceClickListener {

	private PrefCheckBoxListRow row;

	CheckBoxSelectListener(PrefCheckBoxListRow row) {
		this.row = row;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item, boolean isChecked) {
		ArrayList oldValuesList = new ArrayList();
		oldValuesList.addAll(this.row.entryValues);
		
		boolean isRemoved = this.row.selectedValues.remove(this.row.entryValues.get(item));
		if (isChecked) { this.row.selectedValues.add((String)this.row.entryValues.get(item)); }
		
		// Checking an unselected value gives false and true, and unchecking a selected one gives
		// true and false. Both notify; re-checking a selected value gives true and true and is
		// skipped.
		if (isRemoved != isChecked) {
			this.row.notifyChangeListeners(oldValuesList, this.row.selectedValues);
		}
		
        if (this.row.showSummary) {
      	  String elemSeparator = ", ";
      	  String joinedText = TextUtils.join(elemSeparator, this.row.getSelectedLabels());
      	  this.row.valueView.setText(joinedText);
      	  this.row.valueView.setVisibility(View.VISIBLE);
        } else {
      	  this.row.valueView.setText("");
      	  this.row.valueView.setVisibility(View.GONE);
        }
	}
	
}
