/*
 * Negative button of a PrefLinkRow's confirmation dialog. It reports false to the row's change
 * listener, runs the cancel click listener with the clicked view, then cancels the dialog.
 */
package nax.naxan.naxReader.preferences;

import android.content.DialogInterface;
import android.view.View;

final class LinkConfirmCancelListener implements DialogInterface.OnClickListener {

	private final View view;
	private PrefLinkRow row;

	LinkConfirmCancelListener(PrefLinkRow prefLinkRow, View v) {
		row = prefLinkRow;
		view = v;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		if (row.changeListener != null) {
			row.changeListener.onValueChanged(null, false);
		}
		if (row.cancelClickListener != null) {
			row.cancelClickListener.onClick(this.view);
		}
		dialog.cancel();
	}
}
