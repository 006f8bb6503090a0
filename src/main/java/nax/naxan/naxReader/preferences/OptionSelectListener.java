/*
 * Applies a choice from a PrefOptionListRow's single-choice dialog. The tapped position is looked
 * up in the value list the dialog was built with, listeners hear the old and new value, and the
 * shown value is refreshed.
 */
package nax.naxan.naxReader.preferences;

import android.content.DialogInterface;
import android.view.View;

import java.util.List;

final class OptionSelectListener implements DialogInterface.OnClickListener {

	private final List values;
	private PrefOptionListRow row;

	OptionSelectListener(PrefOptionListRow row, List values) {
		this.row = row;
		this.values = values;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		String newValue = values.get(id).toString();
		this.row.notifyListeners(this.row.value, newValue);
		this.row.value = newValue;
        if (this.row.showValue) {
      	  this.row.valueView.setText(this.row.getDisplayValue());
      	  this.row.valueView.setVisibility(View.VISIBLE);
        } else {
      	  this.row.valueView.setText("");
      	  this.row.valueView.setVisibility(View.GONE);
        }
		dialog.dismiss();
	}
	
}
