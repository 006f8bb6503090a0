package nax.naxan.naxReader.preferences;

import android.content.DialogInterface;
import android.view.View;

//negative button of the remove confirmation dialog
final class RemoveConfirmCancelListener implements DialogInterface.OnClickListener {

	private final View view;
	private RemoveConfirmClickListener owner;
	
	RemoveConfirmCancelListener(RemoveConfirmClickListener owner, View v) {
		this.owner = owner;
		view = v;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
         // The negative remove button invokes removeNoListener.
         if (owner.row.removeNoListener != null) {
        	owner.row.removeNoListener .onClick(this.view);
         }
		dialog.cancel();
	}

}
