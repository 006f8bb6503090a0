/*
 * Closes the text entry dialog of a PrefEditTextRow by cancelling it, which leaves the row's value
 * unchanged.
 */
package nax.naxan.naxReader.preferences;

import android.content.DialogInterface;

final class EditTextCancelListener implements DialogInterface.OnClickListener {
	private PrefEditTextRow owner;

	EditTextCancelListener(PrefEditTextRow owner) {
		this.owner=owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
