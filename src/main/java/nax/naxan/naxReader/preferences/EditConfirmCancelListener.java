/*
 * Handles the negative button of the edit confirmation dialog built by EditConfirmClickListener:
 * it passes the originally clicked view to the row's editNoListener, if set, then cancels the
 * dialog.
 */
package nax.naxan.naxReader.preferences;

import android.content.DialogInterface;
import android.view.View;

final class EditConfirmCancelListener implements DialogInterface.OnClickListener {

	private final View view;
	private EditConfirmClickListener owner;
	
	EditConfirmCancelListener(EditConfirmClickListener owner, View v) {
		this.owner = owner;
		view = v;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
         // The negative edit button invokes editNoListener.
         if (owner.row.editNoListener  != null) {
        	 owner.row.editNoListener .onClick(this.view);
         }
		dialog.cancel();
	}

}
