/*
 * Handles the negative button of the add confirmation dialog built by AddConfirmClickListener: it
 * passes the originally clicked view to the row's addNoListener, if one is set, then cancels the
 * dialog.
 */
package nax.naxan.naxReader.preferences;

import android.content.DialogInterface;
import android.view.View;

final class AddConfirmCancelListener implements DialogInterface.OnClickListener {

	private final View view;
	private AddConfirmClickListener owner;
	
	AddConfirmCancelListener(AddConfirmClickListener owner, View v) {
		this.owner = owner;
		view = v;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
        // The negative add button invokes the row's addNoListener.
        if (owner.row.addNoListener != null) {
       	 owner.row.addNoListener.onClick(this.view);
        }
		dialog.cancel();
	}

}
