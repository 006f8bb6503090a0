/*
 * Positive button of the remove confirmation dialog. It passes the originally clicked view to the
 * row's removeYesListener, if set, then dismisses the dialog.
 */
package nax.naxan.naxReader.preferences;

import android.content.DialogInterface;
import android.view.View;

final class RemoveConfirmOkListener implements DialogInterface.OnClickListener {

	private final View view;
	private RemoveConfirmClickListener owner;
	
	RemoveConfirmOkListener(RemoveConfirmClickListener owner, View view) {
		this.owner=owner;
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// The positive remove button invokes removeYesListener.
		if (owner.row.removeYesListener != null) {
			owner.row.removeYesListener.onClick(this.view);
		}
		dialog.dismiss();
	}

}
