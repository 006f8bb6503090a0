/*
 * Positive button of a PrefLinkRow's confirmation dialog. It reports true to the row's change
 * listener, runs the plain click listener with the originally clicked view, and dismisses the
 * dialog.
 */
package nax.naxan.naxReader.preferences;

import android.content.DialogInterface;
import android.view.View;

// positive button of the confirmation dialog
final class LinkConfirmOkListener implements DialogInterface.OnClickListener {

	private final View view;
	private PrefLinkRow row;
		
	LinkConfirmOkListener(PrefLinkRow prefLinkRow, View v) {
		row = prefLinkRow;
		view = v;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		if (this.row.changeListener != null) {
			this.row.changeListener.onValueChanged(null, true);
		}
		if (this.row.plainClickListener != null) { 
			this.row.plainClickListener.onClick(view);
		}
		dialog.dismiss();
	}

}
